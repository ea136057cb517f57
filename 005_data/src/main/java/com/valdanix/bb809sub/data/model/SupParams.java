/*
 * JPA entity read and written through plain getters and setters. PlatformParamsTest expects one
 * row per gnssCode, with a second add of the same code updating that row.
 */
package com.valdanix.bb809sub.data.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * Connection parameters of one superior platform, stored in table supParams.
 */
@Entity
@Table(name = "supParams")
public class SupParams implements Serializable {
    /**
     * Surrogate key set on first save. Tests find the platform by gnssCode, not by this id.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.AUTO)
    private Long id;

    /**
     * CommonUtil turns this into the target device id of messages for the TX das through
     * String.valueOf, so 1201 becomes "1201".
     */
    @Column(name = "gnssCode")
    private Long gnssCode;

    /**
     * Address of the superior platform, for the main link.
     */
    @Column(name = "ip")
    private String ip;

    @Column(name = "port")
    private Integer port;

    /**
     * Sent to the platform in the 1001 together with pwd. LinkTest expects 77 and "secret" there
     * for the row it adds.
     */
    @Column(name = "user_id")
    private Long userId;

    @Column(name = "pwd")
    private String pwd;

    /**
     * Address of the RX das, for the slave link; sent in the 1001.
     */
    @Column(name = "down_link_ip")
    private String downLinkIp;

    @Column(name = "down_link_port")
    private Integer downLinkPort;

    /**
     * 0 open, 1 closed.
     */
    @Column(name = "switch_status")
    private int switch_status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getGnssCode() {
        return gnssCode;
    }

    public void setGnssCode(Long gnssCode) {
        this.gnssCode = gnssCode;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getDownLinkIp() {
        return downLinkIp;
    }

    public void setDownLinkIp(String downLinkIp) {
        this.downLinkIp = downLinkIp;
    }

    public Integer getDownLinkPort() {
        return downLinkPort;
    }

    public void setDownLinkPort(Integer downLinkPort) {
        this.downLinkPort = downLinkPort;
    }

    public int getSwitch_status() {
        return switch_status;
    }

    public void setSwitch_status(int switch_status) {
        this.switch_status = switch_status;
    }
}

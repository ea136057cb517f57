/*
 * Carries the connection settings of one superior platform as posted in JSON. Each property name
 * matches a property of SupParams, so the copy by name fills the entity one field to one field.
 */
package com.valdanix.bb809sub.data.dto;

import java.io.Serializable;

/**
 * Request body of addSupParams, copied onto SupParams by property name.
 */
public class SupParamsDto implements Serializable {
    private Long gnssCode;
    private String ip;
    /**
     * Boxed, so a body without a port leaves null instead of 0.
     */
    private Integer port;
    private Long userId;
    private String pwd;
    private String downLinkIp;
    private Integer downLinkPort;
    /**
     * A primitive int, so a body without switch_status gives 0, which SupParams documents as open.
     * The getter and setter make the bean property name switch_status, which is the name the copy
     * matches on.
     */
    private int switch_status;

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

package com.valdanix.ncs.dto;

import java.io.Serializable;

/**
 * Replaces the maker's address of a superior platform: its gnss code, ip and port.
 */
public class SupAddress implements Serializable {
    private Long gnssCode;
    private String ip;
    private Integer port;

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
}

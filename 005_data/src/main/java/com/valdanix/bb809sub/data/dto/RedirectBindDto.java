/*
 * Carries the three fields of one device-to-owner bind as posted in JSON. gnssCode is a String
 * here, the same type as on RedirectBind, so the copy by property name carries it over as it is.
 */
package com.valdanix.bb809sub.data.dto;

import java.io.Serializable;

/**
 * Request body of addRedirectBind, copied onto RedirectBind by property name.
 */
public class RedirectBindDto implements Serializable {
    private String deviceId;
    private String ownerId;
    private String gnssCode;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getGnssCode() {
        return gnssCode;
    }

    public void setGnssCode(String gnssCode) {
        this.gnssCode = gnssCode;
    }
}

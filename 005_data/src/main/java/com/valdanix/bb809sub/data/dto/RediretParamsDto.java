/*
 * Holds the platform code, owner and all-devices flag posted for one redirect row.
 * PlatformParamsTest expects a second post with the same gnssCode and owner to update that row.
 */
package com.valdanix.bb809sub.data.dto;

import java.io.Serializable;

/**
 * Request body of addRedirectParams.
 */
public class RediretParamsDto implements Serializable {
    private Long gnssCode;
    private String ownerId;
    /**
     * Boxed Boolean, so a body without this field leaves null rather than false.
     */
    private Boolean enableAllDevice;

    public Long getGnssCode() {
        return gnssCode;
    }

    public void setGnssCode(Long gnssCode) {
        this.gnssCode = gnssCode;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Boolean getEnableAllDevice() {
        return enableAllDevice;
    }

    public void setEnableAllDevice(Boolean enableAllDevice) {
        this.enableAllDevice = enableAllDevice;
    }
}

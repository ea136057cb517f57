package com.valdanix.bb809.common.kafka.msg;

import com.valdanix.das.msg.DeviceMsg;

/**
 * Replaces the maker's terminal data message: a device message with its owner and business tag.
 */
public class GpsDeviceMsg extends DeviceMsg {
    private String ownerId;
    private Object tag;

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}

package com.valdanix.das.msg;

/**
 * Replaces the maker's connection message: a device of a type and id connected or disconnected.
 */
public class DeviceConnectionMsg extends DeviceMsg {
    private boolean connected;

    public DeviceConnectionMsg() {
    }

    public DeviceConnectionMsg(boolean connected, String deviceType, String deviceId) {
        this.connected = connected;
        setSourceDeviceType(deviceType);
        setSourceDeviceId(deviceId);
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}

package com.valdanix.das.msg;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the maker's device message: source and target device, code and parameters; toString
 * is its JSON.
 */
public class DeviceMsg implements IMsg, Serializable {
    public static final String CLOUD = "CLOUD";

    private String msgCode;
    private String sourceDeviceType;
    private String sourceDeviceId;
    private String targetDeviceType;
    private String targetDeviceId;
    private Map<String, Object> params = new HashMap<>();

    public static DeviceMsg newMsgFromCloud() {
        DeviceMsg msg = new DeviceMsg();
        msg.setSourceDeviceType(CLOUD);
        msg.setSourceDeviceId(CLOUD);
        return msg;
    }

    public static DeviceMsg newMsgFromCloud(String msgCode, String targetDeviceType, String targetDeviceId) {
        DeviceMsg msg = newMsgFromCloud();
        msg.setMsgCode(msgCode);
        msg.setTargetDevice(targetDeviceType, targetDeviceId);
        return msg;
    }

    public void setTargetDevice(String targetDeviceType, String targetDeviceId) {
        this.targetDeviceType = targetDeviceType;
        this.targetDeviceId = targetDeviceId;
    }

    public void put(String key, Object value) {
        params.put(key, value);
    }

    @Override
    public Object get(String key) {
        return params.get(key);
    }

    @Override
    public String getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(String msgCode) {
        this.msgCode = msgCode;
    }

    @Override
    public String getSourceDeviceType() {
        return sourceDeviceType;
    }

    public void setSourceDeviceType(String sourceDeviceType) {
        this.sourceDeviceType = sourceDeviceType;
    }

    @Override
    public String getSourceDeviceId() {
        return sourceDeviceId;
    }

    public void setSourceDeviceId(String sourceDeviceId) {
        this.sourceDeviceId = sourceDeviceId;
    }

    public String getTargetDeviceType() {
        return targetDeviceType;
    }

    public void setTargetDeviceType(String targetDeviceType) {
        this.targetDeviceType = targetDeviceType;
    }

    public String getTargetDeviceId() {
        return targetDeviceId;
    }

    public void setTargetDeviceId(String targetDeviceId) {
        this.targetDeviceId = targetDeviceId;
    }

    @Override
    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}

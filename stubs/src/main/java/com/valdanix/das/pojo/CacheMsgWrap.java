package com.valdanix.das.pojo;

import com.alibaba.fastjson.JSONObject;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

/**
 * Replaces the maker's Kafka envelope of a das message; a connection message is known again by
 * its "connected" field when the JSON is read.
 */
public class CacheMsgWrap {
    private IMsg msg;

    public CacheMsgWrap() {
    }

    public CacheMsgWrap(IMsg msg) {
        this.msg = msg;
    }

    public IMsg getMsg() {
        return msg;
    }

    public void setMsg(JSONObject json) {
        this.msg = json.toJavaObject(json.containsKey("connected") ? DeviceConnectionMsg.class : DeviceMsg.class);
    }
}

package com.valdanix.das.msg;

import java.util.Map;

/**
 * Replaces the maker's message interface: a code, its source device and its parameters.
 */
public interface IMsg {
    String getMsgCode();

    String getSourceDeviceType();

    String getSourceDeviceId();

    Map<String, Object> getParams();

    Object get(String key);
}

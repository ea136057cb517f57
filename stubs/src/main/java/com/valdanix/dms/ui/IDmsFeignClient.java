package com.valdanix.dms.ui;

import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.dto.Result;

/**
 * Replaces the maker's client of the DMS, which hands a message to the das of its target device.
 */
public interface IDmsFeignClient {
    Result<?> sendMsg(DeviceMsg msg);
}

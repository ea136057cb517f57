package com.valdanix.dms.ui;

import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.dms.KDmsTopics;
import com.valdanix.dto.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the DMS server: puts each message on the downlink topic of its target device type,
 * which the das of that type reads.
 */
@Component
public class DmsStandIn implements IDmsFeignClient {
    @Autowired
    private MsgSender msgSender;

    @Override
    public Result<?> sendMsg(DeviceMsg msg) {
        msgSender.send(KDmsTopics.getDownTopicByDeviceType(msg.getTargetDeviceType()), msg.getTargetDeviceId(), msg.toString());
        return Result.newSuccess();
    }
}

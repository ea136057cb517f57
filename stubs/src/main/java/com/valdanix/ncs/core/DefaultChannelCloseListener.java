package com.valdanix.ncs.core;

import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.msg.DeviceConnectionMsg;

import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Replaces the maker's close listener of a das: a kept channel that closed is dropped from the
 * cache, and a disconnected DeviceConnectionMsg is sent.
 */
@Component
public class DefaultChannelCloseListener implements ChannelFutureListener {
    @Value("${das.deviceType:}")
    private String deviceType;
    @Autowired
    private ChannelCache channelCache;
    @Autowired
    private MsgSender msgSender;

    @Override
    public void operationComplete(ChannelFuture future) {
        String deviceId = channelCache.remove(future.channel());
        if (deviceId != null) {
            msgSender.sendMsg(new DeviceConnectionMsg(false, deviceType, deviceId));
        }
    }
}

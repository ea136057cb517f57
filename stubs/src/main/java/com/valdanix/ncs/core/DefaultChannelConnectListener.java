package com.valdanix.ncs.core;

import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.ncs.dto.SupAddress;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Replaces the maker's connect listener of a das client: a channel that connected is kept under
 * the gnss code of its address, and a connected DeviceConnectionMsg is sent.
 */
public abstract class DefaultChannelConnectListener implements ChannelFutureListener {
    private static final Logger LOG = LoggerFactory.getLogger(DefaultChannelConnectListener.class);

    @Autowired
    private ChannelCache channelCache;
    @Autowired
    private MsgSender msgSender;

    private SupAddress address;

    public void setAddress(SupAddress address) {
        this.address = address;
    }

    protected abstract String getDeviceType();

    protected abstract void onConnectSuccess(Channel channel, SupAddress address);

    @Override
    public void operationComplete(ChannelFuture future) {
        if (!future.isSuccess()) {
            LOG.warn("connect to {}:{} failed: {}", address.getIp(), address.getPort(), future.cause().toString());
            return;
        }
        String gnssCode = String.valueOf(address.getGnssCode());
        channelCache.put(gnssCode, future.channel());
        onConnectSuccess(future.channel(), address);
        msgSender.sendMsg(new DeviceConnectionMsg(true, getDeviceType(), gnssCode));
    }
}

/*
 * Handles decoded inbound messages. A message with code 1004 closes the channel cached for its
 * source device and stops there, while any other code goes to the inherited processInbound logic.
 * Messages that the base class hands off for sending are routed to the injected MsgSender.
 */
package com.valdanix.bb809sub.das.core;

import com.valdanix.bb809.common.codec.AbsMsgProcessor;
import com.valdanix.das.msg.IMsg;
import com.valdanix.device.util.netty.NettyUtil;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.ncs.core.InboundMsgProcessor;

import io.netty.channel.Channel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgProcessor extends AbsMsgProcessor implements InboundMsgProcessor {
    @Autowired
    ChannelCache channelCache;
    @Autowired
    MsgSender msgSender;

    @Override
    public boolean processInboundMsg(IMsg msg) {
        String msgCode = msg.getMsgCode();
        switch (msgCode) {
            case "1004":
                // close the device's channel; the message is not passed on
                closeChannel(channelCache, msg.getSourceDeviceId());
                return false;
            default:
                // Any other code is processed by the base class, and its boolean result is
                // returned as is.
                return processInbound(msg);
        }
    }

    private void closeChannel(ChannelCache channelCache, String deviceId) {
        Channel channel = channelCache.get(deviceId);
        // If no channel is cached for the device, there is nothing to close.
        if (channel == null) {
            return;
        }
        NettyUtil.closeChannel(channel, false);
    }

    @Override
    protected void send2MsgSender(IMsg msg) {
        msgSender.sendMsg(msg);
    }

    private Channel getChannel(String deviceId) {
        return channelCache.get(deviceId);
    }
}

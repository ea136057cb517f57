/*
 * Passes each decoded message of a channel straight to MsgProcessor with no other step. Because
 * the handler is sharable, one instance can serve every channel's pipeline.
 */
package com.valdanix.bb809sub.das.core;

import com.valdanix.das.msg.IMsg;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands every decoded message to MsgProcessor.
 */
@Component
@ChannelHandler.Sharable
public class MyInboundMsgHandler extends SimpleChannelInboundHandler<IMsg> {
    @Autowired
    private MsgProcessor msgProcessor;

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, IMsg msg) {
        // The message goes on unchanged, and the handler keeps no per-channel state of its own.
        msgProcessor.processInboundMsg(msg);
    }
}

package com.valdanix.bb809.common.codec;

import com.valdanix.das.msg.DeviceMsg;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Replaces the maker's message encoder of a das: a DeviceMsg to its frame, msgSN counting up.
 */
@ChannelHandler.Sharable
public class Bb809MsgEncoder extends MessageToByteEncoder<DeviceMsg> {
    private final AtomicLong sn = new AtomicLong();

    @Override
    protected void encode(ChannelHandlerContext ctx, DeviceMsg msg, ByteBuf out) {
        out.writeBytes(Bb809Codec.encode(msg, sn.incrementAndGet()));
    }
}

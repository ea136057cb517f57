package com.valdanix.bb809.common.codec;

import com.valdanix.das.msg.DeviceMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Replaces the maker's message decoder of a das: a frame's content to a DeviceMsg whose source is
 * the das's device type and the header's msgGnsscenterid.
 */
@ChannelHandler.Sharable
public class Bb809MsgDecoder extends MessageToMessageDecoder<ByteBuf> {
    private static final Logger LOG = LoggerFactory.getLogger(Bb809MsgDecoder.class);

    private final String deviceType;

    public Bb809MsgDecoder(String deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf frame, List<Object> out) {
        DeviceMsg msg = Bb809Codec.decode(ByteBufUtil.getBytes(frame), deviceType);
        if (msg == null) {
            LOG.warn("CRC does not match, frame dropped: {}", ByteBufUtil.hexDump(frame));
            return;
        }
        out.add(msg);
    }
}

package com.valdanix.bb809.common.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

/**
 * Replaces the maker's frame decoder: cuts each 0x5b ... 0x5d frame from the stream and passes on
 * what stands between the flags, escapes undone. Bytes before a 0x5b are dropped.
 */
public class Bb809Decoder extends ByteToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
        while (true) {
            int start = in.indexOf(in.readerIndex(), in.writerIndex(), (byte) 0x5b);
            if (start < 0) {
                in.skipBytes(in.readableBytes());
                return;
            }
            int end = in.indexOf(start + 1, in.writerIndex(), (byte) 0x5d);
            if (end < 0) {
                in.readerIndex(start);
                return;
            }
            byte[] escaped = new byte[end - start - 1];
            in.getBytes(start + 1, escaped);
            in.readerIndex(end + 1);
            out.add(Unpooled.wrappedBuffer(Bb809Codec.unescape(escaped)));
        }
    }
}

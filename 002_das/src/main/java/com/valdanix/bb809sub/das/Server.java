/*
 * Builds the Netty pipeline for each TCP connection. Bb809Decoder cuts frames, simpleDecoder turns
 * them into messages for MyInboundMsgHandler, and simpleEncoder encodes outbound writes.
 */
package com.valdanix.bb809sub.das;

import com.valdanix.bb809.common.codec.Bb809Decoder;
import com.valdanix.das.simple.tcp.AbsSimpleTcpServer;

import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.ByteToMessageDecoder;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Server extends AbsSimpleTcpServer {
	@Autowired
	private MyInboundMsgHandler myInboundMsgHandler;

	@Override
	protected ByteToMessageDecoder getFrameDecoder() {
		// A new instance per call, because a ByteToMessageDecoder buffers per-channel state and
		// cannot be shared.
		return new Bb809Decoder();
	}

	@Override
	protected void buildChannelHandler(ChannelPipeline pipeline) {
		// Inbound handlers run in the order they are added, so framing must come before message
		// decoding.
		pipeline.addLast("frameDecoderHandler", getFrameDecoder());
		pipeline.addLast("msgDecoderHandler", simpleDecoder);
		pipeline.addLast("inboundMsgHandler", myInboundMsgHandler);
		pipeline.addLast("msgEncoderHandler", simpleEncoder);

	}
}

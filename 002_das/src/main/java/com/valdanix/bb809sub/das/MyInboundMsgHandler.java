package com.valdanix.bb809sub.das;

import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.ncs.core.DefaultChannelCloseListener;

import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Hands every decoded message to MsgProcessor. The first message of a connection names the
 * superior platform: its channel is kept under that id and a connected DeviceConnectionMsg goes
 * first; when the channel closes, a disconnected one follows.
 */
@Component
@ChannelHandler.Sharable
public class MyInboundMsgHandler extends SimpleChannelInboundHandler<IMsg> {
	@Autowired
	private MsgProcessor msgProcessor;
	@Autowired
	private ChannelCache channelCache;
	@Autowired
	private MsgSender msgSender;
	@Autowired
	private DefaultChannelCloseListener channelCloseListener;

	@Override
	protected void channelRead0(ChannelHandlerContext ctx, IMsg msg) {
		if (channelCache.get(msg.getSourceDeviceId()) != ctx.channel()) {
			channelCache.put(msg.getSourceDeviceId(), ctx.channel());
			msgSender.sendMsg(new DeviceConnectionMsg(true, msg.getSourceDeviceType(), msg.getSourceDeviceId()));
			ctx.channel().closeFuture().addListener(channelCloseListener);
		}
		msgProcessor.processInboundMsg(msg, false);
	}
}

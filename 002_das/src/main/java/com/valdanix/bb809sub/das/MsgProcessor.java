/*
 * Processes decoded inbound messages. A message with code "test" is accepted at once and returns
 * true, and any other code goes to the inherited processInbound. Outgoing messages are handed to
 * the injected MsgSender.
 */
package com.valdanix.bb809sub.das;

import com.valdanix.bb809.common.codec.AbsMsgProcessor;
import com.valdanix.device.util.netty.NettyUtil;
import com.valdanix.das.bean.ChannelCache;
import com.valdanix.das.bean.MsgSender;
import com.valdanix.das.core.InboundMsgProcessor;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import io.netty.channel.Channel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgProcessor extends AbsMsgProcessor implements InboundMsgProcessor {
	@Autowired
	MsgSender msgSender;

	boolean needChannelLoggedout = false;

	@Override
	public boolean processInboundMsg(IMsg msg, boolean hasThrow) {
		createResMsg(msg);
		String msgId = msg.getMsgCode();
		// A "test" code skips the inherited processing entirely.
		switch (msgId) {
		case "test":
			return true;
		default:
			return processInbound(msg);
		}
	}

	/**
	 * 断开指定设备的连接
	 * 
	 * @param channelCache
	 * @param deviceId
	 */
	private void closeChannel(ChannelCache channelCache, String deviceId) {
		// A device with no cached channel is left alone.
		Channel channel = channelCache.get(deviceId);
		if (channel == null)
			return;
		NettyUtil.closeChannel(channel, false);
	}

	/**
	 * 检查设备端返回的结果值，为0时表示成功
	 */
	private boolean checkValidResult(int resultCode) {
		// Only 0 passes; any other code, such as 3, counts as a failure.
		if (resultCode != 0)
			return false;
		return true;
	}

	private DeviceMsg createResMsg(IMsg msg) {
		// The new message is addressed back to the source type and id of the incoming msg.
		DeviceMsg res = DeviceMsg.newMsgFromCloud();
		res.setTargetDevice(msg.getSourceDeviceType(), msg.getSourceDeviceId());
		return res;
	}

	@Override
	protected void send2MsgSender(IMsg msg) {
		msgSender.sendMsg(msg);
	}

}

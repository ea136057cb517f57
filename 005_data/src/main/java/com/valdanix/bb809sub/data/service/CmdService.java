/*
 * Routes outgoing device messages to the downstream dms client and handles command messages.
 * executeCmdMsg handles only the connection-control code, which it passes to send0x1005, and
 * reports whether it took the message. The two-argument sendMsg passes command and link messages
 * straight through. For any other message it checks the cached ConnStation of the target type and
 * id; when that link is not VALID_TRUE it swaps the target between B9STX and B9SRX once and
 * retries with strictCheck true. The four-argument overload builds a cloud message and enters that
 * path non-strict, while the one-argument overload sends without any check.
 */
package com.valdanix.bb809sub.data.service;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.bb809sub.data.config.Bb809subConfig;
import com.valdanix.bb809sub.data.config.ConnectStatusService;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.dms.ui.IDmsFeignClient;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 命令消息
 */
@Service
public class CmdService {
	
	private static final Logger LOG = LoggerFactory.getLogger(CmdService.class);
	@Autowired
	private Bb809subConfig subConfig;

	@Autowired
	private ConnectStatusService connectStatusService;

	@Autowired
	private MsgHandlerService msgHandlerService;

	@Autowired
	private IDmsFeignClient dms;

	/**
	 * 执行控制命令，命令消息需要程序处理
	 */
	public boolean executeCmdMsg(IMsg msg) {
		// Only the connection-control code returns true; every other code returns false.
		switch (msg.getMsgCode()) {
		    //0001 为连接控制的伪msgcode
			case "0001":
				msgHandlerService.send0x1005(msg);
				return true;
		}
		return false;
	}
	
	/**
	 * 发送消息到下游,strictCheck-是否已重定向，true:不再重定向，false:连接不可用时重定向
	 */
	public void sendMsg(DeviceMsg msg, boolean strictCheck) {
		// Command and link messages skip the connection check and the redirect, so they are sent
		// even while neither link is usable.
		if(CommonUtils.ckeckCmdMsg(msg.getMsgCode())||CommonUtils.checkLinkMsg(msg.getMsgCode())){
			LOG.info("CmdService.sendMsg, is cmd or link msg, not check or redirect, {}", msg);
			dms.sendMsg(msg);
			return;
		}
		ConnStation connStation = connectStatusService.get(msg.getTargetDeviceType(), msg.getTargetDeviceId());
		// A missing cache entry is treated like a link whose status is not VALID_TRUE; CONN_TRUE
		// alone is not enough to send.
		if (connStation == null || connStation.getConnectStatus() != ConnStation.VALID_TRUE) {
			//强校验情况下，校验sub-tx，sub-rx都不可用,直接返回
			if (strictCheck) {
				LOG.info("CmdService.sendMsg, both sup-tx and sub-rx connections are disconnect, msg = {}, connectStatusCache = {}", msg, JSON.toJSON(connectStatusService.getParamCache()));
				return;
			}
			//非严格消息下，切换到另一条连接重新发送
			if (msg.getTargetDeviceType().equals("B9STX")) {
				LOG.info("CmdService.sendMsg,sub-tx connect is error, redirect to sub-rx connect:{}", connStation);
				msg.setTargetDeviceType("B9SRX");
			} else {
				LOG.info("CmdService.sendMsg,sub-rx connect is error, redirect to sub-tx connect:{}", connStation);
				msg.setTargetDeviceType("B9STX");
			}
			// The message is changed in place and resent with strictCheck true, so the recursion
			// ends after one redirect. Example: B9STX is down, so the target becomes B9SRX; if
			// B9SRX is also down, the second call returns at the strict branch and the message is
			// dropped with a log.
			sendMsg(msg, true);
			return;
		}
		dms.sendMsg(msg);
		LOG.info("CmdService.sendMsg, send Msg: {}", msg);
	}
	
	public void sendMsg(String targetDeviceType, String targetDeviceId, String msgCode, Map<String, Object> paramMap) {
		// Sent non-strict, so an unavailable link gets one redirect to the other type.
		DeviceMsg res = DeviceMsg.newMsgFromCloud(msgCode, targetDeviceType, targetDeviceId);
		res.setParams(paramMap);
		sendMsg(res,false);
	}

	/**
	 * Skips the status cache and redirect entirely, unlike the two-argument overload.
	 */
	public void sendMsg(DeviceMsg msg) {
		dms.sendMsg(msg);
		LOG.info("direct.sendMsg, send Msg: {}", msg);
	}
}

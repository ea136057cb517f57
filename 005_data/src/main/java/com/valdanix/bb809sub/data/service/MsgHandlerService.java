/*
 * Builds and sends messages through CmdService in two directions. Most 1xxx and the 9002 messages
 * get fixed header fields from updateheadMsg, and those built by updateVehicleMsg also get the
 * vehicle number from the central cache and are dropped when the cache has no entry for the
 * device. The downward 8xxx commands to terminals each save a RequestRecord under device id, type
 * "BB808", command code and running number before sending, so MonitorMsgService can later match
 * the terminal's acknowledgement by those values. 1001 and 1003 add credentials from the SupParams
 * stored for the platform id.
 */
package com.valdanix.bb809sub.data.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdanix.bb809.common.util.RunningNumberFactory;
import com.valdanix.bb809sub.data.model.RequestRecord;
import com.valdanix.bb809sub.data.model.SupParams;
import com.valdanix.bb809sub.data.util.CommonUtil;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.util.redis.ICentralCacheService;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MsgHandlerService {
	private static final Logger LOG = LoggerFactory.getLogger(MsgHandlerService.class);

	@Autowired
	private CmdService cmdService;
	@Autowired
	private SupParamsService supParamsService;

	@Autowired
	private ICentralCacheService ccs;

	@Autowired
	private RequestRecordService requestRecordService;

	/**
	 * Adds user id, password and the downlink address and port from the SupParams found by
	 * gnssCode; 1003 below sends the same credentials without the address.
	 */
	public void send0x1001Msg(Long gnssCode, String msgCode) {
		DeviceMsg msg = CommonUtil.createMsg2das(gnssCode, msgCode);
		updateheadMsg(msg);
		SupParams supParams = supParamsService.findByPlatfromId(gnssCode);
		msg.getParams().put("userId", supParams.getUserId());
		msg.getParams().put("pwd", supParams.getPwd());
		msg.getParams().put("downLinkIp", supParams.getDownLinkIp());
		msg.getParams().put("downLinkPort", supParams.getDownLinkPort());
		cmdService.sendMsg(msg, false);
	}

	public void send0x1003Msg(Long gnssCode, String msgCode) {
		DeviceMsg msg = CommonUtil.createMsg2das(gnssCode, msgCode);
		updateheadMsg(msg);
		SupParams supParams = supParamsService.findByPlatfromId(gnssCode);
		msg.getParams().put("userId", supParams.getUserId());
		msg.getParams().put("pwd", supParams.getPwd());

		cmdService.sendMsg(msg, false);
	}

	public void send0x9002Msg(String type, String key, int result) {
		DeviceMsg rsp = DeviceMsg.newMsgFromCloud("9002", type, key);
		rsp.put("result", result);
		updateheadMsg(rsp);
		cmdService.sendMsg(rsp, false);
	}

	public void send0x1005(IMsg msg) {
		DeviceMsg res = DeviceMsg.newMsgFromCloud("1005", msg.getSourceDeviceType(), msg.getSourceDeviceId());
		updateheadMsg(res);
		LOG.info("CmdService.executeMsg send message : {} -> {} \n message: {}", res.getSourceDeviceId(),
				res.getTargetDeviceId(), msg);
		cmdService.sendMsg(res, false);
	}

	/**
	 * Unlike 9002, which is addressed to the caller's type, 1007 always targets type "B9SRX".
	 */
	public void send0x1007(String type, String key, int result) {
		DeviceMsg rsp = DeviceMsg.newMsgFromCloud("1007", "B9SRX", key);
		rsp.put("result", result);
		updateheadMsg(rsp);
		cmdService.sendMsg(rsp, false);
	}

	/**
	 * The incoming message's params become the outgoing params, and the fixed platform fields are
	 * added only after the vehicle lookup succeeds.
	 */
	public void send0x1201(String key, IMsg iMsg) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("1201", "B9STX", key);
		msg.setParams(iMsg.getParams());
		boolean result = updateVehicleMsg(msg, iMsg.getSourceDeviceType(), iMsg.getSourceDeviceId());
		if (!result) {
			return;
		}
		// 平台信息
		msg.put("plateformId", msg.getTargetDeviceId());
		msg.put("producerId", "1234");
		msg.put("terminalModelType", "12345");
		msg.put("terminalId", "123456");
		msg.put("terminalSimcode", iMsg.getSourceDeviceId());
		cmdService.sendMsg(msg, false);
	}

	public void send0x1202(String key, IMsg iMsg) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("1202", "B9STX", key);
		msg.setParams(iMsg.getParams());
		boolean result = updateVehicleMsg(msg, iMsg.getSourceDeviceType(), iMsg.getSourceDeviceId());
		if (!result) {
			return;
		}
		cmdService.sendMsg(msg, false);
	}

	/**
	 * The incoming params are both copied at top level and wrapped as the single entry of
	 * dataContent.
	 */
	public void send0x1203(String key, IMsg iMsg) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("1203", "B9STX", key);
		List<Map<String, Object>> dataContent = Lists.newArrayList();
		dataContent.add(iMsg.getParams());
		Map<String, Object> paramMap = Maps.newHashMap();
		paramMap.putAll(iMsg.getParams());
		paramMap.put("dataContent", dataContent);
		msg.setParams(paramMap);
		boolean result = updateVehicleMsg(msg, iMsg.getSourceDeviceType(), iMsg.getSourceDeviceId());
		if (!result) {
			return;
		}
		cmdService.sendMsg(msg, false);
	}

	/**
	 * 1205 and 1206 only copy the incoming params; no vehicle or header fields are added.
	 */
	public void send0x1205(IMsg msg, String key) {
		DeviceMsg iMsg = DeviceMsg.newMsgFromCloud("1205", "B9STX", key);
		iMsg.getParams().putAll(msg.getParams());
		cmdService.sendMsg(iMsg, false);
	}

	public void send0x1206(IMsg msg, String key) {
		DeviceMsg iMsg = DeviceMsg.newMsgFromCloud("1206", "B9STX", key);
		iMsg.getParams().putAll(msg.getParams());
		cmdService.sendMsg(iMsg, false);
	}

	/**
	 * 下发从业人员信息到运营平台
	 */
	public void send0x120A(IMsg msg, String key) {
		DeviceMsg iMsg = DeviceMsg.newMsgFromCloud("120A", "B9STX", key);
		Map<String, Object> paramMap = Maps.newHashMap();
		paramMap.putAll(msg.getParams());

		// 以下内容为测试所使用
		paramMap.put("driverName", "testName");
		paramMap.put("driverId", "000000199001010000");
		paramMap.put("licence", "123456789");
		paramMap.put("orgName", "jigoumingcheng");

		// The test values above overwrite any same-named fields copied from the incoming params,
		// since they are put after putAll.
		iMsg.setParams(paramMap);
		// The 920A comes from the superior platform with the vehicle number and color already
		// in its params; only the header fields are added.
		updateheadMsg(iMsg);
		cmdService.sendMsg(iMsg, false);
	}

	/**
	 * 1501 carries only the call result beside the vehicle and header fields.
	 */
	public void send0x1501(String key, String sourceDeviceType, String sourceDeviceId, int resultCode) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("1501", "B9STX", key);
		Map<String, Object> params = Maps.newHashMap();
		params.put("result", resultCode);
		msg.setParams(params);

		boolean result = updateVehicleMsg(msg, sourceDeviceType, sourceDeviceId);
		if (!result) {
			return;
		}
		cmdService.sendMsg(msg, false);
	}

	public void send0x1502(String key, String sourceDeviceType, String sourceDeviceId, Map<String, Object> params) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("1502", "B9STX", key);
		msg.setParams(params);

		boolean result = updateVehicleMsg(msg, sourceDeviceType, sourceDeviceId);
		if (!result) {
			return;
		}
		cmdService.sendMsg(msg, false);
	}

	/**
	 * runningNo is the number of the acknowledged 8300 command, sent as msg_id_1503.
	 */
	public void send0x1503(String key, String sourceDeviceType, String sourceDeviceId, int resultCode, int runningNo) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("1503", "B9STX", key);
		Map<String, Object> params = Maps.newHashMap();
		params.put("result", resultCode);
		params.put("msg_id_1503", runningNo);
		msg.setParams(params);
		boolean result = updateVehicleMsg(msg, sourceDeviceType, sourceDeviceId);
		if (!result) {
			return;
		}
		cmdService.sendMsg(msg, false);
	}

	public void send0x1504(String key, String sourceDeviceType, String sourceDeviceId, String info) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("1504", "B9STX", key);
		Map<String, Object> params = Maps.newHashMap();
		params.put("travelDataInfo", info);
		msg.setParams(params);
		boolean result = updateVehicleMsg(msg, sourceDeviceType, sourceDeviceId);
		if (!result) {
			return;
		}

		cmdService.sendMsg(msg, false);
	}

	public void updateGpsMsg(DeviceMsg msg) {
		String guid = (String) msg.get("guid");
		// guid is the 5-character device type followed by the device id
		String deviceId = guid.substring(5);
		msg.getParams().put("deviceId", deviceId);
		// Colour is set to 1 here without a cache lookup, the same value updateVehicleMsg uses.
		msg.getParams().put("vehicleColor", 1);
		updateheadMsg(msg);
	}

	/**
	 * Reads the device's map from the cache hash JcssDeviceService.ccsKey under the device code,
	 * for example "BB80842"; a false return makes every caller skip sending.
	 */
	private boolean updateVehicleMsg(DeviceMsg msg, String sourceDeviceType, String sourceDeviceId) {
		String deviceCode = sourceDeviceType + sourceDeviceId;
		Map<String, Object> jcssMap = ccs.getMapField(JcssDeviceService.ccsKey, deviceCode, Map.class);
		if (jcssMap == null) {
			LOG.error("updateVehicleMsg, can not find jcssMap for deviceCode[{}] msgCode[{}]", deviceCode,
					msg.getMsgCode());
			return false;
		}

		// carCode from the cached map becomes vehicleNumber; if the map lacks it the value is
		// null.
		msg.getParams().put("vehicleNumber", jcssMap.get("carCode"));
		msg.getParams().put("vehicleColor", 1);
		updateheadMsg(msg);

		return true;
	}

	private void updateheadMsg(DeviceMsg msg) {
		// The target device id is parsed with Long.valueOf, so it must be numeric or a
		// NumberFormatException is thrown.
		msg.put("msgGnsscenterid", Long.valueOf(msg.getTargetDeviceId()));
		msg.put("versionFlag", "01020f");
		msg.put("encryptFlag", 0);
		msg.put("encryptKey", "010203");
	}

	public void sendMsg0x8400(String deviceId, int mode, String phoneNum) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("8400", "BB808", deviceId);

		Map<String, Object> params = Maps.newHashMap();
		params.put("callMode", mode);
		params.put("callPhoneNo", phoneNum);
		// A fresh running number comes from the shared RunningNumberFactory; the terminal's
		// acknowledgement quotes it as ackRunningNo.
		int runningNo = RunningNumberFactory.getInsance().getRunningNumber();
		RequestRecord tempRecord = new RequestRecord(deviceId, "BB808", "8400", runningNo,
				System.currentTimeMillis(), null, 0, msg.toString());
		// The record is saved before sending so that an acknowledgement arriving right away can
		// already be matched.
		requestRecordService.save(tempRecord);
		params.put("cmdRunningNo", runningNo);
		msg.getParams().putAll(params);
		cmdService.sendMsg(msg);
	}

	/**
	 * Unlike the other 8xxx senders, the running number comes from the caller, and it is the
	 * number later echoed into 1503.
	 */
	public void sendMsg0x8300(String deviceId, int runningNo, int flag, String text) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("8300", "BB808", deviceId);
		Map<String, Object> params = Maps.newHashMap();
		params.put("textSendFlag", flag);
		params.put("textSendMsg", text);
		RequestRecord tempRecord = new RequestRecord(deviceId, "BB808", "8300", runningNo,
				System.currentTimeMillis(), null, 0, msg.toString());
		requestRecordService.save(tempRecord);
		params.put("cmdRunningNo", runningNo);
		msg.getParams().putAll(params);
		cmdService.sendMsg(msg);
	}

	public void sendMsg0x8700(String deviceId, long startTime, long endTime) {
		long time = endTime - startTime;
		// Equal start and end times are rejected as well as a reversed range.
		if (time <= 0) {
			LOG.error("sendMsg0x8700, time is <= 0, deviceId = {},startTime = {}, endTime = {}", deviceId, startTime,
					endTime);
			return;
		}
		// Whole hours, truncated: 5,400,000 ms gives 1, and a range under an hour gives 1 as well.
		int hour = Math.max(1, (int) (time / (60 * 60 * 1000)));
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("8700", "BB808", deviceId);

		Map<String, Object> params = Maps.newHashMap();
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		params.put("maxFrameCount", hour);
		params.put("commandWord", "09");
		int runningNo = RunningNumberFactory.getInsance().getRunningNumber();
		RequestRecord tempRecord = new RequestRecord(deviceId, "BB808", "8700", runningNo,
				System.currentTimeMillis(), null, 0, msg.toString());
		requestRecordService.save(tempRecord);
		params.put("cmdRunningNo", runningNo);
		msg.getParams().putAll(params);
		cmdService.sendMsg(msg);
	}

	public void sendMsg0x8801(String deviceId, IMsg iMsg) {
		DeviceMsg msg = DeviceMsg.newMsgFromCloud("8801", "BB808", deviceId);

		Map<String, Object> params = Maps.newHashMap();
		// The request's lensId and size are sent to the terminal as channelId and resolution.
		params.put("channelId", iMsg.get("lensId"));
		params.put("resolution", iMsg.get("size"));
		params.put("snapCmd", 1);
		params.put("snapInterval", 0);
		params.put("storeWay", 0);
		params.put("compressionRatio", 5);
		params.put("brightness", 125);
		params.put("contrastRatio", 50);
		params.put("saturation", 50);
		params.put("chroma", 125);

		int runningNo = RunningNumberFactory.getInsance().getRunningNumber();
		// The record stores the incoming request rather than the outgoing command, which is where
		// handlePhotoMsg later reads the size from.
		RequestRecord tempRecord = new RequestRecord(deviceId, "BB808", "8801", runningNo,
				System.currentTimeMillis(), null, 0, iMsg.toString());
		requestRecordService.save(tempRecord);
		params.put("cmdRunningNo", runningNo);
		msg.getParams().putAll(params);
		cmdService.sendMsg(msg);
	}
}

/*
 * Turns terminal replies into result messages for the superior platform. handleGenerateResMsg
 * matches a general acknowledgement against the request record saved when the command was sent,
 * then routes it by the acknowledged command id to the phone-call, text or recorder-data handler.
 * Each handler looks up the redirect binding for the device code and, if one exists, passes its
 * gnss code to MsgHandlerService, which adds vehicle and header fields and sends. handlePhotoMsg
 * receives an already matched record and builds the photo reply from the first position entry plus
 * the size read from the original request.
 */
package com.valdanix.bb809sub.data.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.valdanix.bb809sub.data.model.RedirectBind;
import com.valdanix.bb809sub.data.model.RequestRecord;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import java.math.BigDecimal;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 终端应答设备通用应答处理
 */
@Service
public class MonitorMsgService {
	private static Logger LOG = LoggerFactory.getLogger(MonitorMsgService.class);

	@Autowired
	private RequestRecordService requestRecordService;
	@Autowired
	private MsgHandlerService msgHandlerService;
	@Autowired
	private RedirectBindService redirectBindService;

	/**
	 * Matches a terminal's general acknowledgement to the saved request by device id, type and
	 * running number. It then forwards a result upstream, chosen by the acknowledged command id.
	 * Nothing is dispatched when ackRunningNo is absent, no saved record is found or the lookup
	 * fails.
	 */
	public void handleGenerateResMsg(IMsg msg) {
		String deviceId = msg.getSourceDeviceId();
		String deviceType = msg.getSourceDeviceType();
		// The cast is to Integer, not int, so a missing key yields null and reaches the check
		// below instead of failing on unboxing.
		Integer runningNo = (Integer) msg.get("ackRunningNo");
		if (runningNo == null) {
			return;
		}
		try {
			RequestRecord result = requestRecordService.getRecord(deviceId, deviceType, runningNo);
			if (result == null) {
				LOG.info("handlePhoneRspMsg can not find record by msg = {}", msg);
				return;
			}

			// The record is updated before the ackId switch, so it is updated even when the
			// acknowledged command has no handler below.
			requestRecordService.update(result);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		String ackId = (String) msg.get("ackId");
		// Acknowledged command to upward reply: 8400 gives 1501, 8700 gives 1504, 8300 gives 1503;
		// any other id is acknowledged silently.
		switch (ackId) {
		case "8400":
			handlePhoneCallMsg(msg);
			break;
		case "8700":
			handleRecordDataMsg(msg);
			break;
		case "8300":
			handleTextMsg(msg);
			break;
		default:
			break;
		}
	}

	private void handlePhoneCallMsg(IMsg msg) {
		int result = (int) msg.get("result");
		// The device code is the type followed by the id, for example "BB808" and "42" give
		// "BB80842", the same key form that updateVehicleMsg uses for the cache lookup.
		String deviceCode = msg.getSourceDeviceType() + msg.getSourceDeviceId();
		RedirectBind resultBind = redirectBindService.findByDeviceCode(deviceCode);
		// Without a binding there is no gnss code to address the reply to, so nothing is sent.
		if (resultBind == null) {
			return;
		}
		msgHandlerService.send0x1501(resultBind.getGnssCode(), msg.getSourceDeviceType(), msg.getSourceDeviceId(),
				result);
	}

	private void handleTextMsg(IMsg msg) {
		int result = (int) msg.get("result");
		// The running number of the acknowledged text command is echoed into the 1503 message as
		// msg_id_1503.
		int runningNo = (int) msg.get("ackRunningNo");
		String deviceCode = msg.getSourceDeviceType() + msg.getSourceDeviceId();
		RedirectBind resultBind = redirectBindService.findByDeviceCode(deviceCode);
		if (resultBind == null) {
			return;
		}
		msgHandlerService.send0x1503(resultBind.getGnssCode(), msg.getSourceDeviceType(), msg.getSourceDeviceId(),
				result, runningNo);
	}

	public void handleRecordDataMsg(IMsg msg) {
		String deviceCode = msg.getSourceDeviceType() + msg.getSourceDeviceId();
		RedirectBind resultBind = redirectBindService.findByDeviceCode(deviceCode);
		if (resultBind == null) {
			return;
		}
		String gnssCode = resultBind.getGnssCode();

		// The recorder payload arrives as a hex string; it is turned back into bytes and read as
		// GBK text, which becomes travelDataInfo in the 1504 message.
		String hexStr = (String) msg.get("recoderOriginMessage");
		byte[] infoBytes = ByteUtil.hexStringToBytes(hexStr);
		String recordInfo = ByteUtil.getAsciiString(infoBytes, ByteUtil.CHARSET_NAME_GBK);

		msgHandlerService.send0x1504(gnssCode, msg.getSourceDeviceType(), msg.getSourceDeviceId(), recordInfo);
	}

	/**
	 * The requestRecord is expected to hold the recorded snapshot request, whose size value is
	 * read below, the same field sendMsg0x8801 maps to resolution.
	 */
	public void handlePhotoMsg(IMsg msg, RequestRecord requestRecord) {
		String deviceCode = msg.getSourceDeviceType() + msg.getSourceDeviceId();
		RedirectBind resultBind = redirectBindService.findByDeviceCode(deviceCode);
		if (resultBind == null) {
			return;
		}
		String gnssCode = resultBind.getGnssCode();

		List<Map<String, Object>> dataContent = (List<Map<String, Object>>) msg.get("dataContent");
		if (dataContent.size() <= 0) {
			LOG.warn("handlePhotoMsg, size <= 0 by msg = {}", msg.toString());
			return;
		}
		// Only the first position entry is used; further entries are ignored.
		Map<String, Object> gpsMap = dataContent.get(0);

		// Any cast, decoding or number-parsing failure from here on is printed and the photo reply
		// is not sent.
		try {
			int lensId = (int) msg.get("channelId");
			byte[] photo = Base64.getDecoder().decode((String) msg.get("multimediaData"));
			long gpsTime = (long) gpsMap.get("gps_datetime");

			// coordinates are sent in units of 1e-6 degree
			String resultStr = gpsMap.get("gps_longitude").toString();
			BigDecimal lonBig = new BigDecimal(resultStr);
			// For example "116.5" becomes 116500000; longValue drops any fraction left after
			// scaling.
			BigDecimal resultLon = lonBig.multiply(new BigDecimal(1000000));
			long lon = resultLon.longValue();

			resultStr = gpsMap.get("gps_latitude").toString();
			BigDecimal latBig = new BigDecimal(resultStr);
			BigDecimal resultLat = latBig.multiply(new BigDecimal(1000000));
			long lat = resultLat.longValue();

			resultStr = gpsMap.get("gps_speed").toString();
			BigDecimal speedBig = new BigDecimal(resultStr);
			// intValue truncates, so a speed of 60.9 is sent as 60; the same holds for direction
			// and altitude below.
			int speed = speedBig.intValue();

			resultStr = gpsMap.get("mileage").toString();
			BigDecimal mileageBig = new BigDecimal(resultStr);
			long mileage = mileageBig.longValue();

			resultStr = gpsMap.get("gps_direction").toString();
			BigDecimal directionBig = new BigDecimal(resultStr);
			int direction = directionBig.intValue();

			resultStr = gpsMap.get("gps_altitude").toString();
			BigDecimal altitudeBig = new BigDecimal(resultStr);
			int altitude = altitudeBig.intValue();

			resultStr = gpsMap.get("gps_status").toString();
			BigDecimal statusBig = new BigDecimal(resultStr);
			long status = statusBig.longValue();

			resultStr = gpsMap.get("gps_alarm").toString();
			BigDecimal alarmBig = new BigDecimal(resultStr);
			long alarm = alarmBig.longValue();

			// The size is taken from the original request, not from the terminal's reply.
			DeviceMsg requestMsg = JSON.parseObject(requestRecord.getMsgContent(), DeviceMsg.class);
			int sizeType = (int) requestMsg.get("size");
			Map<String, Object> params = Maps.newHashMap();
			params.put("lensId", lensId);
			params.put("photoRspFlag", 1);
			params.put("photoLen", photo.length);
			params.put("photo", ByteUtil.bytesToHexString(photo));
			params.put("sizeType", sizeType);
			params.put("type", 1);// 当前只有1这个值
			params.put("gpsTime", gpsTime);
			params.put("gpsLongitude", lon);
			params.put("gpsLatitude", lat);
			params.put("speed", speed);
			// The same speed value is sent under both keys.
			params.put("gpsSpeed", speed);
			params.put("vehicleMileage", mileage);
			params.put("gpsDirection", direction);
			params.put("gpsAltitude", altitude);
			params.put("status", status);
			params.put("alarm", alarm);

			msgHandlerService.send0x1502(gnssCode, msg.getSourceDeviceType(), msg.getSourceDeviceId(), params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

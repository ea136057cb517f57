/*
 * Entry point for messages consumed from Kafka. handleMessage parses the JSON into a GpsDeviceMsg,
 * then the message's tag is split into BusinessDataEnum values and each value is routed to one
 * handler. GPS fixes and authentication results go to ExgLocService. General responses and
 * multimedia go to MonitorMsgService, multimedia only after a RequestRecord is found for the
 * source device. One message can carry several tags and so reach several handlers in turn, in the
 * order splitType yields them.
 */
package com.valdanix.bb809sub.data.service;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.common.kafka.msg.GpsDeviceMsg;
import com.valdanix.bb809sub.data.model.RequestRecord;
import com.valdanix.common.protocol.BusinessDataEnum;
import com.valdanix.common.protocol.util.BusinessDataEnumUtil;
import com.valdanix.das.msg.IMsg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * kafka订阅数据消息
 */
@Service
public class DataService {
	private static Logger LOG = LoggerFactory.getLogger(DataService.class);

	@Autowired
	private RequestRecordService requestRecordService;

	@Autowired
	private ExgLocService locService;

	@Autowired
	private MonitorMsgService monitorMsgService;
   
    /**处理数据消息*/
    public void handleMessage(String topic, String jsonMsg) {
    	// The logged time covers parsing and every handler call made for the message's tags.
    	long start = System.currentTimeMillis();
        LOG.info("received published msg.  topic:{}\n{}", topic, jsonMsg);
        // A null result is logged and dropped here; a parse exception goes up to the caller
        // instead.
        GpsDeviceMsg msg = JSON.parseObject(jsonMsg, GpsDeviceMsg.class);
        if(msg==null){
        	LOG.error("received DeviceMessage is null");
        	return;
        }
        onReceivedPublishedMsg(msg);
        LOG.info("handle message total cost time:{} ms", System.currentTimeMillis()-start);
    }
    
    private void onReceivedPublishedMsg(GpsDeviceMsg iMsg) {
			Object tag = iMsg.getTag();
			// Messages with no tag are ignored without a log.
			if (tag == null)
				return;
			Iterable<BusinessDataEnum> businessDataEnumSet = BusinessDataEnumUtil.splitType(tag.toString());
			// An unhandled enum value only logs a warning, so the other tags on the same message
			// are still processed.
			for (BusinessDataEnum e : businessDataEnumSet) {
				switch (e) {
				case VEHICLE_GPS:
					processGps(iMsg);
					break;
				case DEVICE808_JIANQUAN:
					processJianQuan(iMsg);
					break;
				case VEHICLE_GENERATE_RES:
					process808CommonRsp(iMsg);
					break;
				case VEHICLE_ORIGIN_MULTIMEDIA:
					processPhoto(iMsg);
					break;
				default:
					LOG.warn("no process for business data[{}]", e);
					break;
				}
			}
    }
    
    private void processRecordData(IMsg msg) {
    	String deviceId = msg.getSourceDeviceId();
		String deviceType = msg.getSourceDeviceType();
		RequestRecord result = requestRecordService.getRecord(deviceId, deviceType);
		if (result == null) {
			LOG.warn("KafkaDataService.processRecordData, can not find resut by msg = {}", msg.toString());
			return ;
		}
	}
    
    private void processPhoto(IMsg msg) {
    	//根据deviceId和deviceType查询请求记录
    	String deviceId = msg.getSourceDeviceId();
		String deviceType = msg.getSourceDeviceType();
		// Without a matching request record the photo is dropped, because the photo handler takes
		// the record together with the message.
		RequestRecord result = requestRecordService.getRecord(deviceId, deviceType);
		if (result == null) {
			LOG.warn("KafkaDataService.processPhoto, can not find resut by msg = {}", msg.toString());
			return ;
		}
		//处理多媒体消息
		monitorMsgService.handlePhotoMsg(msg, result);
	}
    
    /**
     * GPS
     * @param iMsg
     */
    private void processGps(GpsDeviceMsg iMsg) {
		// Calls handle directly, so the GPS work runs on the calling consumer thread and not
		// through the async handler's queue.
		locService.handle(iMsg);
	}
    
    /**
     * 鉴权 
     * @param msg
     */
    private void processJianQuan(IMsg msg)  {
        locService.handleJianQuanMsg(msg);
    }
    
    /**
     * 808通用应答
     * @param msg
     */
    private void process808CommonRsp(IMsg msg) {
    	monitorMsgService.handleGenerateResMsg(msg);
	}
}

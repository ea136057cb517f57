/*
 * Forwards vehicle data to a superior platform. handleGpsMsg looks up redirect parameters by owner
 * and requires the B9STX or B9SRX link for that gnssCode to be VALID_TRUE. It then loads the
 * superior platform's parameters and checks that the device is bound for redirect. Fixes older
 * than five minutes go out as 0x1203 and newer ones as 0x1202. handleJianQuanMsg forwards
 * successful authentications of bound devices as 0x1201. The class is set up as an async handler
 * with six threads and a 10000-entry queue, and its handle method delegates to handleGpsMsg.
 */
package com.valdanix.bb809sub.data.service;

import com.valdanix.bb809.common.kafka.msg.GpsDeviceMsg;
import com.valdanix.bb809sub.data.config.AbstractAsyncHandler;
import com.valdanix.bb809sub.data.config.ConnectStatusService;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.bb809sub.data.model.RedirectBind;
import com.valdanix.bb809sub.data.model.RedirectParams;
import com.valdanix.bb809sub.data.model.SupParams;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 过车gps信息处理
 */
@Service
public class ExgLocService extends AbstractAsyncHandler<GpsDeviceMsg>{
	private static Logger LOG = LoggerFactory.getLogger(ExgLocService.class);
	
	public static final String BB808_RESULT = "result";
	
	public static final String BB808_PHONE = "phoneNo";
	
	@Autowired
	private MsgHandlerService msgHandlerService;

	@Autowired
	private RedirectBindService redirectBindService;

	@Autowired
	private RedirectParamsService paramsService;

	@Autowired
	private SupParamsService supParamsService;

	@Autowired
	private ConnectStatusService statusService;

	/**
	 * True only when the entry exists and is VALID_TRUE; CONN_TRUE and CONN_SUSPEND count as not
	 * connected.
	 */
	private boolean checkIsConn(String type,String key){
		ConnStation connStation = statusService.get(type,key);
		if(connStation == null || connStation.getConnectStatus() != ConnStation.VALID_TRUE){
			return false;
		}
		return true;
	}

	public void handleGpsMsg(GpsDeviceMsg msg){
		String ownerId = msg.getOwnerId();
		if(StringUtils.isBlank(ownerId)){
			return;
		}
		RedirectParams resultParams = paramsService.findOneByOwnerId(ownerId);
		if(resultParams == null) {
			return;
		}

		//判断key值,上下游是否有连接
		if(!checkIsConn("B9STX", resultParams.getGnssCode().toString())
		&& !checkIsConn("B9SRX", resultParams.getGnssCode().toString()))
		{
			return;
		}

		//查询上级平台参数
		SupParams supParamsResult = supParamsService.findByPlatfromId(resultParams.getGnssCode());
		if(supParamsResult == null){
			return;
		}
		if(checkRedirect(msg, resultParams,ownerId)){
			if(isReissue(msg)){
				msgHandlerService.send0x1203(supParamsResult.getGnssCode().toString(), msg);
			}
			else {
				msgHandlerService.send0x1202(supParamsResult.getGnssCode().toString(), msg);
			}
		} else{
			return;
		}
	}

	public void handleJianQuanMsg(IMsg msg){
	    // A missing result makes this unboxing cast throw; any non-zero result is a failed
	    // authentication and is not forwarded.
	    int result = (int)msg.get(BB808_RESULT);
	    if(result != 0){
	        LOG.warn("ExgLocService.handleJianQuanMsg, jianQuan failed, msg = {}", msg);
	        return;
        }
        // The device code is the type and id joined with no separator, the same form checkRedirect
        // builds for binding matches.
        String deviceCode = msg.getSourceDeviceType() + msg.getSourceDeviceId();
        RedirectBind resultBind = redirectBindService.findByDeviceCode(deviceCode);
        if(resultBind == null){
            return;
        }
		msgHandlerService.send0x1201(resultBind.getGnssCode(), msg);
    }

	/**
	 * 判断是否是补发消息（gps时间距今超过5分钟）
	 */
	private boolean isReissue(IMsg msg){
		// gpsTime is compared with the local clock in milliseconds; a missing value throws on the
		// subtraction.
		Long gpsTime = (Long)msg.get("gpsTime");
		Long nowTime = System.currentTimeMillis();
		Long ping = nowTime - gpsTime;
		// Example: a fix 400000 ms old is over the 300000 ms (five minute) limit and goes as a
		// reissue, while one 299000 ms old goes as real time.
		if(ping > 300000){
			LOG.info("ReceiveKafService, ping is {}, reissue msg = {}", ping, msg);
			return true;
		}
		return false;
	}

	/**
	 * 检查是否需要重定向到上级平台
	 * @param msg
	 * @param resultParams
	 * @param ownerId
	 * @return
	 */
	private boolean checkRedirect(DeviceMsg msg, RedirectParams resultParams,String ownerId){
		// Enable-all on the owner's parameters forwards every device without looking at bindings.
		if(resultParams.getEnableAllDevice()){
			return true;
		}

		List<RedirectBind> redirectBindList = redirectBindService.findByOwnerId(ownerId);
		// An owner with no bindings forwards nothing unless enable-all is set.
		if(redirectBindList.size() <= 0){
			return false;
		}

		// Only device ID and owner ID are set on the probe, so the match depends on how
		// RedirectBind.equals compares. The device ID is the device code (type followed by id),
		// as findByDeviceCode looks it up.
		RedirectBind resultBind = new RedirectBind();
		resultBind.setDeviceId(msg.getSourceDeviceType() + msg.getSourceDeviceId());
		resultBind.setOwnerId(ownerId);
		if(redirectBindList.contains(resultBind)){
			return true;
		}

		return false;
	}


	@Override
	protected void config(HandlerConfig config) {
		config.setPoolName("gps async pool");
		config.setPoolSize(6);
		config.setQueueSize(10000);
	}
	@Override
	protected void handle(GpsDeviceMsg gpsDeviceMsg) {
		handleGpsMsg(gpsDeviceMsg);
	}
}

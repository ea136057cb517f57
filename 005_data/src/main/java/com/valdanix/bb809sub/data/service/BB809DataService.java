/*
 * Entry point for JSON messages taken from Kafka: handleMessage unwraps a CacheMsgWrap and routes
 * its IMsg by type and message code. Connection messages go to ConnectService. Codes 9001, 1002
 * and 1004 set, check or clear the per-source connection status and verify code held by
 * ConnectStatusService. Any other code is handled only while that status marks the source valid:
 * it is first offered to CmdService, and when that returns false, the vehicle-based codes resolve
 * a device id through the central cache and are sent on through MsgHandlerService.
 */
package com.valdanix.bb809sub.data.service;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809sub.data.config.ConnectStatusService;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.DeviceConnectionMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.util.redis.ICentralCacheService;

import java.nio.charset.Charset;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BB809消息处理入口
 */
@Service
public class BB809DataService {
    private static Logger LOG = LoggerFactory.getLogger(BB809DataService.class);
    @Autowired
    private CmdService cmdService;
    @Autowired
    private ConnectService connectService;
    @Autowired
    private ConnectStatusService statusService;
    @Autowired
    private MsgHandlerService msgHandlerService;
    @Autowired
    private ICentralCacheService ccs;


    /**
     * Malformed JSON makes fastjson throw out of this method; a null wrap or a missing message is
     * only logged.
     */
    protected void handleMessage(String topic, String jsonMsg) {
        LOG.info("received published msg.  topic:{}\n{}", topic, jsonMsg);
        CacheMsgWrap wrap = JSON.parseObject(jsonMsg, CacheMsgWrap.class);
        if (wrap == null) {
            LOG.error("received msg is not CacheMsgWrap type");
            return;
        }
        IMsg msg = wrap.getMsg();
        if (msg == null) {
            LOG.error("received DeviceMessage is null");
            return;
        }
        onReceivedPublishedMsg(msg);
    }

    //根据消息类型处理
    private void onReceivedPublishedMsg(IMsg msg) {
        // DeviceConnectionMsg is checked before the code switch, so connection messages never
        // reach it.
        if (msg instanceof DeviceConnectionMsg) {
            connectService.executeDeviceConnectMsg(msg);
        } else {
            String msgCode = msg.getMsgCode();
            // A null message code makes this string switch throw NullPointerException.
            switch (msgCode) {
                case "9001":
                    // The status for this source is stored under the fixed type B9SRX, not the
                    // message's own source type.
                    handleMsg0x9001(msg,"B9SRX",msg.getSourceDeviceId());
                    break;
                case "1002":
                    // Only a result of 0 records the source as valid, and either way nothing else
                    // runs for this message.
                    if (!handleMsg0x1002(msg))
                        return;
                    break;
                case "1004":
                    // Clears the stored status, so later messages from this source are dropped by
                    // the default branch until 1002 or 9001 validates it again.
                    handleMsg0x1004(msg.getSourceDeviceType(),msg.getSourceDeviceId());
                    break;
                default:
                    // Every other code is processed only when the stored status for the source is
                    // 2, the value handleMsg0x1002 and handleMsg0x9001 store after a successful check.
                    ConnStation connStation = statusService.get(msg.getSourceDeviceType(),msg.getSourceDeviceId());
                    if (connStation != null && connStation.getConnectStatus() == ConnStation.VALID_TRUE) {
                        // When CmdService returns true, the per-code handlers below are skipped.
                        if (cmdService.executeCmdMsg(msg))
                            return;
                        // Codes without a case here are silently ignored after passing the status
                        // check and CmdService.
                        switch (msgCode) {
                            case "9501":
                                handleMsg0x9501(msg);
                                break;
                            case "9503":
                                handleMsg0x9503(msg);
                                break;
                            case "9502":
                                handleMsg0x9502(msg);
                                break;
                            case "920A":
                                handleMsg0x920A(msg);
                                break;
                            case "9504":
                                handleMsg0x9504(msg);
                                break;
                            case "9205":
                                handleMsg0x9205(msg);
                                break;
                            case "9206":
                                handleMsg0x9206(msg);
                                break;
                        }
                        return;
                    }else{
                        LOG.error("Bb809DataService, connect is error, drop msg = {}", msg);
                        return;
                    }
            }
        }
    }

    //处理具体下发消息

    private void handleMsg0x9206(IMsg msg) {
        // The source device id serves as the key passed to MsgHandlerService; 9205 and 920A follow
        // the same pattern.
        String key = msg.getSourceDeviceId();
        msgHandlerService.send0x1206(msg,key);
    }

    private void handleMsg0x9205(IMsg msg) {
        String key = msg.getSourceDeviceId();
        msgHandlerService.send0x1205(msg,key);
    }


    private void handleMsg0x920A(IMsg msg) {
        String key = msg.getSourceDeviceId();
        msgHandlerService.send0x120A(msg,key);
    }

    private void handleMsg0x9501(IMsg msg) {
        // A fixed mode of 1 is passed with the monitor phone number to the 0x8400 sender.
        int mode = 1;
        String phoneNum = (String) msg.get("monitorTel");
        String vehicleNo = (String) msg.get("vehicleNumber");
        // The hex string of the vehicle number's UTF-8 bytes is the field looked up under
        // JcssDeviceService.ccsKey, and the 9502, 9503 and 9504 handlers use the same lookup. A
        // missing vehicleNumber throws NullPointerException here.
        Map<String,Object> jcssMap= ccs.getMapField(JcssDeviceService.ccsKey,
                ByteUtil.bytesToHexString(vehicleNo.getBytes(Charset.forName("utf-8"))),Map.class);
        if(jcssMap == null){
            LOG.info("handleMsg0x9501, can not find jcssMap by vehicleNo = {}", vehicleNo);
            return;
        }
        String deviceCode = (String) jcssMap.get("deviceCode");
        // Drops the first five characters of deviceCode, so a code "ABCDE0012" gives device id
        // "0012". A code shorter than five characters throws StringIndexOutOfBoundsException.
        String deviceId = deviceCode.substring(5);

        msgHandlerService.sendMsg0x8400(deviceId,mode,phoneNum);
    }

    private void handleMsg0x9503(IMsg msg) {
        // Casting to Integer means a missing field throws NullPointerException and a value of
        // another type throws ClassCastException.
        int runningNo = (Integer) msg.get("msgSequence");
        String content = (String) msg.get("msgContent");
        int flag = (Integer) msg.get("msgPriority");
        String vehicleNo = (String) msg.get("vehicleNumber");
        Map<String,Object> jcssMap= ccs.getMapField(JcssDeviceService.ccsKey,
                ByteUtil.bytesToHexString(vehicleNo.getBytes(Charset.forName("utf-8"))),Map.class);
        if(jcssMap == null){
            LOG.info("handleMsg0x9503, can not find jcssMap by vehicleNo = {}", vehicleNo);
            return;
        }
        String deviceCode = (String) jcssMap.get("deviceCode");
        String deviceId = deviceCode.substring(5);

        msgHandlerService.sendMsg0x8300(deviceId,runningNo,flag,content);
    }

    private void handleMsg0x9504(IMsg msg) {
        String vehicleNo = (String) msg.get("vehicleNumber");
        // The times are cast to Long, so they must arrive as Long values or this throws
        // ClassCastException.
        Long startTime = (Long) msg.get("startTime");
        Long endTime = (Long) msg.get("endTime");
        Map<String,Object> jcssMap= ccs.getMapField(JcssDeviceService.ccsKey,
                ByteUtil.bytesToHexString(vehicleNo.getBytes(Charset.forName("utf-8"))),Map.class);
        if(jcssMap == null){
            LOG.info("handleMsg0x9503, can not find jcssMap by vehicleNo = {}", vehicleNo);
            return;
        }
        String deviceCode = (String) jcssMap.get("deviceCode");
        String deviceId = deviceCode.substring(5);
        msgHandlerService.sendMsg0x8700(deviceId,startTime,endTime);
    }

    private void handleMsg0x9502(IMsg msg) {
        String vehicleNo = (String) msg.get("vehicleNumber");
        Map<String,Object> jcssMap= ccs.getMapField(JcssDeviceService.ccsKey,
                ByteUtil.bytesToHexString(vehicleNo.getBytes(Charset.forName("utf-8"))),Map.class);
        if(jcssMap == null){
            LOG.info("handleMsg0x9502, can not find jcssMap by vehicleNo = {}", vehicleNo);
            return;
        }
        String deviceCode = (String) jcssMap.get("deviceCode");
        String deviceId = deviceCode.substring(5);
        // The whole message is forwarded together with the resolved device id.
        msgHandlerService.sendMsg0x8801(deviceId,msg);
    }

    private void handleMsg0x1004(String type, String key) {
        statusService.remove(type, key);
    }

    private void handleMsg0x9001(IMsg msg,String type,String key) {
        // Reading through Number accepts any numeric type the parser produced for verifyCode.
        long receivedCode = ((Number)msg.get("verifyCode")).longValue();
        // Reads the code that handleMsg0x1002 stored under this source id, so the check can only
        // pass after a successful 1002 for the same source.
        Long verifyCode =  statusService.getVerifyCode("Bb809sub.verifyCode."+msg.getSourceDeviceId());
        LOG.info("Bb809subService.handleMsg0x9001, get redis = {}",verifyCode);
        int rspResult;
        // The result is 3 when no code is stored, 0 on a match and 1 on a mismatch; for example,
        // with 12345 stored, receiving 12345 gives 0 and receiving 999 gives 1.
        if (verifyCode == null){
            rspResult = 3;
        }else {
            if (verifyCode.equals(receivedCode))
                rspResult = 0;
            else
                rspResult = 1;
        }
        // A matching code verifies the slave link, so its following messages are processed.
        if (rspResult == 0)
            statusService.putOrRefresh(type, key, ConnStation.VALID_TRUE);

        // The 9002 reply is sent for every outcome, including 1 and 3.
        msgHandlerService.send0x9002Msg(type,key,rspResult);
    }

    private boolean handleMsg0x1003(IMsg msg) {
        return true;
    }

    private boolean handleMsg0x1002(IMsg msg) {
        // A missing result field throws NullPointerException on unboxing.
        int result = (Integer) msg.get("result");
        if (result == 0) {
            //校验成功，刷新连接状态，刷新缓存
            statusService.putOrRefresh(msg.getSourceDeviceType(),msg.getSourceDeviceId(), ConnStation.VALID_TRUE);
            // Stores the verify code that handleMsg0x9001 later compares against, keyed by the
            // source device id.
            statusService.putVerifyCode("Bb809sub.verifyCode."+msg.getSourceDeviceId(),((Number) msg.get("verifyCode")).longValue());
            LOG.info("Bb809subService.handleMsg0x1002 valid result ok,result = {}, cache = {}, ccs = {}",result, statusService.getParamCache(), statusService.getVerifyCode("Bb809sub.verifyCode."+msg.getSourceDeviceId()));
            return true;
        }
        return false;
    }
}

/*
 * Accepts a POST that sends a command to a sub-device. It reads key, msgCode and an optional
 * paramMap from the JSON body and adds the key as a Long under msgGnsscenterid. It then passes
 * everything to CmdService, with the device type derived from msgCode by
 * CommonUtils.getSubDeviceType.
 */
package com.valdanix.bb809sub.data.controller;

import com.google.common.collect.Maps;
import com.valdanix.bb809.common.util.CommonUtils;
import com.valdanix.bb809sub.data.service.CmdService;
import com.valdanix.dto.Result;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 下发用户指令
 *
 */
@RestController
@RequestMapping("device/data/bb809sub/exg")
public class ExgMsgController {

    private static Logger LOG = LoggerFactory.getLogger(ExgMsgController.class);

    @Autowired
    private CmdService cmdService;

    @RequestMapping(value = "/send", method = RequestMethod.POST)
    public Result<?> send(@RequestBody Map<String, Object> params) {
        String key = (String) params.get("key"); // gnss 中心id
        String msgCode = (String) params.get("msgCode");
        Map<String, Object> paramMap = (Map<String, Object>) params.get("paramMap");
        // A missing paramMap is replaced by an empty map so the center id can still be added.
        if (paramMap == null) {
            paramMap = Maps.newHashMap();
        }
        try {
            // Long.valueOf throws NumberFormatException for a null or non-numeric key, and the
            // catch turns that into a failure Result with e.toString().
            paramMap.put("msgGnsscenterid", Long.valueOf(key));
            cmdService.sendMsg(CommonUtils.getSubDeviceType(msgCode), key, msgCode, paramMap);
        } catch (Exception e) {
            String errMsg = e.toString();
            LOG.error(errMsg);
            return Result.newFaild(errMsg);
        }
        return Result.newSuccess();
    }
}

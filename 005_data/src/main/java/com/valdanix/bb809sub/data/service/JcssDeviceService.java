/*
 * Loads a device list from the configured JCSS URL and stores each entry in the central cache
 * under one hash key. Each entry is indexed twice: by deviceCode and by the hex form of its
 * carCode's UTF-8 bytes. refreshCache loads the list and then makes both writes; init runs it once
 * at startup only when the JCSS status flag is on, and logs any failure. getAllList reads the set
 * named device_cache and copies its maps into a new list.
 */
package com.valdanix.bb809sub.data.service;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.valdanix.bb809sub.data.config.Bb809subConfig;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.device.util.rest.RestTemplateUtils;
import com.valdanix.util.redis.ICentralCacheService;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class JcssDeviceService {
    private static final Logger LOGGER = LoggerFactory.getLogger(JcssDeviceService.class);
    /**
     * Both indexes share this one hash, so deviceCode fields and hex-encoded carCodes use the same
     * field space, and for an equal field the later write wins.
     */
    public static final String ccsKey = "BB809sub:data:jcss:";

    @Autowired
    private Bb809subConfig bb809Config;
    @Autowired
    private ICentralCacheService ccs;

    @PostConstruct
    public void init() {
        try {
            if(bb809Config.getJcssStatus()) {
                // Failures are logged instead of thrown, so the bean still finishes construction
                // when loading fails.
                this.refreshCache();
            }
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }
    }

    public void refreshCache() {
        // This method only adds or overwrites fields and never deletes any.
        List<Map<String, Object>> cache = load();
        cache(cache);
        cacheByVehicleNo(cache);
    }

    private List<Map<String, Object>> load() {
        String uri = this.bb809Config.getJcssUrl();
        JSONObject jsonObject = RestTemplateUtils.get(uri);
        // Expects the response JSON to hold the device list under data, with each element a map.
        return (List<Map<String, Object>>) jsonObject.get("data");
    }

    private void cache(List<Map<String, Object>> allDeviceList) {
        for(Map<String, Object> map : allDeviceList) {
            String deviceCode = (String) map.get("deviceCode");
            // An entry without a deviceCode is skipped in this index but may still be stored by
            // carCode.
            if(deviceCode == null) {
                continue;
            }
            ccs.putMapValue(ccsKey, deviceCode, map);
        }
    }

    private void cacheByVehicleNo(List<Map<String, Object>> allDeviceList) {
        for(Map<String, Object> map : allDeviceList) {
            String carCode = (String) map.get("carCode");
            if(carCode == null) {
                continue;
            }
            // Hex-encoding the UTF-8 bytes turns any carCode, including non-ASCII text, into an
            // ASCII field name of two hex digits per byte. Example: "A1" is two bytes and becomes
            // four hex digits.
            ccs.putMapValue(ccsKey, ByteUtil.bytesToHexString(carCode.getBytes(Charset.forName("utf-8"))), map);
        }
    }

    public List<Map<String, Object>> getAllList() {
        List<Map<String, Object>> list = Lists.newArrayList();
        // The raw maps are copied into a new list, so changing the returned list does not alter
        // the set the cache returned.
        Set<Map> set = ccs.getObjectsFromSet("device_cache", Map.class);
        for(Map map : set) {
            list.add(map);
        }
        return list;
    }

}

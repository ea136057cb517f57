package com.valdanix.device.util.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.springframework.web.client.RestTemplate;

/**
 * Replaces the maker's REST helper: GET of a JSON object.
 */
public class RestTemplateUtils {
    private static final RestTemplate REST_TEMPLATE = new RestTemplate();

    public static JSONObject get(String uri) {
        return JSON.parseObject(REST_TEMPLATE.getForObject(uri, String.class));
    }
}

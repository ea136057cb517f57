/*
 * Exposes an HTTP POST endpoint that takes a JSON list of remote addresses, hands it to the
 * injected INettyClient and returns that client's Result unchanged.
 */
package com.valdanix.bb809sub.das.controller;

import com.valdanix.bb809sub.data.service.INettyClient;
import com.valdanix.dto.Result;
import com.valdanix.ncs.dto.SupAddress;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 北斗809 TX服务终端管理
 */
@RestController
@RequestMapping("device/bb809/sub/tx")
public class BB809SubTxNettyClientController {

    @Autowired
    private INettyClient client;

    /**
     * The full path is POST device/bb809/sub/tx/connect, and the body must deserialize to a list
     * of SupAddress.
     */
    @PostMapping("connect")
    public Result<?> connect(@RequestBody List<SupAddress> addressList){
        return client.connect(addressList);
    }
}

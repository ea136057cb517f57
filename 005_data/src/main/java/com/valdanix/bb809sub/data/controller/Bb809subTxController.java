/*
 * Exposes HTTP endpoints under device/data/bb809subtx for opening and closing connections to the
 * supervision platform and for saving supervision parameters, redirect parameters and redirect
 * bindings. Each handler delegates to one or two services. Any exception becomes a failure Result
 * carrying the exception message; otherwise the handler returns success.
 */
package com.valdanix.bb809sub.data.controller;

import com.valdanix.bb809sub.data.dto.RedirectBindDto;
import com.valdanix.bb809sub.data.dto.RediretParamsDto;
import com.valdanix.bb809sub.data.dto.SupParamsDto;
import com.valdanix.bb809sub.data.service.BB809SubTxService;
import com.valdanix.bb809sub.data.service.RedirectBindService;
import com.valdanix.bb809sub.data.service.RedirectParamsService;
import com.valdanix.bb809sub.data.service.SupParamsService;
import com.valdanix.dto.Result;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 监管平台接入主动下发数据接口
 *
 */
@RestController
@RequestMapping("device/data/bb809subtx")
public class Bb809subTxController {

    private static Logger LOG = LoggerFactory.getLogger(Bb809subTxController.class);

    @Autowired
    private BB809SubTxService dasService;
    @Autowired
    private SupParamsService supParamsService;
    @Autowired
    private RedirectParamsService redirectParamsService;
    @Autowired
    private RedirectBindService redirectBindService;

    @ResponseBody
    @RequestMapping(value = "/sup/connect", method = {RequestMethod.GET, RequestMethod.POST})
    public Result<?> connect(Long gnssCode) {
        try {
            // The switch is set to open before connecting, so the stored switch stays open even if
            // dasService.connect then throws.
            supParamsService.updateSwitchStatus(gnssCode, BB809SubTxService.SWITCH_OPEN);
            dasService.connect(gnssCode);
        } catch (Exception e) {
            LOG.error("Bb809subTxController.connect error:", e);
            // Only the message is returned to the client, and it may be null for exceptions
            // created without one. The stack trace goes to the log.
            return Result.newFaild(e.getMessage());
        }
        return Result.newSuccess();
    }

    @ResponseBody
    @RequestMapping(value = "/sup/disconnect", method = {RequestMethod.GET, RequestMethod.POST})
    public Result<?> disconnect(Long gnssCode) {
        try {
            // Unlike connect, this handler does not change the stored switch status; it only calls
            // disConnect.
            dasService.disConnect(gnssCode);
        } catch (Exception e) {
            LOG.error("Bb809subTxController.disconnect error:", e);
            return Result.newFaild(e.getMessage());
        }
        return Result.newSuccess();
    }

    @ResponseBody
    @RequestMapping(value = "/sup/addSupParams", method = RequestMethod.POST)
    public Result<?> addSupParams(@RequestBody SupParamsDto paramsDto) {
        try {
            supParamsService.saveOrUpdate(paramsDto);
        } catch (Exception e) {
            LOG.error("Bb809subTxController.addSupParams error:", e);
            return Result.newFaild(e.getMessage());
        }
        return Result.newSuccess();
    }

    @ResponseBody
    @RequestMapping(value = "/redirect/addRedirectParams", method = RequestMethod.POST)
    public Result<?> addRedirectParams(@RequestBody RediretParamsDto rediretParamsDto) {
        try {
            redirectParamsService.saveOrUpdate(rediretParamsDto);
        } catch (Exception e) {
            LOG.error("Bb809subTxController.addRedirectParams error:", e);
            return Result.newFaild(e.getMessage());
        }
        return Result.newSuccess();
    }

    @ResponseBody
    @RequestMapping(value = "/redirect/addRedirectBind", method = RequestMethod.POST)
    public Result<?> addRedirectBind(@RequestBody RedirectBindDto redirectBindDto) {
        try {
            redirectBindService.saveOrUpdate(redirectBindDto);
        } catch (Exception e) {
            LOG.error("Bb809subTxController.addRedirectBind error:", e);
            return Result.newFaild(e.getMessage());
        }
        return Result.newSuccess();
    }
}

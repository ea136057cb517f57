/*
 * Spring lifecycle bean that opens client connections to the platform servers stored as SupParams
 * rows, and lets callers connect, disconnect or check one server by gnssCode. At startup it
 * gathers each row whose switch status is open, turns it into a SupAddress of gnssCode, ip and
 * port, and passes the list to INettyClient. The switch status in the database is the shared
 * state: disConnect writes it closed, and afterwards connect and checkSwitchStatus refuse that
 * server.
 */
package com.valdanix.bb809sub.data.service;

import com.google.common.collect.Lists;
import com.valdanix.bb809sub.data.enums.SmartLifecyclePhaseEnum;
import com.valdanix.bb809sub.data.model.SupParams;
import com.valdanix.ncs.dto.SupAddress;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.SmartLifecycle;
import org.springframework.stereotype.Service;

@Service
public class BB809SubTxService implements SmartLifecycle {
    private static final Logger LOGGER = LoggerFactory.getLogger(BB809SubTxService.class);
    //连接状态,0-连接，1-断开（关闭状态）
    public static final int SWITCH_OPEN = 0;
    public static final int SWITCH_CLOSE = 1;

    @Autowired
    private INettyClient iNettyClient;
    @Autowired
    private SupParamsService supParamsService;
    @Autowired
    private MsgHandlerService msgHandlerService;


    /**
     * Set to true only after connectAll returns without throwing, so a failed startup leaves
     * isRunning false.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    @Override
    public boolean isAutoStartup() {
        return true;
    }

    @Override
    public void stop(Runnable callback) {
        callback.run();
    }

    @Override
    public void start() {
        try {
            connectAll();
            running.set(true);
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }
    }

    @Override
    public void stop() {
        running.set(false);
    }

    @Override
    public boolean isRunning() {
        return running.get();
    }

    @Override
    public int getPhase() {
        // Phase 0 comes from the enum ordinal; Spring starts lower phases first and stops them
        // last.
        return SmartLifecyclePhaseEnum.BB809SubTxService.ordinal();
    }

    //连接数据库中所有开关打开的服务器
    private void connectAll(){
        // Only rows with status SWITCH_OPEN are fetched, and a null or empty result returns before
        // INettyClient is called.
        List<SupParams> supParamsList = supParamsService.findAllBySwitchStatus(SWITCH_OPEN);
        if (supParamsList == null || supParamsList.size()  <= 0){
            return;
        }
        List<SupAddress> supAddressList = connectSupParams2SupAddress(supParamsList);
        iNettyClient.connect(supAddressList);
    }

    //连接一个服务器
    public void connect(Long gnssCode){
        SupParams supParams = supParamsService.findByPlatfromId(gnssCode);
        if (supParams == null){
            return;
        }
        // No filtering is needed below, because this single row has already been checked against
        // SWITCH_CLOSE.
        if (supParams.getSwitch_status() == SWITCH_CLOSE)
            return;
        List<SupParams> supParamsList = Lists.newArrayList();
        supParamsList.add(supParams);
        List<SupAddress> supAddressList = supParams2SupAddress(supParamsList);
        iNettyClient.connect(supAddressList);
    }

    //断开连接(需改变数据库中的状态)
    public void disConnect(Long gnssCode){
        SupParams supParams = supParamsService.findByPlatfromId(gnssCode);
        if (supParams == null){
            return;
        }
        if(supParams.getSwitch_status() == SWITCH_CLOSE)
            return;
        // The closed status is written before the 1003 message goes out; a missing or already
        // closed row sends nothing.
        supParamsService.updateSwitchStatus(gnssCode,SWITCH_CLOSE);
        msgHandlerService.send0x1003Msg(gnssCode,"1003");
    }

    public boolean checkSwitchStatus(Long gnssCode){
        SupParams supParams = supParamsService.findByPlatfromId(gnssCode);
        if (supParams == null){
            return false;
        }
        // Any status other than SWITCH_CLOSE counts as open here.
        if(supParams.getSwitch_status() == SWITCH_CLOSE)
            return false;
        return true;
    }

    private List<SupAddress> supParams2SupAddress(List<SupParams> supParamsList){
        List<SupAddress> supAddressList = Lists.newArrayList();
        for (SupParams supParams:supParamsList
             ) {
            SupAddress supAddress = new SupAddress();
            supAddress.setGnssCode(supParams.getGnssCode());
            supAddress.setIp(supParams.getIp());
            supAddress.setPort(supParams.getPort());
            supAddressList.add(supAddress);
        }
        return supAddressList;
    }

    //连接所有，不连接状态为关闭的
    private List<SupAddress> connectSupParams2SupAddress(List<SupParams> supParamsList){
        List<SupAddress> supAddressList = Lists.newArrayList();
        for (SupParams supParams:supParamsList
        ) {
            // Closed rows are skipped here, and if every row is skipped, INettyClient.connect
            // receives an empty list.
            if (supParams.getSwitch_status() == SWITCH_CLOSE)
                continue;
            SupAddress supAddress = new SupAddress();
            supAddress.setGnssCode(supParams.getGnssCode());
            supAddress.setIp(supParams.getIp());
            supAddress.setPort(supParams.getPort());
            supAddressList.add(supAddress);
        }
        return supAddressList;
    }
}

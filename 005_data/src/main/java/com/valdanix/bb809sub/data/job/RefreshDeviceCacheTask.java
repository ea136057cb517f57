/*
 * Calls JcssDeviceService.refreshCache every 30 minutes. Any exception is logged and not rethrown,
 * so the next run still fires.
 */
package com.valdanix.bb809sub.data.job;

import com.valdanix.bb809sub.data.service.JcssDeviceService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class RefreshDeviceCacheTask {
    private final static Logger LOGGER = LoggerFactory.getLogger(RefreshDeviceCacheTask.class);

    @Autowired
    private JcssDeviceService jcssDeviceSerivice;

    /**
     * Spring cron with seconds first: it fires at second 0 of minutes 0 and 30 of every hour.
     */
    @Scheduled(cron="0 0/30 * * * ?")
    public void execute(){
        LOGGER.info("execute");
        try{
            jcssDeviceSerivice.refreshCache();
        }catch (Exception e){
            LOGGER.error(e.toString(), e);
        }
    }
}

/*
 * Consumes GPS device records from Kafka and forwards the ones that the redirect settings allow to
 * the message handler. init must run first: it builds the single shared consumer from the
 * configured broker list and starts it, and subscribe then registers that consumer on one topic
 * per redirect setting of a platform. For each record, MsgListener looks up the owner's redirect
 * params and the matching platform params, and checks the device binding. When the check passes it
 * sends 0x1203 for data older than five minutes, followed by 0x1202. dispose stops the consumer
 * when the bean is destroyed.
 */
package com.valdanix.bb809sub.data.service;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.valdanix.bb809.common.kafka.msg.GpsDeviceMsg;
import com.valdanix.bb809sub.data.config.KafkaConfig;
import com.valdanix.bb809sub.data.dao.IBb809subRepository;
import com.valdanix.bb809sub.data.dto.VehicleCodeData;
import com.valdanix.bb809sub.data.model.RedirectBind;
import com.valdanix.bb809sub.data.model.RedirectParams;
import com.valdanix.bb809sub.data.model.SupParams;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.util.kafka.IConsumer;
import com.valdanix.util.kafka.consumer.IConsumerConfig;
import com.valdanix.util.kafka.consumer.SimpleConsumer;
import com.valdanix.util.kafka.consumer.SimpleConsumerConfig;
import com.valdanix.util.kafka.msg.IKafkaMsgListener;
import com.valdanix.util.kafka.msg.KafkaMsg;

import java.util.List;

import javax.annotation.PreDestroy;

import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class ReceiveKafService {
    private static final Logger logger = LoggerFactory.getLogger(ReceiveKafService.class);

    @Autowired
    private KafkaConfig kafkaConfig;

    @Autowired
    private IBb809subRepository bb809subRepository;

    @Autowired
    private RedirectParamsService paramsService;

    @Autowired
    private SupParamsService supParamsService;

    @Autowired
    private RedirectBindService redirectBindService;

    @Autowired
    private RedirectParamsService redirectParamsService;

    @Autowired
    private MsgHandlerService msgHandlerService;

    private IConsumer consumer;

    /**
     * Replaced as a whole list by each QueryThread run with the rows of one fixed tenant.
     */
    List<VehicleCodeData> vehicleCodeDataList;

    private static String topicFor = "VEHICLE_GPS_";

    /**
     * Fixed group and client ids used by init and printed by the listener that subscribe creates.
     */
    private String  groupId = "test1";
    private String clientId = "MPS";

    public void init() {
        IConsumerConfig config = new SimpleConsumerConfig(kafkaConfig.getBrokerList(), clientId, groupId);
        consumer = new SimpleConsumer(config);
        // A start failure is only logged, and consumer stays assigned, so a later subscribe still
        // calls into it.
        try {
            consumer.start();
        } catch (Exception e) {
            logger.error("ReceiveKafService start failed: {}", e.getMessage());
        }
    }

    /**
     * 监听kafka服务
     */
    public void subscribe(Long gnssCode) {
        List<RedirectParams> redirectParamsList = redirectParamsService.findAllByPlatformId(gnssCode);
        // The params service returns null for both no rows and an empty list, so one null check
        // covers both cases and nothing is subscribed.
        if (redirectParamsList == null) {
            return;
        }
        List<String> topics = Lists.newArrayList();
        for (RedirectParams params : redirectParamsList) {
            // The topic name is the stored topic prefix joined to the owner id, e.g. prefix "T_"
            // and owner "42" give "T_42".
            topics.add(params.getTopic() + params.getOwnerId());
        }
        // Records go through MsgListener.onProcessAndConfirm; this subclass only overrides
        // onShowMsg to print the group and client ids.
        consumer.subscribe(topics, new MsgListener() {
            @Override
            protected void onShowMsg(KafkaMsg msg) {
                System.out.println(String.format("group:%s\tclientId:%s", groupId, clientId));
            }
        });
    }

    @PreDestroy
    public void dispose() {
        // The null check covers dispose running when init was never called.
        if (consumer != null) {
            try {
                consumer.stop();
            } catch (Exception e) {
                logger.error("consumer can't be stop:{}", e.getMessage());
            }
        }
    }

    /**
     * Builds and starts one consumer per config, in list order. If a start throws, the loop stops
     * and the exception propagates, so consumers started before it are not returned.
     */
    private List<IConsumer> KafStart(List<IConsumerConfig> consumerConfigList) throws Exception {
        List<IConsumer> consumerList = Lists.newArrayList();
        for (IConsumerConfig consumerConfig : consumerConfigList) {
            IConsumer consumer = new SimpleConsumer(consumerConfig);
            consumer.start();
            consumerList.add(consumer);
        }
        return consumerList;
    }

    private boolean checkRedirect(DeviceMsg msg, RedirectParams resultParams, SupParams supParamsResult, String ownerId) {
        // When the owner's params enable all devices, every device passes without any binding
        // lookup.
        if (resultParams.getEnableAllDevice()) {
            return true;
        }
        //校验绑定设备信息是否与当前设备一致
        List<RedirectBind> redirectBindList = redirectBindService.findByOwnerId(ownerId);
        // An owner with no bindings rejects every device.
        if (redirectBindList.size() <= 0) {
            return false;
        }
        // The match is decided by RedirectBind's equals against a probe that carries only the
        // device id and the owner id.
        RedirectBind resultBind = new RedirectBind();
        resultBind.setDeviceId(msg.getSourceDeviceId());
        resultBind.setOwnerId(ownerId);
        if (redirectBindList.contains(resultBind)) {
            return true;
        }
        return false;
    }

    class MsgListener implements IKafkaMsgListener {

        @Override
        public boolean onProcessAndConfirm(final ConsumerRecords<String, String> records) {
            if (records != null) {
                records.forEach(record -> {
                    String jsonResult = record.value();
                    GpsDeviceMsg msg = JSON.parseObject(jsonResult, GpsDeviceMsg.class);
                    String ownerId = msg.getOwnerId();
                    RedirectParams resultParams = paramsService.findOneByOwnerId(ownerId);
                    if (resultParams == null) {
                        return;
                    }
                    // Platform params are looked up by the gnss code stored in the redirect
                    // params, not by anything in the message.
                    SupParams supParamsResult = supParamsService.findByPlatfromId(resultParams.getGnssCode());
                    if (supParamsResult == null) {
                        return;
                    }
                    if (ReceiveKafService.this.checkRedirect(msg, resultParams, supParamsResult, ownerId)) {
                        //延迟过大的数据另行作为补发报文发送
                        if (isReissue(msg)) {
                            // A late record produces a reissue message first and then still gets
                            // the regular 0x1202 send, so it is sent twice.
                            msgHandlerService.send0x1203(supParamsResult.getGnssCode().toString(), msg);
                        }
                        msgHandlerService.send0x1202(supParamsResult.getGnssCode().toString(), msg);
                    }
                    // Only records that passed both lookups reach this log, whether or not they
                    // were forwarded.
                    logger.info("receive kafka msg:{}", KafkaMsg.recordToMsg(record));
                });
            }
            return true;
        }

        @Override
        public void onFaild(Throwable throwable) {
            System.out.println(throwable);
        }

        protected void onShowMsg(KafkaMsg msg) {
            System.out.println(msg);
        }
    }

    /**
     * 判断数据是否需要重发
     */
    private boolean isReissue(IMsg msg) {
        // gpsTime must be a Long in epoch milliseconds. If it is absent, unboxing in the
        // subtraction throws a NullPointerException.
        Long gpsTime = (Long) msg.get("gpsTime");
        Long nowTime = System.currentTimeMillis();
        Long ping = nowTime - gpsTime;
        // 延迟超过5分钟
        if (ping > 10 * 60 * 1000 / 2) {
            logger.info("ReceiveKafService, ping is {}, reissue msg = {}", ping, msg);
            return true;
        }
        return false;
    }

    /**
     * Loads the vehicle code list for one fixed tenant and then sleeps 5 * 60 * 1000 = 300000 ms;
     * a new QueryThread then repeats it.
     */
    class QueryThread extends Thread {
        @Override
        public void run() {
            try {
                vehicleCodeDataList = bb809subRepository.getByTenantId("577b49b9c7de41df9704c752a2708f65");
                Thread.sleep(5 * 60 * 1000);
            } catch (InterruptedException e) {
                logger.error("queryThread interrupt:{}", e.getMessage());
            }
            finally {
                // Because this runs in finally, a new thread is started even after an interrupt or
                // a repository exception, so the refresh cycle keeps going.
                new QueryThread().start();
            }
        }
    }
}

/*
 * A Kafka consumer that Spring starts automatically as a SmartLifecycle bean. start runs the
 * receiver's init and marks the bean running. subscribe turns the colon-separated device.type
 * property into a topic set, and process hands each record's topic and value to DataService.
 * Exceptions from init and from message handling are logged and not rethrown, and stop only clears
 * the running flag.
 */
package com.valdanix.bb809sub.data.service;

import com.google.common.collect.Sets;
import com.valdanix.util.kafka.consumer.AbstractKafkaReceiver;
import com.valdanix.bb809sub.data.enums.SmartLifecyclePhaseEnum;

import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.SmartLifecycle;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/** 
 * KAFKA 数据订阅
 */
@Service
public class DataSubscriber extends AbstractKafkaReceiver implements SmartLifecycle {
    private static final Logger LOGGER = LoggerFactory.getLogger(DataSubscriber.class);
    @Autowired
    private DataService dataService;

    @Value("${device.type}")
    private String type;

    private AtomicBoolean running = new AtomicBoolean(false);

    @Override
    public boolean isAutoStartup() {
        return true;
    }
    
    @Override
    public void stop(Runnable runnable) {
        // Runs the callback at once so Spring's shutdown can proceed; the running flag is not
        // cleared on this path.
        runnable.run();
    }

    @Override
    public void start() {
        try {
            this.init();
            // The flag is set only after init succeeds, so isRunning stays false after a failed
            // start.
            this.running.set(true);
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }
    }

    @Override
    public void stop() {
        this.running.set(false);
    }

    @Override
    public boolean isRunning() {
        return this.running.get();
    }

    @Override
    public int getPhase() {
        // The phase is the enum position, so reordering SmartLifecyclePhaseEnum changes the start
        // and stop order.
        return SmartLifecyclePhaseEnum.DataSubscriber.ordinal();
    }

    @Override
    protected void subscribe(KafkaConsumer<String, String> consumer) {
        // An empty property subscribes to nothing.
        if(StringUtils.isEmpty(this.type)) {
            return;
        }
        // Example: a value such as "gps:alarm" gives the topics gps and alarm, and the set drops
        // repeated names.
        String[] types = this.type.split(":");

        Set<String> topics = Sets.newHashSet();
        for(String t : types) {
            topics.add(t);
        }
        consumer.subscribe(topics);
    }

    @Override
    public void process(ConsumerRecord<String, String> record) {
        String topic = record.topic();
        String msg = record.value();
        try {
        	this.dataService.handleMessage(topic, msg);
        } catch (Exception e) {
            LOGGER.error(e.toString(), e);
        }
    }
}

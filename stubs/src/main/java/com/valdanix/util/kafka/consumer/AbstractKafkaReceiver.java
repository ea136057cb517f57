package com.valdanix.util.kafka.consumer;

import java.time.Duration;
import java.util.Arrays;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.SmartLifecycle;

/**
 * Replaces the maker's Kafka receiver: one consumer, subscribed by the subclass, whose records are
 * handed one by one to process on a thread of its own. Starts with the context, or by init.
 */
public abstract class AbstractKafkaReceiver implements SmartLifecycle {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Value("${kafka.broker.list:}")
    private String brokers;

    private KafkaConsumer<String, String> consumer;

    private volatile boolean running;

    protected void config(ReceiverConfig config) {
    }

    protected abstract void subscribe(KafkaConsumer<String, String> consumer);

    public abstract void process(ConsumerRecord<String, String> record);

    protected void subscribeTopics(String[] topics) {
        consumer.subscribe(Arrays.asList(topics));
    }

    public synchronized void init() {
        if (consumer != null) {
            return;
        }
        ReceiverConfig config = new ReceiverConfig();
        config.setKafkaServers(brokers);
        config.setGroupId(getClass().getSimpleName());
        config(config);
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, config.getKafkaServers());
        props.put(ConsumerConfig.GROUP_ID_CONFIG, config.getGroupId());
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
        subscribe(consumer);
        running = true;
        Thread thread = new Thread(this::poll, config.getGroupId());
        thread.setDaemon(true);
        thread.start();
    }

    private void poll() {
        while (running) {
            for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                try {
                    process(record);
                } catch (Exception e) {
                    log.error("process of " + record.topic() + " failed", e);
                }
            }
        }
        consumer.close();
    }

    @Override
    public void start() {
        init();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}

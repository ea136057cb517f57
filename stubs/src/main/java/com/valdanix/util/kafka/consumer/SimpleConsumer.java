/*
 * Polls through a real KafkaConsumer with auto-commit off, on a thread named after the client id;
 * until subscribe gives topics it waits in 500 ms steps, and it subscribes again whenever a new
 * list reference arrives.
 */
package com.valdanix.util.kafka.consumer;

import com.valdanix.util.kafka.IConsumer;
import com.valdanix.util.kafka.msg.IKafkaMsgListener;

import java.time.Duration;
import java.util.List;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;

/**
 * Replaces the maker's consumer: after start, polls the topics of the last subscribe on a thread
 * of its own and hands each batch to the listener; the batch is committed when the listener
 * confirms it.
 */
public class SimpleConsumer implements IConsumer {
    private final IConsumerConfig config;
    private volatile boolean running;
    private volatile List<String> topics;
    private volatile IKafkaMsgListener listener;

    public SimpleConsumer(IConsumerConfig config) {
        this.config = config;
    }

    @Override
    public void start() {
        Properties props = new Properties();
        props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, config.getBrokers());
        props.put(ConsumerConfig.CLIENT_ID_CONFIG, config.getClientId());
        props.put(ConsumerConfig.GROUP_ID_CONFIG, config.getGroupId());
        props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
        KafkaConsumer<String, String> consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
        running = true;
        new Thread(() -> poll(consumer), config.getClientId()).start();
    }

    private void poll(KafkaConsumer<String, String> consumer) {
        List<String> subscribed = null;
        while (running) {
            try {
                if (topics == null) {
                    Thread.sleep(500);
                    continue;
                }
                if (topics != subscribed) {
                    subscribed = topics;
                    consumer.subscribe(subscribed);
                }
                ConsumerRecords<String, String> records = consumer.poll(Duration.ofMillis(500));
                if (listener.onProcessAndConfirm(records)) {
                    consumer.commitSync();
                }
            } catch (Exception e) {
                listener.onFaild(e);
            }
        }
        consumer.close();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void subscribe(List<String> topics, IKafkaMsgListener listener) {
        this.listener = listener;
        this.topics = topics;
    }
}

/*
 * Kafka consumer for the B9STX and B9SRX device-type topics that passes each record's topic and
 * raw JSON value to BB809DataService.handleMessage. Brokers come from the kafka.broker.list
 * property and the group id is fixed, so all instances share one consumer group and Kafka splits
 * the partitions among them.
 */
package com.valdanix.bb809sub.data.service;

import com.valdanix.dms.KDmsTopics;
import com.valdanix.util.kafka.consumer.AbstractKafkaReceiver;
import com.valdanix.util.kafka.consumer.ReceiverConfig;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Kafka 数据订阅
 */
@Service
public class BB809DataSubscriber extends AbstractKafkaReceiver {
    @Autowired
    private BB809DataService bb809DataService;

    @Value("${kafka.broker.list}")
    private String brokers;

    @Override
    protected void subscribe(KafkaConsumer<String, String> consumer) {
        // Topic names come from KDmsTopics for the two device types, and records from both topics
        // go through the same handler.
        String[] topics = new String[]{KDmsTopics.getTopicByDeviceType("B9STX"),
                                       KDmsTopics.getTopicByDeviceType("B9SRX")};
        subscribeTopics(topics);
    }

    @Override
    protected void config(ReceiverConfig config) {
        config.setKafkaServers(brokers);
        config.setGroupId("BB809-sub-data-protocol");
    }


    @Override
    public void process(ConsumerRecord<String, String> record) {
        String topic = record.topic();
        String value = record.value();

        bb809DataService.handleMessage(topic, value);

    }

}

/*
 * Copies a record's topic, key and value for toString.
 */
package com.valdanix.util.kafka.msg;

import org.apache.kafka.clients.consumer.ConsumerRecord;

/**
 * Replaces the maker's record view: topic, key and value.
 */
public class KafkaMsg {
    private String topic;
    private String key;
    private String value;

    public static KafkaMsg recordToMsg(ConsumerRecord<String, String> record) {
        KafkaMsg msg = new KafkaMsg();
        msg.topic = record.topic();
        msg.key = record.key();
        msg.value = record.value();
        return msg;
    }

    @Override
    public String toString() {
        return "KafkaMsg{topic='" + topic + "', key='" + key + "', value='" + value + "'}";
    }
}

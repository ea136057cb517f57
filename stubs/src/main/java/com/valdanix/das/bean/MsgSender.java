package com.valdanix.das.bean;

import com.alibaba.fastjson.JSON;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.dms.KDmsTopics;

import java.util.Properties;

import javax.annotation.PreDestroy;

import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerConfig;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.serialization.StringSerializer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Replaces the maker's Kafka sender of a das: a message of a device goes, wrapped in a
 * CacheMsgWrap, to the topic of its source device type.
 */
@Component
public class MsgSender {
    private static final Logger LOG = LoggerFactory.getLogger(MsgSender.class);

    @Value("${kafka.broker.list}")
    private String brokers;

    private KafkaProducer<String, String> producer;

    public void sendMsg(IMsg msg) {
        send(KDmsTopics.getTopicByDeviceType(msg.getSourceDeviceType()), msg.getSourceDeviceId(),
                JSON.toJSONString(new CacheMsgWrap(msg)));
    }

    public void send(String topic, String key, String value) {
        producer().send(new ProducerRecord<>(topic, key, value));
        LOG.info("sent to {}: {}", topic, value);
    }

    private synchronized KafkaProducer<String, String> producer() {
        if (producer == null) {
            Properties props = new Properties();
            props.put(ProducerConfig.BOOTSTRAP_SERVERS_CONFIG, brokers);
            producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
        }
        return producer;
    }

    @PreDestroy
    public synchronized void close() {
        if (producer != null) {
            producer.close();
        }
    }
}

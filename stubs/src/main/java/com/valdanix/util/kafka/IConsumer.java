package com.valdanix.util.kafka;

import com.valdanix.util.kafka.msg.IKafkaMsgListener;

import java.util.List;

/**
 * Replaces the maker's Kafka consumer interface.
 */
public interface IConsumer {
    void start() throws Exception;

    void stop() throws Exception;

    void subscribe(List<String> topics, IKafkaMsgListener listener);
}

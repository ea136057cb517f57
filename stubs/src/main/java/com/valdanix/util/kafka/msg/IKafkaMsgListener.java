package com.valdanix.util.kafka.msg;

import org.apache.kafka.clients.consumer.ConsumerRecords;

/**
 * Replaces the maker's batch listener: true confirms the batch.
 */
public interface IKafkaMsgListener {
    boolean onProcessAndConfirm(ConsumerRecords<String, String> records);

    void onFaild(Throwable throwable);
}

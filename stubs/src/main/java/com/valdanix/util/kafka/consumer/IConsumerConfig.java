package com.valdanix.util.kafka.consumer;

/**
 * Replaces the maker's consumer settings interface.
 */
public interface IConsumerConfig {
    String getBrokers();

    String getClientId();

    String getGroupId();
}

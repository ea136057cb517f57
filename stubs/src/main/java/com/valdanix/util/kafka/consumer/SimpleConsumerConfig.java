/*
 * Holds the three consumer settings fixed at construction.
 */
package com.valdanix.util.kafka.consumer;

/**
 * Replaces the maker's consumer settings: brokers, client id and group id.
 */
public class SimpleConsumerConfig implements IConsumerConfig {
    private final String brokers;
    private final String clientId;
    private final String groupId;

    public SimpleConsumerConfig(String brokers, String clientId, String groupId) {
        this.brokers = brokers;
        this.clientId = clientId;
        this.groupId = groupId;
    }

    @Override
    public String getBrokers() {
        return brokers;
    }

    @Override
    public String getClientId() {
        return clientId;
    }

    @Override
    public String getGroupId() {
        return groupId;
    }
}

/*
 * Holds two settable strings: servers and group id.
 */
package com.valdanix.util.kafka.consumer;

/**
 * Replaces the maker's settings of a Kafka receiver.
 */
public class ReceiverConfig {
    private String kafkaServers;
    private String groupId;

    public String getKafkaServers() {
        return kafkaServers;
    }

    public void setKafkaServers(String kafkaServers) {
        this.kafkaServers = kafkaServers;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}

/*
 * Holds the Kafka broker list injected from kafka.broker.list. Startup fails if that property is
 * absent, because no default is given.
 */
package com.valdanix.bb809sub.data.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class KafkaConfig {

    @Value("${kafka.broker.list}")
    private String brokerList;

    public String getBrokerList() {
        return brokerList;
    }

}

/*
 * Imports the Dubbo consumer beans from dubbo-consumer.xml and injects settings from properties:
 * the ZooKeeper connect string, plus the jcss.status flag and jcss.url. Only the jcss.status flag
 * and jcss.url have getters.
 */
package com.valdanix.bb809sub.data.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@ImportResource("classpath:dubbo-consumer.xml")
@Configuration
public class Bb809subConfig {

    @Value("${zookeeper.connectString}")
    String zkConnectString;

    @Value("${jcss.status}")
    private boolean jcssStatus;

    @Value("${jcss.url}")
    private String jcssUrl;

    public boolean getJcssStatus() {
        return jcssStatus;
    }

    public String getJcssUrl() {
        return jcssUrl;
    }
}

/*
 * Boots the Spring application, scanning components under com.valdanix so beans from shared
 * packages load too, and registers it as a Eureka client.
 */
package com.valdanix.bb809sub.das;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.netflix.eureka.EnableEurekaClient;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan("com.valdanix")
@EnableEurekaClient
public class BB809SubTxServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(BB809SubTxServerApplication.class, args);
    }
}

/*
 * Loads the Dubbo provider settings from classpath file dubbo-provider.xml into Spring.
 */
package com.valdanix.bb809sub.das.core.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

@ImportResource("classpath:dubbo-provider.xml")
@Configuration
public class Bb809subDubboConfig {
}

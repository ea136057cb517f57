/*
 * Boots the Spring application, scanning components under com.valdanix, then gets the Server bean
 * from the built context and starts it.
 */
package com.valdanix.bb809sub.das;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan({ "com.valdanix" })
public class BB809SubRxServerApplication {
	public static void main(String[] args) {
		ApplicationContext ctx = SpringApplication.run(BB809SubRxServerApplication.class, args);
		// The server starts only after the context is fully built, so its injected handlers and
		// codecs are ready.
		Server server = ctx.getBean(Server.class);
		server.start();
	}
}

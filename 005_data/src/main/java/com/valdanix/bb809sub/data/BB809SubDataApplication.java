/*
 * Starts this data service as a Spring Boot application, passing this class to
 * SpringApplication.run as its primary source.
 */
package com.valdanix.bb809sub.data;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;

@VortexApplication
public class BB809SubDataApplication {

	public static void main(String[] args) {
		SpringApplication.run(BB809SubDataApplication.class, args);
	}
}

package com.valdanix.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.slf4j.LoggerFactory;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * Starts the hosts of the system on this machine: Kafka and ZooKeeper (spring-kafka-test's
 * EmbeddedKafkaBroker) and the stand-in of the JCSS device registry, which serves
 * {"data": [...]} at /jcss/devices, the list read from the JSON file named on the command line.
 * Arguments: the JSON file, then optionally the Kafka, ZooKeeper and JCSS ports.
 */
public class Hosts {

    public static void main(String[] args) throws Exception {
        int kafkaPort = args.length > 1 ? Integer.parseInt(args[1]) : 9092;
        int zkPort = args.length > 2 ? Integer.parseInt(args[2]) : 2181;
        int jcssPort = args.length > 3 ? Integer.parseInt(args[3]) : 8090;
        logLevel(Level.WARN);
        startKafka(kafkaPort, zkPort);
        startJcss(jcssPort, Paths.get(args[0]));
        System.out.printf("hosts up: kafka 127.0.0.1:%d, zookeeper 127.0.0.1:%d, jcss http://127.0.0.1:%d/jcss/devices%n",
                kafkaPort, zkPort, jcssPort);
        Thread.currentThread().join();
    }

    static void logLevel(Level level) {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(level);
    }

    public static EmbeddedKafkaBroker startKafka(int kafkaPort, int zkPort, String... topics) {
        EmbeddedKafkaBroker broker = new EmbeddedKafkaBroker(1, false, 1, topics).kafkaPorts(kafkaPort).zkPort(zkPort);
        broker.afterPropertiesSet();
        return broker;
    }

    public static HttpServer startJcss(int port, Path devices) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/jcss/devices", exchange -> {
            byte[] body = ("{\"data\":" + Files.readString(devices) + "}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}

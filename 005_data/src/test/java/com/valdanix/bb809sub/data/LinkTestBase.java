/*
 * Test base for the integration tests. It runs a Spring Boot context of the data program on a
 * random port, while hosts() brings up Kafka, ZooKeeper, the JCSS list and both das programs once
 * per JVM. Tests add platform rows and trigger connects with post, listen as a platform through
 * superior(), and feed terminal messages with terminal(). They then wait for effects with await,
 * assertStatus, eventually or a TopicWatcher. Platforms are stopped after each test; all other
 * state, database rows included, lasts for the whole JVM.
 */
package com.valdanix.bb809sub.data;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.valdanix.bb809.common.kafka.msg.GpsDeviceMsg;
import com.valdanix.bb809sub.data.config.ConnectStatusService;
import com.valdanix.bb809sub.data.dto.ConnStation;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.stubs.Hosts;
import com.valdanix.stubs.SuperiorPlatform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.common.TopicPartition;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.apache.kafka.common.serialization.StringSerializer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;

/**
 * Runs the data program against the real hosts of this machine: embedded Kafka and ZooKeeper,
 * MariaDB, the JCSS stand-in, both das programs started from their jars, and superior-platform
 * stand-ins on ports of each test's own.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT, properties = {
        "kafka.broker.list=" + LinkTestBase.KAFKA, "zookeeper.connectString=127.0.0.1:12181", "jcss.status=true",
        "jcss.url=http://127.0.0.1:18090/jcss/devices",
        "spring.datasource.url=jdbc:mariadb://127.0.0.1:3306/bb809sub_test?createDatabaseIfNotExist=true"})
public abstract class LinkTestBase {
    // Kafka address used by the context properties, the das command lines, the producer and every
    // TopicWatcher. Its port is the one hosts() starts Kafka on.
    static final String KAFKA = "127.0.0.1:19092";
    /** Dubbo registers 127.0.0.1 when it may use no other interface. */
    static final String LOOPBACK_ONLY = "dubbo.network.interface.ignored=.*";
    // Listening port handed to the 002_das program, and also the downLinkPort that addPlatform
    // stores, so the 1001 points platforms back at that program.
    static final int RX_PORT = 19809;
    static final String TERMINALS = "BB808_DATA";
    // Temporary file served as the JCSS list. jcssDevices rewrites it, and the change stays in
    // place for later test classes in the same JVM.
    static Path jcssDevices;
    // Created last in hosts(), so a non-null producer means the hosts are up.
    private static KafkaProducer<String, String> producer;

    @Autowired
    protected TestRestTemplate rest;
    @Autowired
    protected ConnectStatusService statusService;

    private final List<SuperiorPlatform> platforms = new ArrayList<>();

    @BeforeAll
    static synchronized void hosts() throws Exception {
        // @BeforeAll runs for every subclass, so this return makes the setup happen once per JVM.
        // synchronized keeps two classes from starting it at the same time.
        if (producer != null) {
            return;
        }
        try (var db = DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/", "root", "")) {
            // Starts from an empty database once per JVM. The datasource URL has
            // createDatabaseIfNotExist, so the database is created again on the next connect.
            db.createStatement().execute("drop database if exists bb809sub_test");
        }
        // Ports 19092 and 12181 match KAFKA and the zookeeper.connectString property.
        Hosts.startKafka(19092, 12181, "DMS_UP_B9STX", "DMS_UP_B9SRX", "DMS_DOWN_B9STX", "DMS_DOWN_B9SRX",
                "DMS_DOWN_BB808", TERMINALS);
        jcssDevices = Files.createTempFile("jcss", ".json");
        jcssDevices(1, 9);
        Hosts.startJcss(18090, jcssDevices);
        String common = " --kafka.broker.list=" + KAFKA + " --zookeeper.connectString=127.0.0.1:12181";
        Process rx = das("002_das", "--das.port=" + RX_PORT + common);
        Process tx = das("003_das", "--server.port=18081 --dubbo.port=20899 --eureka.client.enabled=false" + common);
        // The child processes are destroyed only when the JVM exits; no test stops them.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            rx.destroy();
            tx.destroy();
        }));
        for (String part : new String[]{"002_das", "003_das"}) {
            Path log = Paths.get("target", part + ".log");
            // Waits up to two minutes per program for its startup line in the log file that das()
            // writes output to.
            eventually(() -> assertTrue(Files.readString(log).contains("Started BB809")), 120);
        }
        Properties props = new Properties();
        props.put("bootstrap.servers", KAFKA);
        producer = new KafkaProducer<>(props, new StringSerializer(), new StringSerializer());
    }

    /**
     * The JCSS list: device BB8080139000000N with plate T00N, for N from first to last.
     */
    static void jcssDevices(int first, int last) throws Exception {
        // Example: first 1 and last 10 give ten entries. The last is deviceCode BB8080139000000010
        // with carCode T0010, because device(10) yields 13 digits where 1 to 9 yield 12.
        List<Map<String, Object>> devices = new ArrayList<>();
        for (int n = first; n <= last; n++) {
            devices.add(Map.of("deviceCode", "BB808" + device(n), "carCode", "T00" + n));
        }
        Files.writeString(jcssDevices, JSON.toJSONString(devices));
    }

    // Appends n as decimal text, so device(4) is 013900000004.
    static String device(int n) {
        return "01390000000" + n;
    }

    private static Process das(String part, String args) throws Exception {
        // Runs the same java as this JVM. The jar is looked up in the sibling module's target
        // folder, relative to the working directory.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-D" + LOOPBACK_ONLY, "-jar", Paths.get("..", part, "target", part + "-1.0.0.jar").toString()));
        // Split on single spaces, so no argument may contain a space.
        command.addAll(List.of(args.split(" ")));
        return new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(Paths.get("target", part + ".log").toFile()).start();
    }

    @AfterEach
    void stopPlatforms() {
        platforms.forEach(SuperiorPlatform::stop);
    }

    protected SuperiorPlatform superior(int port) {
        SuperiorPlatform platform = new SuperiorPlatform();
        platform.start(port);
        platforms.add(platform);
        return platform;
    }

    protected Map<?, ?> post(String path, Object body) {
        // TestRestTemplate resolves the relative path against the random port, and the JSON answer
        // comes back as a Map.
        return rest.postForObject(path, body, Map.class);
    }

    protected void addPlatform(long gnssCode, int port) {
        Map<String, Object> params = new HashMap<>(Map.of("gnssCode", gnssCode, "ip", "127.0.0.1", "port", port,
                "userId", 77, "pwd", "secret", "downLinkIp", "127.0.0.1", "downLinkPort", RX_PORT));
        assertTrue((Boolean) post("/device/data/bb809subtx/sup/addSupParams", params).get("success"));
    }

    /**
     * A platform logged in on the main link whose slave link has answered its 9001, both at status 2.
     */
    protected SuperiorPlatform login(long gnssCode, int port) {
        SuperiorPlatform platform = superior(port);
        addPlatform(gnssCode, port);
        post("/device/data/bb809subtx/sup/connect?gnssCode=" + gnssCode, null);
        await(platform, "9002");
        assertStatus("B9STX", gnssCode, 2);
        assertStatus("B9SRX", gnssCode, 2);
        return platform;
    }

    protected void assertStatus(String type, long gnssCode, int status) {
        // Retried for up to 20 s. The failure message shows the last station read, or null.
        eventually(() -> {
            ConnStation station = statusService.get(type, String.valueOf(gnssCode));
            assertTrue(station != null && station.getConnectStatus() == status, type + " " + station);
        }, 20);
    }

    /**
     * The next message of the code that the platform receives.
     */
    protected static DeviceMsg await(SuperiorPlatform platform, String msgCode) {
        long deadline = System.currentTimeMillis() + 20000;
        try {
            // Messages of any other code are taken off the queue and lost, so a test awaiting two
            // codes must await them in the order they arrive. One 20 s budget covers all polls,
            // and a timeout of zero or less makes poll return without waiting.
            for (DeviceMsg msg; (msg = platform.received.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
                if (msg.getMsgCode().equals(msgCode)) {
                    return msg;
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // fail is generic in its return type, so it can stand as the return value; it always
        // throws.
        return fail("no " + msgCode + " reached the platform");
    }

    protected static void terminal(String tag, String ownerId, int device, Map<String, Object> params) {
        GpsDeviceMsg msg = new GpsDeviceMsg();
        msg.setTag(tag);
        msg.setOwnerId(ownerId);
        msg.setMsgCode("0200");
        msg.setSourceDeviceType("BB808");
        msg.setSourceDeviceId(device(device));
        msg.setParams(new HashMap<>(params));
        // Keyed by device id, so messages of one device go to one partition and keep their order.
        producer.send(new ProducerRecord<>(TERMINALS, msg.getSourceDeviceId(), msg.toString()));
    }

    protected interface Check {
        void run() throws Exception;
    }

    protected static void eventually(Check check, int seconds) {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            try {
                check.run();
                return;
            } catch (Throwable e) {
                if (System.currentTimeMillis() > deadline) {
                    fail(e);
                }
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Reads what is put on a topic from now on.
     */
    protected static class TopicWatcher implements AutoCloseable {
        private final KafkaConsumer<String, String> consumer;

        public TopicWatcher(String topic) {
            Properties props = new Properties();
            props.put(ConsumerConfig.BOOTSTRAP_SERVERS_CONFIG, KAFKA);
            // Offsets are never committed, and with assign() no consumer group is needed.
            props.put(ConsumerConfig.ENABLE_AUTO_COMMIT_CONFIG, "false");
            consumer = new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer());
            TopicPartition partition = new TopicPartition(topic, 0);
            consumer.assign(List.of(partition));
            // seekToEnd is lazy, and position() resolves it now, so only records produced after
            // the constructor returns are read.
            consumer.seekToEnd(List.of(partition));
            consumer.position(partition);
        }

        public DeviceMsg await(Predicate<DeviceMsg> match, int seconds) {
            long deadline = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < deadline) {
                // Records that do not match are skipped for good, and only partition 0 of the
                // topic is read.
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(200))) {
                    DeviceMsg msg = JSON.parseObject(record.value(), DeviceMsg.class);
                    if (match.test(msg)) {
                        return msg;
                    }
                }
            }
            return fail("no match on the topic");
        }

        @Override
        public void close() {
            consumer.close();
        }
    }
}

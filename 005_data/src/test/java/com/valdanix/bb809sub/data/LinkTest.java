/*
 * Drives the connect lifecycle of superior platforms through the HTTP API and checks what reaches
 * each platform and what ConnectStatusService records. Every test uses its own gnssCode, 1201 to
 * 1207, and its own listening port, 19901 to 19907. This keeps rows and connections of one test
 * apart from another's, since the database and the das programs outlive a single test.
 */
package com.valdanix.bb809sub.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdanix.bb809sub.data.dao.ISupParamsRepository;
import com.valdanix.bb809sub.data.service.BB809SubTxService;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.stubs.SuperiorPlatform;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class LinkTest extends LinkTestBase {
    @Autowired
    private BB809SubTxService bb809SubTxService;
    @Autowired
    private ISupParamsRepository supParamsRepository;

    @Test
    void connectLogsInWithTheParametersOfTheRow() {
        // The platform listens before its row is added, so the connect has something to reach.
        SuperiorPlatform platform = superior(19901);
        addPlatform(1201, 19901);
        // Empty body: the platform is chosen by the gnssCode query parameter.
        post("/device/data/bb809subtx/sup/connect?gnssCode=1201", null);
        DeviceMsg login = await(platform, "1001");
        assertEquals(77L, ((Number) login.get("userId")).longValue());
        assertEquals("secret", login.get("pwd"));
        assertEquals("127.0.0.1", login.get("downLinkIp"));
        assertEquals(RX_PORT, ((Number) login.get("downLinkPort")).intValue());
        assertStatus("B9STX", 1201, 2);
        // The verify code is stored under a key that ends in the gnssCode.
        assertNotNull(statusService.getVerifyCode("Bb809sub.verifyCode.1201"));
    }

    @Test
    void theSlaveLinkIsAnsweredByTheStoredVerifyCode() {
        SuperiorPlatform platform = superior(19902);
        addPlatform(1202, 19902);
        post("/device/data/bb809subtx/sup/connect?gnssCode=1202", null);
        // The first 9002 comes without the test sending anything and carries result 0. The two
        // later 9001s show that verifyCode 0 gives 1, and that a different msgGnsscenterid, 1299,
        // gives 3.
        assertEquals(0, ((Number) await(platform, "9002").get("result")).intValue());
        platform.send("9001 verifyCode=0");
        assertEquals(1, ((Number) await(platform, "9002").get("result")).intValue());
        platform.send("9001 verifyCode=0 msgGnsscenterid=1299");
        assertEquals(3, ((Number) await(platform, "9002").get("result")).intValue());
    }

    @Test
    void disconnectClosesTheSwitchAndTheLinkWithoutReconnecting() throws Exception {
        SuperiorPlatform platform = login(1203, 19903);
        post("/device/data/bb809subtx/sup/disconnect?gnssCode=1203", null);
        await(platform, "1003");
        eventually(() -> assertNull(statusService.get("B9STX", "1203")), 20);
        assertEquals(1, supParamsRepository.findSwitchStatusByPlatformId(1203L));
        // Waits up to ten seconds for whatever comes next. The check fails only if that next
        // message is a 1001.
        DeviceMsg next = platform.received.poll(10, TimeUnit.SECONDS);
        assertFalse(next != null && next.getMsgCode().equals("1001"), "reconnected");
    }

    @Test
    void aLostLinkIsConnectedAgainWhenThePlatformIsBack() {
        // Stopping the platform drops the main link. A new platform on the same port must then
        // receive a 1001 without any API call.
        login(1204, 19904).stop();
        SuperiorPlatform back = superior(19904);
        await(back, "1001");
        assertStatus("B9STX", 1204, 2);
    }

    @Test
    void anUnreachablePlatformIsTriedTwiceThen1007GoesToTheSlaveLink() {
        SuperiorPlatform platform = login(1205, 19905);
        try (TopicWatcher dms = new TopicWatcher("DMS_DOWN_B9SRX")) {
            long lost = System.currentTimeMillis();
            platform.stop();
            // The 1007 goes down the slave-link topic addressed to 1205 within 40 seconds and must
            // carry result 0.
            DeviceMsg alarm = dms.await(m -> "1007".equals(m.getMsgCode()) && "1205".equals(m.getTargetDeviceId()), 40);
            assertEquals(0, ((Number) alarm.get("result")).intValue());
            // two tries 8 s apart, and the third pass 8 s later gives up
            assertFalse(System.currentTimeMillis() - lost < 15000, "gave up before two tries");
        }
    }

    @Test
    void startConnectsEveryPlatformWhoseSwitchIsOpen() {
        SuperiorPlatform platform = superior(19906);
        addPlatform(1206, 19906);
        // Called directly instead of through the API. The row was added without switch_status, so
        // it holds 0.
        bb809SubTxService.start();
        await(platform, "1001");
        assertStatus("B9STX", 1206, 2);
    }

    @Test
    void exgSendReachesThePlatformAndANonNumericKeyFails() {
        SuperiorPlatform platform = login(1207, 19907);
        post("/device/data/bb809sub/exg/send", Map.of("key", "1207", "msgCode", "1005"));
        await(platform, "1005");
        // A key that is not a number makes the call answer success false.
        assertEquals(false, post("/device/data/bb809sub/exg/send", Map.of("key", "x", "msgCode", "1005")).get("success"));
    }
}

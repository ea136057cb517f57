/*
 * Follows vehicle data between terminals and superior platforms. Messages produced with terminal()
 * must reach the platform as 12xx and 15xx codes. Commands from the platform must appear on
 * DMS_DOWN_BB808 for the terminal whose plate they name, and request records are kept until the
 * terminal answers. Plates come from the JCSS list, where device n has plate T00n.
 */
package com.valdanix.bb809sub.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdanix.bb809sub.data.dao.IRedirectBindRepository;
import com.valdanix.bb809sub.data.model.RedirectBind;
import com.valdanix.bb809sub.data.service.RequestRecordService;
import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.stubs.SuperiorPlatform;

import java.nio.charset.Charset;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class VehicleDataTest extends LinkTestBase {
    /**
     * A set millisecond timestamp for fields that are compared exactly; the GPS tests use the
     * current time instead.
     */
    private static final long TIME = 1766000000000L;

    @Autowired
    private IRedirectBindRepository redirectBindRepository;
    @Autowired
    private RequestRecordService requestRecordService;

    /**
     * A logged-in platform with both links at status 2, forwarding the owner's devices, the given
     * ones bound.
     */
    private SuperiorPlatform platform(long gnssCode, int port, String ownerId, int... devices) {
        // Logs in, turns on forwarding of all the owner's devices, then saves one bind per listed
        // device to this gnssCode.
        SuperiorPlatform platform = login(gnssCode, port);
        redirect(gnssCode, ownerId, true);
        for (int n : devices) {
            RedirectBind bind = new RedirectBind();
            bind.setDeviceId("BB808" + device(n));
            bind.setOwnerId(ownerId);
            bind.setGnssCode(String.valueOf(gnssCode));
            redirectBindRepository.save(bind);
        }
        return platform;
    }

    private void redirect(long gnssCode, String ownerId, boolean allDevices) {
        post("/device/data/bb809subtx/redirect/addRedirectParams", Map.of("gnssCode", gnssCode, "ownerId", ownerId, "enableAllDevice", allDevices));
    }

    private static Map<String, Object> fix(long gpsTime) {
        // Coordinates are integers, e.g. 116397128 for the longitude, and must reach the platform
        // unchanged.
        return Map.of("gpsTime", gpsTime, "gpsLongitude", 116397128, "gpsLatitude", 39916527, "speed", 60);
    }

    private static boolean is(DeviceMsg msg, String msgCode, String target) {
        return msgCode.equals(msg.getMsgCode()) && target.equals(msg.getTargetDeviceId());
    }

    @Test
    void gpsGoesUpAs1202OrAs1203WhenOldAndWithoutAllDevicesOnlyForABoundDevice() {
        SuperiorPlatform platform = platform(1301, 19911, "o1301", 1);
        // A position at the current time goes up as 1202, with plate T001 filled in from the JCSS
        // cache for device 1.
        terminal("VEHICLE_GPS", "o1301", 1, fix(System.currentTimeMillis()));
        DeviceMsg location = await(platform, "1202");
        assertEquals("T001", location.get("vehicleNumber"));
        assertEquals(116397128L, ((Number) location.get("gpsLongitude")).longValue());
        // A position six minutes old, 360000 ms, goes up as 1203 instead.
        terminal("VEHICLE_GPS", "o1301", 1, fix(System.currentTimeMillis() - 360000));
        await(platform, "1203");
        // Now only bound devices are forwarded. Device 2 has no bind, so its position must not go
        // up; a 1202 from it arriving first would carry T002 and fail the check.
        redirect(1301, "o1301", false);
        terminal("VEHICLE_GPS", "o1301", 2, fix(System.currentTimeMillis()));
        terminal("VEHICLE_GPS", "o1301", 1, fix(System.currentTimeMillis()));
        assertEquals("T001", await(platform, "1202").get("vehicleNumber"));
    }

    @Test
    void anAuthenticatedTerminalIsRegisteredWith1201() {
        SuperiorPlatform platform = platform(1302, 19912, "o1302", 3, 4);
        // Device 3 reports result 1 and device 4 result 0. Only device 4 is expected in the 1201,
        // with its 12-digit SIM code and plate T004.
        terminal("DEVICE808_JIANQUAN", "o1302", 3, Map.of("result", 1));
        terminal("DEVICE808_JIANQUAN", "o1302", 4, Map.of("result", 0));
        DeviceMsg register = await(platform, "1201");
        assertEquals(device(4), register.get("terminalSimcode"));
        assertEquals("T004", register.get("vehicleNumber"));
    }

    @Test
    void commandsOfThePlatformGoToTheTerminalOfThePlate() {
        // No device is bound; plate T005 alone leads to device 5.
        SuperiorPlatform platform = platform(1303, 19913, "o1303");
        try (TopicWatcher terminal = new TopicWatcher("DMS_DOWN_BB808")) {
            // A 9501 becomes an 8400 to the terminal, with monitorTel as callPhoneNo and a request
            // record under the running number it went out with.
            platform.send("9501 vehicleNumber=T005 monitorTel=13800000000");
            DeviceMsg call = terminal.await(m -> is(m, "8400", device(5)), 20);
            assertEquals("13800000000", call.get("callPhoneNo"));
            assertNotNull(requestRecordService.getRecord(device(5), "BB808", (Integer) call.get("cmdRunningNo")));
            platform.send("9502 vehicleNumber=T005 lensId=1 size=2");
            DeviceMsg photo = terminal.await(m -> is(m, "8801", device(5)), 20);
            assertEquals(List.of(1, 2), List.of(photo.get("channelId"), photo.get("resolution")));
            platform.send("9503 vehicleNumber=T005 msgSequence=7 msgPriority=1 msgContent=hello");
            DeviceMsg text = terminal.await(m -> is(m, "8300", device(5)), 20);
            assertEquals(List.of(7, "hello"), List.of(text.get("cmdRunningNo"), text.get("textSendMsg")));
            platform.send("9504 vehicleNumber=T005 commandType=9 startTime=" + TIME + " endTime=" + TIME);
            platform.send("9504 vehicleNumber=T005 commandType=9 startTime=" + TIME + " endTime=" + (TIME + 9000000));
            DeviceMsg record = terminal.await(m -> is(m, "8700", device(5)), 20);
            // the empty range sent nothing: the first 8700 is the one of two and a half hours
            assertEquals(List.of(TIME + 9000000, 2), List.of(record.get("endTime"), record.get("maxFrameCount")));
            assertNotNull(requestRecordService.getRecord(device(5), "BB808", (Integer) record.get("cmdRunningNo")));
        }
    }

    @Test
    void answersOfTheTerminalGoUpAndMarkTheirRequestAnswered() {
        // Device 6 is bound. Each of its answers, sent as VEHICLE_GENERATE_RES with ackId and
        // ackRunningNo, must go up under a 15xx code.
        SuperiorPlatform platform = platform(1304, 19914, "o1304", 6);
        try (TopicWatcher terminal = new TopicWatcher("DMS_DOWN_BB808")) {
            platform.send("9501 vehicleNumber=T006 monitorTel=1");
            Integer call = (Integer) terminal.await(m -> is(m, "8400", device(6)), 20).get("cmdRunningNo");
            // The answer quotes the 8400's running number. Afterwards getRecord must no longer
            // find that request.
            terminal("VEHICLE_GENERATE_RES", "o1304", 6, Map.of("ackId", "8400", "ackRunningNo", call, "result", 0));
            assertEquals(0, ((Number) await(platform, "1501").get("result")).intValue());
            assertNull(requestRecordService.getRecord(device(6), "BB808", call));
            platform.send("9503 vehicleNumber=T006 msgSequence=11 msgPriority=0 msgContent=x");
            terminal.await(m -> is(m, "8300", device(6)), 20);
            // Running number 11 is the msgSequence of the 9503, and it comes back as msg_id_1503.
            terminal("VEHICLE_GENERATE_RES", "o1304", 6, Map.of("ackId", "8300", "ackRunningNo", 11, "result", 0));
            assertEquals(11L, ((Number) await(platform, "1503").get("msg_id_1503")).longValue());
            platform.send("9504 vehicleNumber=T006 commandType=9 startTime=" + TIME + " endTime=" + (TIME + 3600000));
            Integer record = (Integer) terminal.await(m -> is(m, "8700", device(6)), 20).get("cmdRunningNo");
            // A text encoded in GBK and sent as hex; the 1504 must carry it back as the decoded
            // text.
            String info = ByteUtil.bytesToHexString("行驶记录".getBytes(Charset.forName("GBK")));
            terminal("VEHICLE_GENERATE_RES", "o1304", 6, Map.of("ackId", "8700", "ackRunningNo", record, "recoderOriginMessage", info));
            assertEquals("行驶记录", await(platform, "1504").get("travelDataInfo"));
        }
    }

    @Test
    void aPhotoOfTheTerminalGoesUpAs1502() {
        SuperiorPlatform platform = platform(1305, 19915, "o1305", 7);
        try (TopicWatcher terminal = new TopicWatcher("DMS_DOWN_BB808")) {
            // The 9502 with size=2 goes first. The multimedia message carries no size, yet the
            // 1502 must report sizeType 2.
            platform.send("9502 vehicleNumber=T007 lensId=1 size=2");
            terminal.await(m -> is(m, "8801", device(7)), 20);
        }
        // Position in decimal degrees; the 1502 carries the longitude as 116397128, that is
        // 116.397128 times a million.
        Map<String, Object> position = Map.of("gps_datetime", TIME, "gps_longitude", 116.397128, "gps_latitude", 39.916527,
                "gps_speed", 60, "mileage", 100, "gps_direction", 90, "gps_altitude", 50, "gps_status", 3, "gps_alarm", 0);
        // Three bytes 01 02 5b, Base64-encoded; the 1502 must hold them as hex text with photoLen
        // 3.
        terminal("VEHICLE_ORIGIN_MULTIMEDIA", "o1305", 7, Map.of("channelId", 1, "dataContent", List.of(position),
                "multimediaData", Base64.getEncoder().encodeToString(new byte[]{1, 2, 0x5b})));
        DeviceMsg photo = await(platform, "1502");
        assertEquals(List.of("01025b", 3L, 2, 116397128L, TIME), List.of(photo.get("photo"), photo.get("photoLen"),
                photo.get("sizeType"), photo.get("gpsLongitude"), photo.get("gpsTime")));
    }

    @Test
    void requestsOfThePlatformAreAnsweredOnTheMainLinkAnd0001OnItsOwn() {
        SuperiorPlatform platform = platform(1306, 19916, "o1306");
        try (TopicWatcher main = new TopicWatcher("DMS_DOWN_B9STX"); TopicWatcher slave = new TopicWatcher("DMS_DOWN_B9SRX")) {
            platform.send("920A vehicleNumber=T001");
            // The answer to 920A goes down the main-link topic addressed to 1306 with driverName
            // testName. The platform then receives it with the plate filled in.
            assertEquals("testName", main.await(m -> is(m, "120A", "1306"), 20).get("driverName"));
            assertEquals("T001", await(platform, "120A").get("vehicleNumber"));
            platform.send("9205 vehicleNumber=T001 reasonCode=1");
            main.await(m -> is(m, "1205", "1306"), 20);
            platform.send("9206 vehicleNumber=T001 reasonCode=1");
            main.await(m -> is(m, "1206", "1306"), 20);
            // A 0001 from the platform leads to a 1005 on the slave-link topic, and that 1005 also
            // reaches the platform.
            platform.send("0001");
            slave.await(m -> is(m, "1005", "1306"), 20);
            await(platform, "1005");
        }
    }

    @Test
    void aMessageOnALinkNotAtStatus2IsDroppedAndUpstreamTakesTheSlaveLinkWhenTheMainIsDown() {
        // Uses login() only, so device 8 has no bind; forwarding of all devices is switched on
        // next.
        SuperiorPlatform platform = login(1307, 19917);
        redirect(1307, "o1307", true);
        try (TopicWatcher terminal = new TopicWatcher("DMS_DOWN_BB808"); TopicWatcher slave = new TopicWatcher("DMS_DOWN_B9SRX")) {
            // 1397 has sent no 9001: its messages stay dropped
            platform.send("9501 vehicleNumber=T008 monitorTel=1 msgGnsscenterid=1397");
            platform.send("9501 vehicleNumber=T008 monitorTel=1 msgGnsscenterid=1397");
            // Without msgGnsscenterid this one passes. Its callPhoneNo 2 is the first 8400 seen,
            // which shows the two before were dropped.
            platform.send("9501 vehicleNumber=T008 monitorTel=2");
            assertEquals("2", terminal.await(m -> is(m, "8400", device(8)), 20).get("callPhoneNo"));
            // Closing the main link removes its B9STX status. The next position of device 8 must
            // then go down the slave-link topic as 1202 and still reach the platform.
            post("/device/data/bb809subtx/sup/disconnect?gnssCode=1307", null);
            eventually(() -> assertNull(statusService.get("B9STX", "1307")), 20);
            terminal("VEHICLE_GPS", "o1307", 8, fix(System.currentTimeMillis()));
            slave.await(m -> is(m, "1202", "1307"), 20);
            assertEquals("T008", await(platform, "1202").get("vehicleNumber"));
        }
    }
}

/*
 * Encodes one message per listed code with Bb809Codec and feeds it through Bb809Decoder and
 * Bb809MsgDecoder, after two stray bytes and split after its tenth byte. It then checks the code,
 * source id, type and parameters; a frame with one flipped bit must yield nothing.
 */
package com.valdanix.bb809.common.codec;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.valdanix.das.msg.DeviceMsg;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class Bb809CodecTest {
    private static final long TIME = 1766000000000L;
    private static final Map<String, Object> GNSS = Map.ofEntries(Map.entry("excrypt", 0), Map.entry("gpsTime", TIME),
            Map.entry("gpsLongitude", 116397128L), Map.entry("gpsLatitude", 39916527L), Map.entry("speed", 60),
            Map.entry("gpsSpeed", 61), Map.entry("vehicleMileage", 0x5a5b5d5eL), Map.entry("gpsDirection", 90),
            Map.entry("gpsAltitude", 50), Map.entry("status", 3L), Map.entry("alarm", 0L));

    private static DeviceMsg msg(String code, Object... params) {
        DeviceMsg msg = DeviceMsg.newMsgFromCloud(code, "B9STX", "1001");
        for (int i = 0; i < params.length; i += 2) {
            msg.put((String) params[i], params[i + 1]);
        }
        return msg;
    }

    private static DeviceMsg vehicle(String code, Object... params) {
        DeviceMsg msg = msg(code, params);
        msg.put("vehicleNumber", "京A12345");
        msg.put("vehicleColor", 2);
        return msg;
    }

    @Test
    void everyFamilySurvivesEncodeFrameDecode() {
        DeviceMsg gps = vehicle("1202");
        gps.getParams().putAll(GNSS);
        DeviceMsg photo = vehicle("1502", "photoRspFlag", 1, "lensId", 2, "photoLen", 4, "sizeType", 1, "type", 1, "photo", "5a5b5d5e");
        photo.getParams().putAll(GNSS);
        List<DeviceMsg> messages = Arrays.asList(
                msg("1001", "userId", 0x5a5b5d5eL, "pwd", "pw", "downLinkIp", "127.0.0.1", "downLinkPort", 9809),
                msg("1002", "result", 0, "verifyCode", 4000000000L),
                msg("1003", "userId", 7L, "pwd", "pw"), msg("1004"), msg("1005"), msg("1006"), msg("1007", "result", 1),
                msg("9001", "verifyCode", 5L), msg("9002", "result", 3),
                vehicle("1201", "plateformId", "1001", "producerId", "p", "terminalModelType", "m", "terminalId", "t",
                        "terminalSimcode", "013800000001"),
                gps, vehicle("1203", "dataContent", List.of(GNSS, GNSS)),
                vehicle("120A", "driverName", "张三", "driverId", "1", "licence", "l", "orgName", "机构"),
                vehicle("1205"), vehicle("1206"), vehicle("920A"), vehicle("9205", "reasonCode", 1),
                vehicle("9206", "reasonCode", 2), vehicle("1501", "result", 0), photo,
                vehicle("1503", "msg_id_1503", 9L, "result", 0), vehicle("1504", "commandType", 9, "travelDataInfo", "记录"),
                vehicle("9501", "monitorTel", "13800000000"), vehicle("9502", "lensId", 1, "size", 2),
                vehicle("9503", "msgSequence", 7L, "msgPriority", 1, "msgContent", "文本"),
                vehicle("9504", "commandType", 9, "startTime", TIME, "endTime", TIME + 3600000));
        EmbeddedChannel channel = new EmbeddedChannel(new Bb809Decoder(), new Bb809MsgDecoder("B9SRX"));
        for (DeviceMsg sent : messages) {
            byte[] frame = Bb809Codec.encode(sent, 1);
            // noise before the frame, and the frame in two reads
            channel.writeInbound(Unpooled.wrappedBuffer(new byte[]{1, 2}));
            channel.writeInbound(Unpooled.wrappedBuffer(frame, 0, 10));
            channel.writeInbound(Unpooled.wrappedBuffer(frame, 10, frame.length - 10));
            DeviceMsg received = channel.readInbound();
            assertEquals(sent.getMsgCode(), received.getMsgCode());
            assertEquals("1001", received.getSourceDeviceId());
            assertEquals("B9SRX", received.getSourceDeviceType());
            assertReceived(sent.getParams(), received.getParams());
        }
    }

    @Test
    void aFrameWhoseCrcDoesNotMatchIsDropped() {
        byte[] frame = Bb809Codec.encode(msg("9002", "result", 0), 1);
        frame[frame.length - 2] ^= 1;
        EmbeddedChannel channel = new EmbeddedChannel(new Bb809Decoder(), new Bb809MsgDecoder("B9SRX"));
        channel.writeInbound(Unpooled.wrappedBuffer(frame));
        assertNull(channel.readInbound());
    }

    /**
     * Every sent value is received, numbers compared as long.
     */
    private static void assertReceived(Map<String, Object> sent, Map<String, Object> received) {
        sent.forEach((key, value) -> {
            Object got = received.get(key);
            if (value instanceof List) {
                for (int i = 0; i < ((List<?>) value).size(); i++) {
                    assertReceived((Map<String, Object>) ((List<?>) value).get(i), (Map<String, Object>) ((List<?>) got).get(i));
                }
            } else if (value instanceof Number) {
                // An int such as 60 may come back as another Number type; longValue makes 60 and
                // 60L equal.
                assertEquals(((Number) value).longValue(), ((Number) got).longValue(), key);
            } else {
                assertEquals(value, got, key);
            }
        });
    }
}

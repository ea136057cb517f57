package com.valdanix.bb809.common.codec;

import static com.valdanix.bb809sub.common.protocol.Bb809subMsgParam.*;

import com.valdanix.common.protocol.ByteUtil;
import com.valdanix.das.msg.DeviceMsg;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import java.nio.charset.Charset;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Replaces the maker's JT/T 809 codec: frame 0x5b ... 0x5d with escapes, a 22-byte header, the
 * body of each message and a CRC-16/CCITT; big-endian, text GBK and zero-padded. A body is a list
 * of "key:type" fields: u1, u2, u4, u8 numbers, sN text of N bytes, g GNSS data (36 bytes, its
 * keys in the message), G a u1 count and that many GNSS data under the key, t epoch milliseconds
 * as u8 seconds, L a u4 length and GBK text, p the photo bytes (length photoLen) as a hex string.
 */
public class Bb809Codec {
    private static final Charset GBK = Charset.forName(ByteUtil.CHARSET_NAME_GBK);
    /** Beijing time, the time of the link's dates. */
    private static final ZoneOffset ZONE = ZoneOffset.ofHours(8);
    private static final List<String> FAMILIES = Arrays.asList("1200", "1500", "9200", "9500");
    private static final String[] GNSS = {EXCRYPT + ":u1", ATTR_GPS_DATETIME + ":d", ATTR_GPS_LONGITUDE + ":u4",
            ATTR_GPS_LATITUDE + ":u4", ATTR_CURRENT_SPEED + ":u2", "gpsSpeed:u2", "vehicleMileage:u4",
            ATTR_GPS_DIRECTION + ":u2", "gpsAltitude:u2", "status:u4", ALARM + ":u4"};
    private static final Map<String, String[]> BODIES = new HashMap<>();

    static {
        BODIES.put("1001", new String[]{USER_ID + ":u4", PASSWORD + ":s8", DOWN_LINK_IP + ":s32", DOWN_LINK_PORT + ":u2"});
        BODIES.put("1002", new String[]{RESUL + ":u1", VERIFY_CODE + ":u4"});
        BODIES.put("1003", new String[]{USER_ID + ":u4", PASSWORD + ":s8"});
        BODIES.put("1007", new String[]{RESUL + ":u1"});
        BODIES.put("9001", new String[]{VERIFY_CODE + ":u4"});
        BODIES.put("9002", new String[]{RESUL + ":u1"});
        BODIES.put("1201", new String[]{PLATEFORM_ID + ":s11", PRODUCER_ID + ":s11", TERMINAL_MODEL_TYPE + ":s20",
                TERMINAL_ID + ":s7", TERMINAL_SIMCODE + ":s12"});
        BODIES.put("1202", GNSS);
        BODIES.put("1203", new String[]{DATACONTENT + ":G"});
        BODIES.put("120A", new String[]{"driverName:s16", "driverId:s20", "licence:s40", "orgName:s200"});
        BODIES.put("9205", new String[]{"reasonCode:u1"});
        BODIES.put("9206", new String[]{"reasonCode:u1"});
        BODIES.put("1501", new String[]{RESUL + ":u1"});
        List<String> photo = new ArrayList<>(Arrays.asList(PHOTO_RSP_FLAG + ":u1"));
        photo.addAll(Arrays.asList(GNSS));
        photo.addAll(Arrays.asList(LENS_ID_1502 + ":u1", PHOTO_LEN + ":u4", SIZE_TYPE + ":u1", TYPE + ":u1", PHOTO + ":p"));
        BODIES.put("1502", photo.toArray(new String[0]));
        BODIES.put("1503", new String[]{"msg_id_1503:u4", RESUL + ":u1"});
        BODIES.put("1504", new String[]{"commandType:u1", "travelDataInfo:L"});
        BODIES.put("9501", new String[]{MONITOR_TEL + ":s20"});
        BODIES.put("9502", new String[]{LENS_ID + ":u1", SIZE + ":u1"});
        BODIES.put("9503", new String[]{"msgSequence:u4", "msgPriority:u1", "msgContent:L"});
        BODIES.put("9504", new String[]{"commandType:u1", "startTime:t", "endTime:t"});
    }

    /**
     * The whole frame of a message, flags and escapes included.
     */
    public static byte[] encode(DeviceMsg msg, long sn) {
        Map<String, Object> params = msg.getParams();
        String code = msg.getMsgCode();
        ByteBuf body = Unpooled.buffer();
        String msgId = code;
        String family = code.substring(0, 2) + "00";
        if (FAMILIES.contains(family) && !family.equals(code)) {
            msgId = family;
            ByteBuf sub = Unpooled.buffer();
            writeFields(sub, BODIES.get(code), params);
            writeText(body, params.get(VEHICLE_NO), 21);
            body.writeByte((int) number(params.get(VEHICLE_COLOR)));
            body.writeShort(Integer.parseInt(code, 16));
            body.writeInt(sub.readableBytes());
            body.writeBytes(sub);
        } else {
            writeFields(body, BODIES.get(code), params);
        }
        Object center = params.get(MSG_GNSSCENTERID);
        ByteBuf content = Unpooled.buffer();
        content.writeInt(26 + body.readableBytes());
        content.writeInt((int) sn);
        content.writeShort(Integer.parseInt(msgId, 16));
        content.writeInt((int) number(center != null ? center : msg.getTargetDeviceId()));
        byte[] version = ByteUtil.hexStringToBytes(String.valueOf(params.getOrDefault(VERSION_FLAG, "010000")));
        content.writeBytes(Arrays.copyOf(version, 3));
        content.writeByte((int) number(params.get(ENCRYPT_FLAG)));
        content.writeInt((int) Long.parseLong(String.valueOf(params.getOrDefault(ENCRYPT_KEY, "0")), 16));
        content.writeBytes(body);
        content.writeShort(crc(ByteBufUtil.getBytes(content)));
        ByteBuf frame = Unpooled.buffer();
        frame.writeByte(0x5b);
        for (byte b : ByteBufUtil.getBytes(content)) {
            if (b == 0x5a || b == 0x5b) {
                frame.writeByte(0x5a).writeByte(b == 0x5a ? 1 : 2);
            } else if (b == 0x5e || b == 0x5d) {
                frame.writeByte(0x5e).writeByte(b == 0x5e ? 1 : 2);
            } else {
                frame.writeByte(b);
            }
        }
        frame.writeByte(0x5d);
        return ByteBufUtil.getBytes(frame);
    }

    /**
     * What stands between the flags, escapes undone.
     */
    public static byte[] unescape(byte[] escaped) {
        ByteBuf out = Unpooled.buffer(escaped.length);
        for (int i = 0; i < escaped.length; i++) {
            byte b = escaped[i];
            if ((b == 0x5a || b == 0x5e) && i + 1 < escaped.length) {
                byte next = escaped[++i];
                out.writeByte(b == 0x5a ? (next == 1 ? 0x5a : 0x5b) : (next == 1 ? 0x5e : 0x5d));
            } else {
                out.writeByte(b);
            }
        }
        return ByteBufUtil.getBytes(out);
    }

    /**
     * A message from the unescaped content of a frame, its source the given device type and the
     * header's msgGnsscenterid; null when the CRC does not match.
     */
    public static DeviceMsg decode(byte[] content, String sourceDeviceType) {
        int crc = ((content[content.length - 2] & 0xFF) << 8) | (content[content.length - 1] & 0xFF);
        if (crc != crc(Arrays.copyOf(content, content.length - 2))) {
            return null;
        }
        ByteBuf in = Unpooled.wrappedBuffer(content, 0, content.length - 2);
        DeviceMsg msg = new DeviceMsg();
        Map<String, Object> params = msg.getParams();
        params.put(MSG_LEN, in.readUnsignedInt());
        params.put(MSG_SN, in.readUnsignedInt());
        String code = String.format("%04X", in.readUnsignedShort());
        params.put(MSG_ID, code);
        long center = in.readUnsignedInt();
        params.put(MSG_GNSSCENTERID, center);
        params.put(VERSION_FLAG, ByteUtil.bytesToHexString(ByteBufUtil.getBytes(in.readBytes(3))));
        params.put(ENCRYPT_FLAG, (int) in.readUnsignedByte());
        String key = Long.toHexString(in.readUnsignedInt());
        params.put(ENCRYPT_KEY, key.length() % 2 == 0 ? key : "0" + key);
        if (FAMILIES.contains(code)) {
            params.put(VEHICLE_NO, readText(in, 21));
            params.put(VEHICLE_COLOR, (int) in.readUnsignedByte());
            code = String.format("%04X", in.readUnsignedShort());
            params.put(DATA_TYPE, code);
            params.put(DATA_LENGTH, in.readUnsignedInt());
        }
        readFields(in, BODIES.get(code), params);
        msg.setMsgCode(code);
        msg.setSourceDeviceType(sourceDeviceType);
        msg.setSourceDeviceId(String.valueOf(center));
        return msg;
    }

    private static void writeFields(ByteBuf out, String[] fields, Map<String, Object> params) {
        for (String field : fields == null ? new String[0] : fields) {
            String key = field.substring(0, field.indexOf(':'));
            String type = field.substring(field.indexOf(':') + 1);
            Object value = params.get(key);
            switch (type.charAt(0)) {
                case 'u':
                    int size = Integer.parseInt(type.substring(1));
                    long n = number(value);
                    for (int i = size - 1; i >= 0; i--) {
                        out.writeByte((int) (n >>> (8 * i)));
                    }
                    break;
                case 's':
                    writeText(out, value, Integer.parseInt(type.substring(1)));
                    break;
                case 'd':
                    LocalDateTime time = LocalDateTime.ofEpochSecond(number(value) / 1000, 0, ZONE);
                    out.writeByte(time.getDayOfMonth()).writeByte(time.getMonthValue()).writeShort(time.getYear());
                    out.writeByte(time.getHour()).writeByte(time.getMinute()).writeByte(time.getSecond());
                    break;
                case 't':
                    out.writeLong(number(value) / 1000);
                    break;
                case 'L':
                    byte[] text = value == null ? new byte[0] : value.toString().getBytes(GBK);
                    out.writeInt(text.length).writeBytes(text);
                    break;
                case 'p':
                    out.writeBytes(ByteUtil.hexStringToBytes(value == null ? "" : value.toString()));
                    break;
                case 'G':
                    List<?> list = (List<?>) value;
                    out.writeByte(list.size());
                    for (Object gnss : list) {
                        writeFields(out, GNSS, (Map<String, Object>) gnss);
                    }
                    break;
            }
        }
    }

    private static void readFields(ByteBuf in, String[] fields, Map<String, Object> params) {
        for (String field : fields == null ? new String[0] : fields) {
            String key = field.substring(0, field.indexOf(':'));
            String type = field.substring(field.indexOf(':') + 1);
            switch (type) {
                case "u1":
                    params.put(key, (int) in.readUnsignedByte());
                    break;
                case "u2":
                    params.put(key, in.readUnsignedShort());
                    break;
                case "u4":
                    params.put(key, in.readUnsignedInt());
                    break;
                case "d":
                    int day = in.readUnsignedByte();
                    int month = in.readUnsignedByte();
                    LocalDateTime time = LocalDateTime.of(in.readUnsignedShort(), month, day, in.readUnsignedByte(),
                            in.readUnsignedByte(), in.readUnsignedByte());
                    params.put(key, time.toEpochSecond(ZONE) * 1000);
                    break;
                case "t":
                    params.put(key, in.readLong() * 1000);
                    break;
                case "L":
                    params.put(key, new String(ByteBufUtil.getBytes(in.readBytes((int) in.readUnsignedInt())), GBK));
                    break;
                case "p":
                    params.put(key, ByteUtil.bytesToHexString(ByteBufUtil.getBytes(in.readBytes((int) number(params.get(PHOTO_LEN))))));
                    break;
                case "G":
                    List<Map<String, Object>> list = new ArrayList<>();
                    for (int count = in.readUnsignedByte(); count > 0; count--) {
                        Map<String, Object> gnss = new HashMap<>();
                        readFields(in, GNSS, gnss);
                        list.add(gnss);
                    }
                    params.put(key, list);
                    break;
                default:
                    params.put(key, readText(in, Integer.parseInt(type.substring(1))));
            }
        }
    }

    private static void writeText(ByteBuf out, Object value, int size) {
        byte[] text = value == null ? new byte[0] : value.toString().getBytes(GBK);
        out.writeBytes(Arrays.copyOf(text, size));
    }

    private static String readText(ByteBuf in, int size) {
        byte[] text = ByteBufUtil.getBytes(in.readBytes(size));
        int end = text.length;
        while (end > 0 && text[end - 1] == 0) {
            end--;
        }
        return new String(text, 0, end, GBK);
    }

    private static long number(Object value) {
        if (value == null) {
            return 0;
        }
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    /**
     * CRC-16/CCITT: initial value 0xFFFF, polynomial 0x1021.
     */
    private static int crc(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
            crc &= 0xFFFF;
        }
        return crc;
    }
}

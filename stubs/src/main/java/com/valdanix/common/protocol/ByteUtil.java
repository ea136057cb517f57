package com.valdanix.common.protocol;

import java.nio.charset.Charset;

/**
 * Replaces the maker's byte helpers: hex strings (lower case) and text of a charset.
 */
public class ByteUtil {
    public static final String CHARSET_NAME_GBK = "GBK";

    public static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String getAsciiString(byte[] bytes, String charsetName) {
        return new String(bytes, Charset.forName(charsetName));
    }
}

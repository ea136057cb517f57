package com.valdanix.bb809.common.util;

/**
 * Replaces the maker's message code rules of the 809 link.
 */
public class CommonUtils {

    /**
     * Codes of the down link (9xxx) go over the slave link of the RX das, the rest over the main
     * link of the TX das.
     */
    public static String getSubDeviceType(String msgCode) {
        return msgCode.startsWith("9") ? "B9SRX" : "B9STX";
    }

    /**
     * Commands to a terminal (the 808 codes 8xxx).
     */
    public static boolean ckeckCmdMsg(String msgCode) {
        return msgCode != null && msgCode.startsWith("8");
    }

    /**
     * Link management: login, logout, link test and their answers on either link (100x, 900x).
     */
    public static boolean checkLinkMsg(String msgCode) {
        return msgCode != null && (msgCode.startsWith("100") || msgCode.startsWith("900"));
    }
}

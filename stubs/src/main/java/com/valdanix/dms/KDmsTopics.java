package com.valdanix.dms;

/**
 * Replaces the maker's topic names: what a das of a device type sends up, and what is sent down
 * to it.
 */
public class KDmsTopics {

    public static String getTopicByDeviceType(String deviceType) {
        return "DMS_UP_" + deviceType;
    }

    public static String getDownTopicByDeviceType(String deviceType) {
        return "DMS_DOWN_" + deviceType;
    }
}

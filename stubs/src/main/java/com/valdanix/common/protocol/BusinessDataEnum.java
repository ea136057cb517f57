package com.valdanix.common.protocol;

/**
 * Replaces the maker's business types of a terminal message's tag.
 */
public enum BusinessDataEnum {
    VEHICLE_GPS,
    DEVICE808_JIANQUAN,
    VEHICLE_GENERATE_RES,
    VEHICLE_ORIGIN_MULTIMEDIA
}

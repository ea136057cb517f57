package com.valdanix.common.protocol.util;

import com.valdanix.common.protocol.BusinessDataEnum;

import java.util.EnumSet;
import java.util.Set;

/**
 * Replaces the maker's tag parser: a tag names its business types separated by commas, e.g.
 * "VEHICLE_GPS,DEVICE808_JIANQUAN"; unknown names are skipped.
 */
public class BusinessDataEnumUtil {

    public static Iterable<BusinessDataEnum> splitType(String tag) {
        Set<BusinessDataEnum> types = EnumSet.noneOf(BusinessDataEnum.class);
        for (String name : tag.split(",")) {
            for (BusinessDataEnum e : BusinessDataEnum.values()) {
                if (e.name().equals(name.trim())) {
                    types.add(e);
                }
            }
        }
        return types;
    }
}

package com.valdanix.device.util.bean;

import org.springframework.beans.BeanUtils;

/**
 * Replaces the maker's bean copy: a new object of the class with the properties of the same name.
 */
public class BeanUtil {

    public static Object copy(Object source, Class<?> targetClass) throws Exception {
        Object target = targetClass.getDeclaredConstructor().newInstance();
        BeanUtils.copyProperties(source, target);
        return target;
    }
}

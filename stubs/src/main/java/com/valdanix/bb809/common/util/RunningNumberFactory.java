package com.valdanix.bb809.common.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Replaces the maker's running numbers of terminal commands: 1 to 65535, then again from 1.
 */
public class RunningNumberFactory {
    private static final RunningNumberFactory INSTANCE = new RunningNumberFactory();

    private final AtomicInteger number = new AtomicInteger();

    public static RunningNumberFactory getInsance() {
        return INSTANCE;
    }

    public int getRunningNumber() {
        return number.updateAndGet(n -> n >= 0xFFFF ? 1 : n + 1);
    }
}

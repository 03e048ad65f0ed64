/*
 * Holds shared constants and a process-wide counter for fresh integers.
 */
package com.renladex.bike.util;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * GlobalStuff
 */
public class GlobalStuff {

    // 地图变化最小间隔
    public static final int MAP_CAMERA_CHANGE_MIN_DISTANCE = 500;

    public static final int DEFAULT_TIMEOUT_MS = 10 * 1000;

    private static final AtomicInteger seed = new AtomicInteger();

    public static int getFreshInt() {
        // Atomic, so concurrent callers get distinct values starting at 1.
        return seed.incrementAndGet();
    }

}

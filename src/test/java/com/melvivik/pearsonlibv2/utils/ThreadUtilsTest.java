/*
 * Checks that ThreadUtils.sleep waits at least the requested milliseconds, and that on an already
 * interrupted thread it returns early and leaves the interrupt flag set.
 */
package com.melvivik.pearsonlibv2.utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class ThreadUtilsTest {

    @Test
    public void sleepWaitsTheGivenTime() {
        long start = System.nanoTime();
        ThreadUtils.sleep(50);
        // 50 ms is 50,000,000 ns, so this asserts the full wait happened.
        assertTrue(System.nanoTime() - start >= 50_000_000L);
    }

    @Test
    public void interruptEndsSleepEarlyAndKeepsTheStatus() {
        Thread.currentThread().interrupt();
        long start = System.nanoTime();
        ThreadUtils.sleep(10_000);
        // The bound is half of the 10 s requested, so the call must have returned early;
        // Thread.interrupted also clears the flag, keeping it from reaching later tests on this
        // thread.
        assertTrue(System.nanoTime() - start < 5_000_000_000L);
        assertTrue(Thread.interrupted());
    }
}

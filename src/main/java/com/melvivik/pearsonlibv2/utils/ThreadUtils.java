package com.melvivik.pearsonlibv2.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common thread utilities.
 *
 */
public class ThreadUtils {
    private static final Logger logger = LoggerFactory.getLogger(ThreadUtils.class);

    /**
     * A wrapper around the Thread.sleep method.
     *
     * @param millis Time in milliseconds
     */
    public static final void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and is logged at debug. The thread's
            // interrupted status is set again so callers see the stop request.
            ThreadUtils.logger.debug(Thread.currentThread().getName() + " was interrupted.", e);
            Thread.currentThread().interrupt();
        }
    }
}

package com.vs.commontools.analytics;

import com.vs.commontools.log.Logger;

/**
 * Analytics service stand-in: it records nothing remote and sends nothing off the device; each
 * event is only written to the debug log.
 */
public class Analytics {

    public static void logEvent(String event) {
        Logger.debug("analytics event=%s", event);
    }
}

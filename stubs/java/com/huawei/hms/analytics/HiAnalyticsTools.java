package com.huawei.hms.analytics;

/**
 * Stand-in for Huawei Mobile Services (not served by any registry): only what the app calls.
 * Every event already goes to the log, so there is nothing more to switch on.
 */
public class HiAnalyticsTools {

    public static void enableLog() {
    }
}

package com.huawei.hms.analytics;

import android.content.Context;

/**
 * Stand-in for Huawei Mobile Services (not served by any registry): only what the app calls.
 */
public class HiAnalytics {

    public static HiAnalyticsInstance getInstance(Context context) {
        return new HiAnalyticsInstance();
    }
}

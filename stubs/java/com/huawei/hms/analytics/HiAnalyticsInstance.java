package com.huawei.hms.analytics;

import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Huawei Mobile Services (not served by any registry): only what the app calls.
 * There is no analytics service here: each event is written to the log under the tag
 * "HiAnalytics".
 */
public class HiAnalyticsInstance {

    public void onEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        for (String key : params.keySet())
            event.append(' ').append(key).append('=').append(params.get(key));
        Log.i("HiAnalytics", event.toString());
    }
}

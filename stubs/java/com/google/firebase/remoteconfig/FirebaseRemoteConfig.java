package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase (not served by any registry): only what the app calls.
 * It holds the defaults read from the app's XML resource. There is no Remote Config server
 * here, so every fetch finishes unsuccessfully and the defaults stay in force. getInstance() takes
 * no Context, so the resource is read through the running application.
 */
public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null)
            instance = new FirebaseRemoteConfig();
        return instance;
    }

    /**
     * Reads a defaultsMap resource: entry elements, each with a key and a value.
     */
    public void setDefaults(int resourceId) {
        XmlResourceParser xml = ActivityThread.currentApplication().getResources().getXml(resourceId);
        try {
            String element = null, key = null;
            for (int e = xml.getEventType(); e != XmlPullParser.END_DOCUMENT; e = xml.next()) {
                if (e == XmlPullParser.START_TAG)
                    element = xml.getName();
                else if (e == XmlPullParser.END_TAG)
                    element = null;
                else if (e == XmlPullParser.TEXT && "key".equals(element))
                    key = xml.getText().trim();
                else if (e == XmlPullParser.TEXT && "value".equals(element))
                    values.put(key, xml.getText().trim());
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Bad Remote Config defaults", e);
        } finally {
            xml.close();
        }
    }

    public Task<Void> fetch(long cacheExpirationSeconds) {
        return Tasks.forException(new Exception("No Remote Config server is reachable"));
    }

    public boolean activateFetched() {
        return false;
    }

    public String getString(String key) {
        String value = values.get(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

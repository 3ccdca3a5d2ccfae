/*
 * Cast media receiver that writes a debug log line for media-button presses, playback toggles and
 * other actions. It then hands each one to MediaIntentReceiver unchanged, so playback handling
 * stays the base class's.
 */
package es.oblerio.canalsurtv;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;

public class MyMediaIntentReceiver extends MediaIntentReceiver {

    @Override
    protected void onReceiveActionMediaButton(Session session, Intent intent) {
        Log.d(MainActivity.APP_TAG, "onReceiveActionMediaButton: ");
        // Calling super after logging keeps the default handling; without it the event would be
        // dropped.
        super.onReceiveActionMediaButton(session, intent);
    }

    @Override
    protected void onReceiveOtherAction(Context context, String action, Intent intent) {
        Log.d(MainActivity.APP_TAG, "onReceiveOtherAction: ");
        super.onReceiveOtherAction(context, action, intent);
    }

    @Override
    protected void onReceiveActionTogglePlayback(Session session) {
        Log.d(MainActivity.APP_TAG, "onReceiveActionTogglePlayback: ");
        super.onReceiveActionTogglePlayback(session);
    }
}

package com.google.android.gms.cast.framework.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 * Takes the media actions for the current session: toggle playback, the play/pause media button,
 * and any other action, which it leaves alone.
 */
public class MediaIntentReceiver extends BroadcastReceiver {
    public static final String ACTION_TOGGLE_PLAYBACK = "com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        Session session = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession();
        String action = intent.getAction();
        if (ACTION_TOGGLE_PLAYBACK.equals(action))
            onReceiveActionTogglePlayback(session);
        else if (Intent.ACTION_MEDIA_BUTTON.equals(action))
            onReceiveActionMediaButton(session, intent);
        else
            onReceiveOtherAction(context, action, intent);
    }

    protected void onReceiveActionTogglePlayback(Session session) {
        if (session instanceof CastSession && session.isConnected())
            ((CastSession) session).getRemoteMediaClient().togglePlayback();
    }

    protected void onReceiveActionMediaButton(Session session, Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event != null && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)
            onReceiveActionTogglePlayback(session);
    }

    protected void onReceiveOtherAction(Context context, String action, Intent intent) {
    }
}

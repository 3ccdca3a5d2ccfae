package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.AdCompanionEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public interface AdvertisingEvents {

    interface OnAdErrorListener {
        void onAdError(String tag, String message);
    }

    interface OnAdRequestListenerV2 {
        void onAdRequest(AdRequestEvent event);
    }

    interface OnAdPlayListenerV2 {
        void onAdPlay(AdPlayEvent event);
    }

    interface OnAdCompanionsListener {
        void onAdCompanions(AdCompanionEvent event);
    }
}

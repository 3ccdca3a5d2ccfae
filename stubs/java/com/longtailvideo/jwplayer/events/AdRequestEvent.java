package com.longtailvideo.jwplayer.events;

import com.longtailvideo.jwplayer.media.ads.AdSource;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public class AdRequestEvent {
    private final AdSource client;

    public AdRequestEvent(AdSource client) {
        this.client = client;
    }

    public AdSource getClient() {
        return client;
    }
}

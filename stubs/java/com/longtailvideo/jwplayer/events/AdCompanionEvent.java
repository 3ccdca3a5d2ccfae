package com.longtailvideo.jwplayer.events;

import java.util.List;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public class AdCompanionEvent {
    private final List<String> companions;

    public AdCompanionEvent(List<String> companions) {
        this.companions = companions;
    }

    public List<String> getCompanions() {
        return companions;
    }
}

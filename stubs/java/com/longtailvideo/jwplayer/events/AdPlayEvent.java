package com.longtailvideo.jwplayer.events;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public class AdPlayEvent {
    private final String tag;
    private final String creativeType;

    public AdPlayEvent(String tag, String creativeType) {
        this.tag = tag;
        this.creativeType = creativeType;
    }

    public String getTag() {
        return tag;
    }

    public String getCreativeType() {
        return creativeType;
    }
}

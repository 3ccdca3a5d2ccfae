package com.longtailvideo.jwplayer.media.ads;

import java.util.List;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public class Advertising {
    private final AdSource client;
    private final List<AdBreak> schedule;
    private String adMessage;
    private String skipMessage;
    private String skipText;
    private int skipOffset;

    public Advertising(AdSource client, List<AdBreak> schedule) {
        this.client = client;
        this.schedule = schedule;
    }

    public List<AdBreak> getSchedule() {
        return schedule;
    }

    public void setAdMessage(String adMessage) {
        this.adMessage = adMessage;
    }

    public void setSkipMessage(String skipMessage) {
        this.skipMessage = skipMessage;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }
}

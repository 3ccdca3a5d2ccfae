package com.longtailvideo.jwplayer.media.ads;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public enum AdSource {
    VAST
}

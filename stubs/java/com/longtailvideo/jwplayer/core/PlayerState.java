package com.longtailvideo.jwplayer.core;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public enum PlayerState {
    IDLE,
    PLAYING
}

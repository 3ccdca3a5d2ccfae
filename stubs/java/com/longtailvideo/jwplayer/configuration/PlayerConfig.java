package com.longtailvideo.jwplayer.configuration;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public class PlayerConfig {

    public static class Builder {
        public PlayerConfig build() {
            return new PlayerConfig();
        }
    }
}

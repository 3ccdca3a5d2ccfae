package com.longtailvideo.jwplayer.fullscreen;

import android.app.Activity;

import com.longtailvideo.jwplayer.JWPlayerView;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 * The player already fills its container, so the default handling has nothing to change.
 */
public class MaximizingFullscreenHandler {

    public MaximizingFullscreenHandler(Activity activity, JWPlayerView playerView) {
    }

    public void onFullscreenRequested() {
    }

    public void onFullscreenExitRequested() {
    }
}

package es.oblerio.canalsurtv;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Keeps the screen on while the player plays, and lets it go off again when the playlist ends or
 * fails. Leaving the player through Back clears the flag in MainActivity.
 */
public class KeepScreenOnHandler implements VideoPlayerEvents.OnPlayListener,
        VideoPlayerEvents.OnPlaylistCompleteListener, VideoPlayerEvents.OnErrorListenerV2 {

    private Window window;

    public KeepScreenOnHandler(JWPlayerView playerView, Window window) {
        this.window = window;
        playerView.addOnPlayListener(this);
        playerView.addOnPlaylistCompleteListener(this);
        playerView.addOnErrorListener(this);
    }

    @Override
    public void onPlay(PlayerState oldState) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPlaylistComplete() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}

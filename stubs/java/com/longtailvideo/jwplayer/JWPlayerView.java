package com.longtailvideo.jwplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.fullscreen.MaximizingFullscreenHandler;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 * It keeps its playlist, advertising and state and tells its listeners; it decodes nothing and
 * serves no ads, so the ad, error and completion listeners are never called. As in a real player,
 * events reach the listeners after the call that caused them, on the main thread. The position is
 * the time spent playing, in milliseconds.
 */
public class JWPlayerView extends FrameLayout {

    private PlayerConfig config;
    private String skin;
    private MaximizingFullscreenHandler fullscreenHandler;
    private List<PlaylistItem> playlist = Collections.emptyList();
    private Advertising advertising;
    private PlayerState state = PlayerState.IDLE;
    private long playingSince;
    private final Handler events = new Handler(Looper.getMainLooper());
    private final List<VideoPlayerEvents.OnPlayListener> playListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnPlaylistListener> playlistListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnPlaylistItemListener> playlistItemListeners = new ArrayList<>();

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The config is only stored; none of its settings are applied here.
     */
    public void setup(PlayerConfig config) {
        this.config = config;
    }

    public void setSkin(String skin) {
        this.skin = skin;
    }

    public void setFullscreenHandler(MaximizingFullscreenHandler handler) {
        fullscreenHandler = handler;
    }

    /**
     * The rotate argument is ignored here.
     */
    public void setFullscreen(boolean fullscreen, boolean rotate) {
        if (fullscreen)
            fullscreenHandler.onFullscreenRequested();
        else
            fullscreenHandler.onFullscreenExitRequested();
    }

    public void load(PlaylistItem item) {
        load(Collections.singletonList(item), null);
    }

    public void load(List<PlaylistItem> items) {
        load(items, null);
    }

    public void load(List<PlaylistItem> items, Advertising advertising) {
        playlist = new ArrayList<>(items);
        this.advertising = advertising;
        state = PlayerState.IDLE;
        final List<PlaylistItem> loaded = playlist;
        events.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnPlaylistListener l : new ArrayList<>(playlistListeners))
                    l.onPlaylist(loaded);
            }
        });
    }

    public void play() {
        final PlayerState old = state;
        final PlaylistItem item = playlist.get(0);
        state = PlayerState.PLAYING;
        playingSince = SystemClock.uptimeMillis();
        events.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnPlayListener l : new ArrayList<>(playListeners))
                    l.onPlay(old);
                for (VideoPlayerEvents.OnPlaylistItemListener l : new ArrayList<>(playlistItemListeners))
                    l.onPlaylistItem(0, item);
            }
        });
    }

    public PlayerState getState() {
        return state;
    }

    public List<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public Advertising getAdvertising() {
        return advertising;
    }

    /**
     * Always 0, since play() only starts the first item; the JW Player SDK reports the current
     * item's index.
     */
    public int getPlaylistIndex() {
        return 0;
    }

    /**
     * Milliseconds since play(), or 0 in any other state; the JW Player SDK gives the position in
     * seconds.
     */
    public double getPosition() {
        return state == PlayerState.PLAYING ? SystemClock.uptimeMillis() - playingSince : 0;
    }

    /**
     * These lifecycle calls do nothing here; in the JW Player SDK they pause and release the
     * player.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener l) {
        playListeners.add(l);
    }

    public void addOnPlaylistListener(VideoPlayerEvents.OnPlaylistListener l) {
        playlistListeners.add(l);
    }

    public void addOnPlaylistItemListener(VideoPlayerEvents.OnPlaylistItemListener l) {
        playlistItemListeners.add(l);
    }

    public void addOnPlaylistCompleteListener(VideoPlayerEvents.OnPlaylistCompleteListener l) {
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListenerV2 l) {
    }

    public void addOnAdErrorListener(AdvertisingEvents.OnAdErrorListener l) {
    }

    public void addOnAdRequestListener(AdvertisingEvents.OnAdRequestListenerV2 l) {
    }

    public void addOnAdPlayListener(AdvertisingEvents.OnAdPlayListenerV2 l) {
    }

    public void addOnAdCompanionsListener(AdvertisingEvents.OnAdCompanionsListener l) {
    }
}

package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.List;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public interface VideoPlayerEvents {

    interface OnErrorListenerV2 {
        void onError(ErrorEvent event);
    }

    interface OnPlayListener {
        void onPlay(PlayerState oldState);
    }

    interface OnPlaylistCompleteListener {
        void onPlaylistComplete();
    }

    interface OnPlaylistItemListener {
        void onPlaylistItem(int index, PlaylistItem item);
    }

    interface OnPlaylistListener {
        void onPlaylist(List<PlaylistItem> playlist);
    }
}

package com.longtailvideo.jwplayer.media.playlists;

/**
 * Stand-in for the JW Player SDK (a video renderer, not served by any registry): only what the app calls.
 */
public class PlaylistItem {
    private String file;
    private String title;

    public PlaylistItem(String file) {
        this.file = file;
    }

    public String getFile() {
        return file;
    }

    public String getTitle() {
        return title;
    }

    public static class Builder {
        private final PlaylistItem item = new PlaylistItem(null);

        public Builder file(String file) {
            item.file = file;
            return this;
        }

        public Builder title(String title) {
            item.title = title;
            return this;
        }

        public PlaylistItem build() {
            return item;
        }
    }
}

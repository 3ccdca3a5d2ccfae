package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaQueueItem;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 * The receiver's side is kept here: the loaded queue, the current item and position, and whether
 * it plays. Each change is told to the callbacks as a status update.
 */
public class RemoteMediaClient {

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private MediaQueueItem[] queue = new MediaQueueItem[0];
    private int currentItemIndex;
    private long streamPosition;
    private boolean playing;

    public void registerCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void queueLoad(MediaQueueItem[] items, int startIndex, int repeatMode, long playPosition, JSONObject customData) {
        queue = items;
        currentItemIndex = startIndex;
        streamPosition = playPosition;
        playing = true;
        statusUpdated();
    }

    public void togglePlayback() {
        playing = !playing;
        statusUpdated();
    }

    public MediaQueueItem[] getQueue() {
        return queue;
    }

    public int getCurrentItemIndex() {
        return currentItemIndex;
    }

    public long getApproximateStreamPosition() {
        return streamPosition;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getStreamDuration() {
        return queue.length == 0 ? 0 : queue[currentItemIndex].getMedia().getStreamDuration();
    }

    private void statusUpdated() {
        for (Callback callback : new ArrayList<>(callbacks))
            callback.onStatusUpdated();
    }
}

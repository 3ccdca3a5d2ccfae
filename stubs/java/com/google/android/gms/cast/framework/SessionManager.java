package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 */
public class SessionManager {
    private final CastContext castContext;
    private final List<SessionManagerListener<CastSession>> listeners = new ArrayList<>();
    private CastSession session;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return session;
    }

    @SuppressWarnings("unchecked")
    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        // The session class is ignored, so every listener gets CastSession events; the Cast SDK
        // delivers only sessions of the given class.
        listeners.add((SessionManagerListener<CastSession>) listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.remove(listener);
    }

    /**
     * Starts a session on the device when there is none, and ends the current one otherwise.
     */
    void toggleSession() {
        // Starting never fails here, so onSessionStartFailed is never called.
        List<SessionManagerListener<CastSession>> told = new ArrayList<>(listeners);
        if (session == null) {
            CastSession started = new CastSession();
            castContext.setCastState(CastState.CONNECTING);
            for (SessionManagerListener<CastSession> listener : told)
                listener.onSessionStarting(started);
            started.connected = true;
            session = started;
            castContext.setCastState(CastState.CONNECTED);
            for (SessionManagerListener<CastSession> listener : told)
                listener.onSessionStarted(started, UUID.randomUUID().toString());
        } else {
            CastSession ended = session;
            for (SessionManagerListener<CastSession> listener : told)
                listener.onSessionEnding(ended);
            ended.connected = false;
            session = null;
            castContext.setCastState(CastState.NOT_CONNECTED);
            for (SessionManagerListener<CastSession> listener : told)
                listener.onSessionEnded(ended, 0);
        }
    }
}

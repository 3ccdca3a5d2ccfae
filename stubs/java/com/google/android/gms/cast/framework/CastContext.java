package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 * Its options come from the OptionsProvider that the manifest names. It stands for one receiver
 * device, found when a cast button is set up.
 */
public class CastContext {
    public static final String OPTIONS_PROVIDER_CLASS_NAME_KEY = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;
    private final CastOptions castOptions;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastStateListener> castStateListeners = new ArrayList<>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    /**
     * Any thread may call this here; the Cast SDK throws IllegalStateException unless it is called
     * on the main thread.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        if (instance == null)
            instance = new CastContext(context.getApplicationContext());
        return instance;
    }

    private CastContext(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String provider = info.metaData.getString(OPTIONS_PROVIDER_CLASS_NAME_KEY);
            castOptions = ((OptionsProvider) Class.forName(provider).newInstance()).getCastOptions(context);
        } catch (Exception e) {
            throw new IllegalStateException("The manifest names no usable " + OPTIONS_PROVIDER_CLASS_NAME_KEY, e);
        }
    }

    public CastOptions getCastOptions() {
        return castOptions;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public void addCastStateListener(CastStateListener listener) {
        castStateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    /**
     * The Cast SDK discovers devices itself; here one device appears only when a cast button is
     * set up.
     */
    void deviceFound() {
        if (castState == CastState.NO_DEVICES_AVAILABLE)
            setCastState(CastState.NOT_CONNECTED);
    }

    void setCastState(int state) {
        castState = state;
        for (CastStateListener listener : new ArrayList<>(castStateListeners))
            listener.onCastStateChanged(state);
    }
}

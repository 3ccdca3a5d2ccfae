package com.google.android.gms.cast.framework;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 */
public abstract class SessionProvider {
}

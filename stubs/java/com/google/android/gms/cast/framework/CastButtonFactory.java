package com.google.android.gms.cast.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 * Choosing the cast button starts a session on the device, and choosing it again ends it.
 * Setting a button up finds the device a moment later.
 */
public final class CastButtonFactory {

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        final CastContext castContext = CastContext.getSharedInstance(context);
        MenuItem item = menu.findItem(menuResourceId);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                castContext.getSessionManager().toggleSession();
                return true;
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                castContext.deviceFound();
            }
        });
        return item;
    }
}

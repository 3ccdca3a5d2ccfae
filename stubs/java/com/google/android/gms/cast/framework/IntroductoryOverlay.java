package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 * The overlay is a full-window text over the activity; a touch dismisses it. With setSingleTime
 * it is shown once per installation.
 */
public class IntroductoryOverlay {

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    private final Activity activity;
    private String titleText;
    private boolean singleTime;
    private OnOverlayDismissedListener listener;
    private TextView view;

    private IntroductoryOverlay(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        SharedPreferences shown = activity.getSharedPreferences("IntroductoryOverlay", 0);
        if (singleTime && shown.getBoolean("shown", false))
            return;
        shown.edit().putBoolean("shown", true).apply();
        view = new TextView(activity);
        view.setText(titleText);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xE01565C0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
                if (listener != null)
                    listener.onOverlayDismissed();
            }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void remove() {
        if (view != null && view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
    }

    public static class Builder {
        private final IntroductoryOverlay overlay;

        /**
         * The menu item is ignored: the overlay covers the whole window instead of highlighting
         * the item as the Cast SDK does.
         */
        public Builder(Activity activity, MenuItem menuItem) {
            overlay = new IntroductoryOverlay(activity);
        }

        public Builder setTitleText(String titleText) {
            overlay.titleText = titleText;
            return this;
        }

        public Builder setSingleTime() {
            overlay.singleTime = true;
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            overlay.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return overlay;
        }
    }
}

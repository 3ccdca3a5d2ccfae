package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.cast.framework.R;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

/**
 * Stand-in for the Cast SDK (a device link, not served by any registry): only what the app calls.
 * The full-screen controller of the current session: its layout holds the seek area.
 */
public class ExpandedControllerActivity extends AppCompatActivity {
    private UIMediaController uiMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_expanded_controller_activity);
        uiMediaController = new UIMediaController(this);
    }

    public UIMediaController getUIMediaController() {
        return uiMediaController;
    }
}

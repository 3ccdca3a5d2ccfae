package es.oblerio.canalsurtv;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Host part: Robolectric's Activity.onBackPressed only finishes the activity. Android first pops
 * the activity's own fragment back stack, and finishes only when it is empty; this does the same.
 */
@Implements(Activity.class)
public class ShadowAtras extends ShadowActivity {

    @Implementation
    @Override
    protected void onBackPressed() {
        if (!realActivity.getFragmentManager().popBackStackImmediate())
            super.onBackPressed();
    }
}

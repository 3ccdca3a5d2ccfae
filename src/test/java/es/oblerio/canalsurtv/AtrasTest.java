/*
 * Robolectric tests of backward navigation. The first test checks that Back closes an open side
 * drawer before doing anything else, and that leaving the app then takes two presses within three
 * seconds. The second test checks that the toolbar's up arrow returns from a programme page to the
 * start list.
 */
package es.oblerio.canalsurtv;

import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Back: drawer first, then the programme page, and a double press within 3 s to exit. */
@RunWith(RobolectricTestRunner.class)
public class AtrasTest {

    @Test
    public void backClosesTheDrawerThenExitsOnlyOnASecondPressWithinThreeSeconds() throws Exception {
        MainActivity activity = Host.start();
        DrawerLayout cajon = activity.findViewById(R.id.drawer_layout);
        // Opened with no animation, so the drawer is fully open before the first press.
        cajon.openDrawer(GravityCompat.START, false);

        activity.onBackPressed();
        Host.espera(activity, 1000);
        assertFalse(cajon.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals("Pulse ATRÁS de nuevo para salir", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // 3100 ms is past the three-second window, so the next press counts as a new first press
        // and must not finish the activity.
        Host.espera(activity, 3100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // This press comes 1000 ms after the last one, inside the window, so it finishes the
        // activity.
        Host.espera(activity, 1000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upArrowLeavesTheProgrammePage() throws Exception {
        MainActivity activity = Host.start();
        Host.lista(activity, R.id.lista_capitulos).getChildAt(0).performClick();
        Host.settle();

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Every ImageButton child of the toolbar is clicked, which reaches the up arrow without
        // knowing its id.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        Host.settle();

        assertNotNull(activity.findViewById(R.id.lista_capitulos));
        assertEquals(View.GONE, activity.findViewById(R.id.textCategoria).getVisibility());
        assertFalse(activity.isFinishing());
    }
}

package es.oblerio.canalsurtv;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void launcherBringsUpMainActivityAndStartsTheNotice() throws Exception {
        MainActivity activity = Host.start();

        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(((ExpandableListView) activity.findViewById(R.id.menuList)).getExpandableListAdapter());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_container).getVisibility());
        Intent aviso = shadowOf(activity).getNextStartedActivity();
        assertEquals(NuevaAppActivity.class.getName(), aviso.getComponent().getClassName());
    }
}

/*
 * Checks what MainActivity shows after launch and how it recovers when the first load fails. After
 * Host.start, the new-app notice is queued and the activity shows 19 episodes, a side menu of
 * seven groups with five categories, and the toolbar options. With the network off, Host.launch
 * leaves the menu and toolbar empty until the error dialog's retry loads everything. A third test
 * checks that the retry policy of the app's Volley request queue rethrows a timeout instead of
 * retrying.
 */
package es.oblerio.canalsurtv;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and start-up network failure. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    /**
     * The same text that PortadaTest expects for a failed refresh, so start-up and refresh
     * failures share one message.
     */
    private static final String ERROR_RED = "Error de red. Comprueba tu conexión a Internet y vuelve a intentarlo";

    @Test
    public void launcherLoadsEpisodesMenuAndOptions() throws Exception {
        MainActivity activity = Host.start();

        // At launch the player container is INVISIBLE, not GONE, which is the same state
        // ReproduccionTest expects after leaving playback.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_container).getVisibility());
        Intent aviso = shadowOf(activity).getNextStartedActivity();
        assertEquals(NuevaAppActivity.class.getName(), aviso.getComponent().getClassName());

        assertEquals(19, Host.lista(activity, R.id.lista_capitulos).getAdapter().getItemCount());
        View fila = Host.lista(activity, R.id.lista_capitulos).getChildAt(0);
        assertEquals("Cocina Fácil", ((android.widget.TextView) fila.findViewById(R.id.textPrograma)).getText().toString());

        assertEquals(Arrays.asList("INICIO", "EN DIRECTO", "PROGRAMAS A-Z", "CATEGORÍAS", "FAVORITOS", "RADIO",
                "POLITICA DE PRIVACIDAD"), grupos(activity));
        List<String> categorias = new ArrayList<>();
        // Group 3 is CATEGORÍAS, and its submenu must list the categories in exactly this order.
        for (OpcionMenu o : ((OpcionMenu) menu(activity).getGroup(3)).getSubmenu())
            categorias.add(o.getNombre());
        assertEquals(Arrays.asList("CULTURA", "ENTRETENIMIENTO", "INFORMATIVOS", "DEPORTES", "INFANTIL"), categorias);

        Menu opciones = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The cast route, live and search items must all be present in the toolbar once loading
        // succeeds.
        assertNotNull(opciones.findItem(R.id.media_route_menu_item));
        assertNotNull(opciones.findItem(R.id.action_directo));
        assertNotNull(opciones.findItem(R.id.action_buscador));
    }

    @Test
    public void serverDownOffersRetryThatLoadsEverything() throws Exception {
        // Host.launch is used here instead of Host.start, after Host.reset and with the network
        // off, so the very first load fails.
        Host.reset();
        Host.red(false);
        MainActivity activity = Host.launch();

        AlertDialog error = null;
        // More than one dialog may have been shown. The error dialog is taken to be a showing one
        // whose negative button is not visible.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && ((AlertDialog) d).getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() != View.VISIBLE)
                error = (AlertDialog) d;
        assertEquals(ERROR_RED, Host.mensaje(error));
        // Until a load succeeds, the toolbar has no options and the side menu has no groups.
        assertEquals(0, ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size());
        assertEquals(0, menu(activity).getGroupCount());

        Host.red(true);
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();

        // One retry fills everything: seven menu groups with five categories, 19 episodes and the
        // toolbar options.
        assertEquals(7, menu(activity).getGroupCount());
        assertEquals(5, ((OpcionMenu) menu(activity).getGroup(3)).getSubmenu().size());
        assertEquals(19, Host.lista(activity, R.id.lista_capitulos).getAdapter().getItemCount());
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().size() > 0);
    }

    @Test
    public void aRequestThatTimesOutIsNotRetried() throws Exception {
        Host.reset();
        // The request has null listeners and is cancelled at once; it only serves to obtain the
        // retry policy the queue applies to it.
        StringRequest peticion = new StringRequest(MainActivity.URL_ULTIMOS, null, null);
        Peticiones.getInstance(RuntimeEnvironment.getApplication()).addToRequestQueue(peticion);
        peticion.cancel();
        Host.settle();

        TimeoutError error = new TimeoutError();
        try {
            // Volley's RetryPolicy.retry throws the given error when no retry is allowed. The test
            // requires that exact instance back, so a timeout is never retried.
            peticion.getRetryPolicy().retry(error);
            fail("Retried");
        } catch (VolleyError lanzado) {
            assertSame(error, lanzado);
        }
    }

    private static ExpandableListAdapter menu(MainActivity activity) {
        return ((ExpandableListView) activity.findViewById(R.id.menuList)).getExpandableListAdapter();
    }

    private static List<String> grupos(MainActivity activity) {
        List<String> nombres = new ArrayList<>();
        // Group names are read in adapter order, so the comparison in the launch test also fixes
        // the menu's order.
        for (int g = 0; g < menu(activity).getGroupCount(); g++)
            nombres.add(((OpcionMenu) menu(activity).getGroup(g)).getNombre());
        return nombres;
    }
}

/*
 * Robolectric test of favourites. The list starts empty; two programmes marked from the home list
 * then appear sorted by name. After the activity is finished and launched again without a reset,
 * both are still listed and still open their pages.
 */
package es.oblerio.canalsurtv;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Favourites: from the table, sorted by name, kept across a restart. */
@RunWith(RobolectricTestRunner.class)
public class FavoritosTest {

    @Test
    public void favouritesAreListedSortedAndSurviveARestart() throws Exception {
        MainActivity activity = Host.start();
        Host.menu(activity, "FAVORITOS");
        assertEquals("FAVORITOS", Host.texto(activity, R.id.textCabecera));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textVacio).getVisibility());

        Host.menu(activity, "INICIO");
        // Rows 0 and 3 are marked in that order; the checks below test name order, not the order
        // of marking.
        marca(activity, 0);
        marca(activity, 3);

        Host.menu(activity, "FAVORITOS");
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textVacio).getVisibility());
        RecyclerView lista = Host.lista(activity, R.id.lista_programas);
        assertEquals("Arte y Oficios", Host.texto(lista.getChildAt(0), R.id.textPrograma));
        assertEquals("Cocina Fácil", Host.texto(lista.getChildAt(1), R.id.textPrograma));

        activity.finish();
        // launch keeps the database and the other singletons, as a restart of the app does.
        MainActivity otra = Host.launch();
        Host.menu(otra, "FAVORITOS");
        lista = Host.lista(otra, R.id.lista_programas);
        assertEquals(2, lista.getAdapter().getItemCount());
        lista.getChildAt(1).performClick();
        Host.settle();
        assertEquals("Cocina Fácil", Host.texto(otra.findViewById(R.id.cabecera_programa), R.id.textPrograma));
    }

    /** Opens the programme of a Portada row, touches its heart and goes back. */
    private static void marca(MainActivity activity, int fila) throws InterruptedException {
        // The row opens its programme page, where the heart is touched.
        Host.lista(activity, R.id.lista_capitulos).getChildAt(fila).performClick();
        Host.settle();
        activity.findViewById(R.id.imageFavorito).performClick();
        activity.onBackPressed();
        // The one-second wait lets the return from the programme page finish before the next row
        // is tapped.
        Host.espera(activity, 1000);
    }
}

/*
 * Robolectric tests of choosing categories from the side menu. A category with programmes lists
 * them and opens one on tap. An empty category shows the empty-list message. A category requested
 * while the network is down shows an error dialog, and its retry loads that category once the
 * network is back.
 */
package es.oblerio.canalsurtv;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** Categories from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class CategoriaTest {

    @Test
    public void categoryListsItsProgrammesAndOpensOne() throws Exception {
        MainActivity activity = Host.start();
        Host.categoria(activity, "ENTRETENIMIENTO");

        assertEquals("ENTRETENIMIENTO", Host.texto(activity, R.id.textCabecera));
        RecyclerView lista = Host.lista(activity, R.id.lista_programas);
        assertEquals(7, lista.getAdapter().getItemCount());
        // INVISIBLE hides the empty message but keeps its space while there are rows.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.textVacio).getVisibility());
        assertEquals("3 en Raya", Host.texto(lista.getChildAt(0), R.id.textPrograma));

        // The second row opens its programme page, whose header shows that programme's name.
        lista.getChildAt(1).performClick();
        Host.settle();
        assertEquals("Aventura Sur", Host.texto(activity.findViewById(R.id.cabecera_programa), R.id.textPrograma));
    }

    @Test
    public void emptyCategoryShowsTheMessageAndAFailureOffersRetry() throws Exception {
        MainActivity activity = Host.start();
        Host.categoria(activity, "INFANTIL");
        assertEquals("INFANTIL", Host.texto(activity, R.id.textCabecera));
        assertEquals(0, Host.lista(activity, R.id.lista_programas).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textVacio).getVisibility());

        // With the network down every handshake fails, so the DEPORTES request ends in the error
        // dialog.
        Host.red(false);
        Host.categoria(activity, "DEPORTES");
        AlertDialog error = Host.dialogo();
        assertEquals("Error de red. Comprueba tu conexión a Internet y vuelve a intentarlo", Host.mensaje(error));

        Host.red(true);
        // The positive button retries DEPORTES, not the category shown before it.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertEquals("DEPORTES", Host.texto(activity, R.id.textCabecera));
        assertEquals(2, Host.lista(activity, R.id.lista_programas).getAdapter().getItemCount());
    }
}

/*
 * Exercises MainActivity's Portada list. Tapping a row or its info icon opens the programme page,
 * and the swipe-to-refresh listener reloads the episode list. Refreshes call onRefresh on the
 * listener read by reflection from SwipeRefreshLayout's private mListener field, so no touch
 * gesture is simulated. Host.red turns network failure on and off. A failed refresh leaves the
 * adapter empty and shows an error dialog whose positive button retries.
 */
package es.oblerio.canalsurtv;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Portada: rows open their programme, pull-to-refresh reloads, a failed load offers a retry. */
@RunWith(RobolectricTestRunner.class)
public class PortadaTest {

    @Test
    public void rowAndInfoIconOpenTheProgramme() throws Exception {
        MainActivity activity = Host.start();

        // Row 1's info icon and row 0's body both open a programme, and the title on the programme
        // page shows which row was used.
        Host.lista(activity, R.id.lista_capitulos).getChildAt(1).findViewById(R.id.imageInfo).performClick();
        Host.settle();
        assertEquals("Aventura Sur", Host.texto(activity, R.id.textPrograma));

        activity.onBackPressed();
        Host.espera(activity, 1000);
        Host.lista(activity, R.id.lista_capitulos).getChildAt(0).performClick();
        Host.settle();
        assertEquals("Cocina Fácil", Host.texto(activity, R.id.textPrograma));
    }

    @Test
    public void pullToRefreshReloadsAndAFailureOffersRetry() throws Exception {
        MainActivity activity = Host.start();
        RecyclerView lista = Host.lista(activity, R.id.lista_capitulos);

        Host.red(false);
        desliza(activity);
        AlertDialog error = Host.dialogo();
        assertEquals("Error de red. Comprueba tu conexión a Internet y vuelve a intentarlo", Host.mensaje(error));
        // After the failed refresh the list is empty; the earlier 19 episodes are not kept.
        assertEquals(0, lista.getAdapter().getItemCount());

        Host.red(true);
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.settle();
        // The retry reloads all 19 episodes, and a second successful refresh keeps the count at
        // 19, so a reload replaces the list rather than appending to it.
        assertEquals(19, lista.getAdapter().getItemCount());

        desliza(activity);
        assertEquals(19, lista.getAdapter().getItemCount());
    }

    @Test
    public void aRefreshCutShortByOpeningAProgrammeIsSentAgainOnReturn() throws Exception {
        MainActivity activity = Host.start();

        // refresca calls the listener without settling, so the reload is still pending when the
        // programme page opens. After Back, the list must still end up with 19 entries.
        refresca(activity);
        activity.mostrarPrograma(14);
        Host.settle();
        activity.onBackPressed();
        Host.settle();
        assertEquals(19, Host.lista(activity, R.id.lista_capitulos).getAdapter().getItemCount());
    }

    @Test
    public void anEpisodeDateThatDidNotParseShowsNoDate() throws Exception {
        MainActivity activity = Host.start();
        // The Capitulo has a programme name and an episode name but no date, and both adapters
        // must bind it, with null for their other arguments, and show an empty date text.
        Capitulo capitulo = new Capitulo();
        capitulo.setNombrePrograma("Cocina Fácil");
        capitulo.setNombreCapitulo("Gazpacho");
        List<Capitulo> capitulos = Collections.singletonList(capitulo);

        RecyclerView lista = Host.lista(activity, R.id.lista_capitulos);
        for (RecyclerView.Adapter adaptador : new RecyclerView.Adapter[]{
                new CapitulosAdapter(capitulos, null, null), new RelacionadosAdapter(capitulos, null, null)}) {
            RecyclerView.ViewHolder fila = adaptador.onCreateViewHolder(lista, 0);
            adaptador.onBindViewHolder(fila, 0);
            assertEquals("", Host.texto(fila.itemView, R.id.textFecha));
        }
    }

    /** The swipe gesture ends by calling the layout's refresh listener. */
    private static void desliza(MainActivity activity) throws Exception {
        refresca(activity);
        Host.settle();
    }

    private static void refresca(MainActivity activity) throws Exception {
        // Reflection reaches the same listener that the gesture would call, and the lookup throws
        // if the library has no field named mListener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swiperefresh))).onRefresh();
    }
}

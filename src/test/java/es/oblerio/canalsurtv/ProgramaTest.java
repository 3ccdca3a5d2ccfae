/*
 * Opens the programme page for the first Portada row through abrePrimero and checks what the page
 * shows and does. The header fields and the related-episodes list come from that row's programme.
 * The share icons must start intents whose URLs carry the episode id. That URL is URL-encoded for
 * the web sharers and left plain inside an ACTION_SEND wrapped in a chooser. The heart icon
 * toggles programme 14 both in MainActivity's in-memory list and in the DBHelper table.
 */
package es.oblerio.canalsurtv;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Programme page: header, related episodes, sharing and the favourite heart. */
@RunWith(RobolectricTestRunner.class)
public class ProgramaTest {

    @Test
    public void headerAndRelatedEpisodesOfTheProgramme() throws Exception {
        MainActivity activity = abrePrimero();

        View cabecera = activity.findViewById(R.id.cabecera_programa);
        assertEquals("Cocina Fácil", Host.texto(cabecera, R.id.textPrograma));
        assertEquals("Gazpacho", Host.texto(cabecera, R.id.textCapitulo));
        // The date is shown as day/month/year, with two digits for the day and for the month.
        assertEquals("16/12/2026", Host.texto(cabecera, R.id.textFecha));
        assertEquals("Recetas de temporada paso a paso.", Host.texto(cabecera, R.id.textDescripcion).trim());
        RecyclerView relacionados = Host.lista(activity, R.id.lista_anteriores);
        // The related list holds two episodes, and its first row is episode 140, the one the
        // sharing test uses.
        assertEquals(2, relacionados.getAdapter().getItemCount());
        assertEquals("Salmorejo", Host.texto(relacionados.getChildAt(0), R.id.textCapitulo));
        assertEquals("09/12/2026", Host.texto(relacionados.getChildAt(0), R.id.textFecha));
    }

    @Test
    public void sharesTheEpisodeUrl() throws Exception {
        MainActivity activity = abrePrimero();
        // Earlier intents, such as the new-app notice started at launch, may still be queued, so
        // the queue is drained first and each share click can then be matched to the next intent.
        ShadowActivity shadow = shadowOf(activity);
        while (shadow.getNextStartedActivity() != null) ;

        View cabecera = activity.findViewById(R.id.cabecera_programa);
        cabecera.findViewById(R.id.imageFacebook).performClick();
        // The web sharers receive the episode page URL as a query parameter, so its ? and = appear
        // as %3F and %3D; id 141 is the episode shown in the header.
        assertTrue(shadow.getNextStartedActivity().getDataString()
                .matches("https://www\\.facebook\\.com/sharer/sharer\\.php\\?u=.*multimedia\\.html%3Fid%3D141"));
        cabecera.findViewById(R.id.imageTwitter).performClick();
        assertTrue(shadow.getNextStartedActivity().getDataString()
                .matches("https://twitter\\.com/intent/tweet\\?url=.*multimedia\\.html%3Fid%3D141"));
        cabecera.findViewById(R.id.imageCompartir).performClick();
        // The generic share icon's intent goes through compartido, which unwraps the chooser and
        // returns the plain, unencoded text.
        assertTrue(compartido(shadow.getNextStartedActivity()).endsWith("multimedia.html?id=141"));

        View fila = Host.lista(activity, R.id.lista_anteriores).getChildAt(0);
        // Rows of the related list have their own share icons, which use the row's episode id
        // (140) and not the header's.
        fila.findViewById(R.id.imageCompartir).performClick();
        assertTrue(compartido(shadow.getNextStartedActivity()).endsWith("multimedia.html?id=140"));
        fila.findViewById(R.id.imageTwitter).performClick();
        assertTrue(shadow.getNextStartedActivity().getDataString().endsWith("multimedia.html%3Fid%3D140"));
    }

    @Test
    public void heartTogglesTheFavouriteInMemoryAndInTheTable() throws Exception {
        MainActivity activity = abrePrimero();

        activity.findViewById(R.id.imageFavorito).performClick();
        Host.settle();
        // Programme 14 is the one opened from row 0. The first click adds it to both the
        // activity's list and the table, and the second click removes it from both.
        assertTrue(activity.getProgramasFavoritos().contains(14));
        assertTrue(DBHelper.getInstance(activity).getProgramasFavoritos().contains(14));

        activity.findViewById(R.id.imageFavorito).performClick();
        Host.settle();
        assertFalse(activity.getProgramasFavoritos().contains(14));
        assertFalse(DBHelper.getInstance(activity).getProgramasFavoritos().contains(14));
    }

    private static MainActivity abrePrimero() throws Exception {
        MainActivity activity = Host.start();
        // Row 0 is the Cocina Fácil programme, whose page every test in this class starts from.
        Host.lista(activity, R.id.lista_capitulos).getChildAt(0).performClick();
        Host.settle();
        return activity;
    }

    /**
     * Asserts the two-level shape: an ACTION_CHOOSER whose EXTRA_INTENT is an ACTION_SEND carrying
     * the URL in EXTRA_TEXT.
     */
    private static String compartido(Intent selector) {
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        return envio.getStringExtra(Intent.EXTRA_TEXT);
    }
}

/*
 * Checks the new-app notice activity that MainActivity starts at launch, replaying the captured
 * notice intent into fresh NuevaAppActivity instances. The download button's label and target
 * depend on whether the advertised package is installed. The first test therefore reads the
 * package id from the store intent, installs it through Host and rebuilds the activity from the
 * same intent to reach the other case.
 */
package es.oblerio.canalsurtv;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-app notice that the start opens. */
@RunWith(RobolectricTestRunner.class)
public class NuevaAppTest {

    @Test
    public void descargarOpensTheStorePageOrTheInstalledAppAndCloses() throws Exception {
        // The launched activity's next started intent is the notice, and it is reused for every
        // rebuild below.
        Intent aviso = shadowOf(Host.start()).getNextStartedActivity();

        NuevaAppActivity nueva = Robolectric.buildActivity(NuevaAppActivity.class, aviso).setup().get();
        Button descargar = nueva.findViewById(R.id.bDescargar);
        assertEquals("Descargar", descargar.getText().toString());
        descargar.performClick();
        Intent tienda = shadowOf(nueva).getNextStartedActivity();
        assertTrue(tienda.getDataString().startsWith("market://details?id="));
        assertTrue(nueva.isFinishing());

        String paquete = tienda.getData().getQueryParameter("id");
        // The activity is rebuilt so that setup runs with the package installed; the same notice
        // intent is passed again.
        Host.instala(paquete);
        nueva = Robolectric.buildActivity(NuevaAppActivity.class, aviso).setup().get();
        descargar = nueva.findViewById(R.id.bDescargar);
        assertEquals("Abrir", descargar.getText().toString());
        descargar.performClick();
        // Once the package is installed, the click starts an intent addressed to that package
        // instead of the store page.
        assertEquals(paquete, shadowOf(nueva).getNextStartedActivity().getPackage());
        assertTrue(nueva.isFinishing());
    }

    @Test
    public void cerrarCloses() throws Exception {
        Intent aviso = shadowOf(Host.start()).getNextStartedActivity();
        NuevaAppActivity nueva = Robolectric.buildActivity(NuevaAppActivity.class, aviso).setup().get();
        nueva.findViewById(R.id.bCerrar).performClick();
        assertTrue(nueva.isFinishing());
    }
}

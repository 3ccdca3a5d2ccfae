/*
 * Robolectric tests of the A-Z programme list and the strip of index letters beside it. A
 * simulated finger on a letter scrolls the list so that the first programme with that initial is
 * on top, and shows the letter in a label. When no programme starts with the letter, the list
 * stays where it was and an accessibility announcement is sent. The last test feeds a new list
 * straight into the fragment and checks that both the rows and the letters are rebuilt from it.
 */
package es.oblerio.canalsurtv;

import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccessibilityManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Programas A-Z and its letter index. */
@RunWith(RobolectricTestRunner.class)
public class BuscadorTest {

    @Test
    public void menuEntryListsAllProgrammesAndALetterJumpsToItsFirst() throws Exception {
        MainActivity activity = Host.start();
        Host.menu(activity, "PROGRAMAS A-Z");

        assertEquals("PROGRAMAS A-Z", Host.texto(activity, R.id.textCabecera));
        RecyclerView lista = Host.lista(activity, R.id.lista_programas);
        // All 17 programmes must be in the adapter, even though only some rows are on screen.
        assertEquals(17, lista.getAdapter().getItemCount());

        toca(activity, "C");
        assertEquals("Campo y Mar", primero(lista));
        assertEquals("C", Host.texto(activity, R.id.textLetra));
        // '#' stands for names starting with a digit, and its first match is expected at the very
        // top.
        toca(activity, "#");
        assertEquals("2 Minutos", primero(lista));
        // V's match is near the end and cannot scroll to the top, so the check reads position 16,
        // the last of 17 rows, rather than the first visible one.
        toca(activity, "V");
        assertEquals("Viajeros", Host.texto(((LinearLayoutManager) lista.getLayoutManager())
                .findViewByPosition(16), R.id.textPrograma));
    }

    @Test
    public void searchActionOpensItAndALetterWithoutProgrammesIsAnnounced() throws Exception {
        MainActivity activity = Host.start();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_buscador, 0);
        Host.settle();
        RecyclerView lista = Host.lista(activity, R.id.lista_programas);
        ShadowAccessibilityManager accesibilidad = shadowOf((AccessibilityManager) activity.getSystemService(AccessibilityManager.class));
        // Accessibility is switched on so that announcements are sent and recorded by the shadow.
        accesibilidad.setEnabled(true);

        toca(activity, "Z");

        // No programme starts with Z, so the list keeps its first row.
        assertEquals("2 Minutos", primero(lista));
        assertTrue(avisos(accesibilidad).contains("No hay programas que empiecen con Z"));
    }

    @Test
    public void aNewListOfProgrammesReplacesTheRowsAndTheLetters() throws Exception {
        MainActivity activity = Host.start();
        Host.menu(activity, "PROGRAMAS A-Z");
        ShadowAccessibilityManager accesibilidad = shadowOf((AccessibilityManager) activity.getSystemService(AccessibilityManager.class));
        accesibilidad.setEnabled(true);
        // The only programme in the new list starts with B, which leaves C without programmes.
        Programa bravo = new Programa(30);
        bravo.setNombrePrograma("Bravo");

        ((BuscadorFragment) activity.getFragmentManager().findFragmentByTag("BUSCADOR")).refrescaProgramas(Collections.singletonList(bravo));
        // A short run of the looper lets the adapter and the letter strip redraw from the new
        // list.
        Host.espera(activity, 100);
        RecyclerView lista = Host.lista(activity, R.id.lista_programas);
        assertEquals("Bravo", primero(lista));
        toca(activity, "C");
        assertTrue(avisos(accesibilidad).contains("No hay programas que empiecen con C"));
    }

    /** The announcements sent; the letter label's text change may send a content-changed event after one. */
    private static String avisos(ShadowAccessibilityManager accesibilidad) {
        // Only the text of announcement events is joined and other event types are skipped, so a
        // contains check finds the message whatever was sent around it.
        String avisos = "";
        for (AccessibilityEvent evento : accesibilidad.getSentAccessibilityEvents())
            if (evento.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT)
                avisos += evento.getText();
        return avisos;
    }

    /** A finger put on one letter of the index strip and lifted. */
    private static void toca(MainActivity activity, String letra) throws InterruptedException {
        // The letter's view is found by its text. If no child shows that letter, nothing is
        // touched.
        ViewGroup indice = activity.findViewById(R.id.areaIndice);
        for (int i = 0; i < indice.getChildCount(); i++) {
            View hijo = indice.getChildAt(i);
            if (((TextView) hijo).getText().toString().equals(letra)) {
                long t = SystemClock.uptimeMillis();
                // Child bounds are relative to the strip, so these are the centre in the strip's
                // own coordinates; for example, a child with top 40 and bottom 60 is touched at y
                // 50.
                float x = (hijo.getLeft() + hijo.getRight()) / 2f, y = (hijo.getTop() + hijo.getBottom()) / 2f;
                indice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                // Settling between the down and up events lets work posted by the down event run
                // while the finger is still on the strip.
                Host.settle();
                indice.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
    }

    private static String primero(RecyclerView lista) {
        // Reads the name in the row the layout manager reports as first visible, which after a
        // jump is the programme scrolled to the top.
        LinearLayoutManager llm = (LinearLayoutManager) lista.getLayoutManager();
        return Host.texto(llm.findViewByPosition(llm.findFirstVisibleItemPosition()), R.id.textPrograma);
    }
}

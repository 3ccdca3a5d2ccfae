package es.oblerio.canalsurtv;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start: the host's part and no more. It launches the app through the manifest's
 * launcher intent, runs the main looper until the first screen settles, writes that screen to
 * target/start.png and prints its visible texts. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity activity = Host.start();
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.settle();

        // Nothing draws frames here, so the screen's entry animations are ended before it is drawn.
        View pantalla = activity.getWindow().getDecorView();
        sinAnimaciones(pantalla);
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        try (FileOutputStream salida = new FileOutputStream("target/start.png")) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Screen written to target/start.png. Visible texts:");
        List<String> textos = Host.textos(pantalla);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        if (dialogo != null && dialogo.isShowing())
            textos.addAll(Host.textos(dialogo.getWindow().getDecorView()));
        for (String texto : textos)
            System.out.println("  " + texto);
    }

    private static void sinAnimaciones(View vista) {
        vista.clearAnimation();
        if (vista instanceof ViewGroup) {
            ((ViewGroup) vista).setLayoutAnimation(null);
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                sinAnimaciones(((ViewGroup) vista).getChildAt(i));
        }
    }
}

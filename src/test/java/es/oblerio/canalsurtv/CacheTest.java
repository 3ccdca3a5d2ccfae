/*
 * Robolectric test of the start-up clearing of Glide's caches. A file is put in the photo cache
 * directory. A relaunch within 48 hours must keep that file and the stored time. Once the stored
 * time is pushed back past the limit, the next launch must delete the file and store a new time.
 */
package es.oblerio.canalsurtv;

import android.content.SharedPreferences;

import com.bumptech.glide.Glide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Glide's caches cleared at start-up once 48 hours have passed since the stored time. */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    @Test
    public void imageCacheIsClearedOnlyWhenTheStoredTimeIsOverTwoDaysOld() throws Exception {
        MainActivity activity = Host.start();
        SharedPreferences ajustes = activity.getSharedPreferences("preferencias", 0);
        long guardado = ajustes.getLong(MainActivity.ULTIMA_LIMPIEZA_CACHE, 0);
        // The first start stores a time when none was there.
        assertTrue(guardado > 0);

        File imagen = imagenEnCache();
        activity.finish();
        activity = Host.launch();
        // The sleep gives any background clearing time to run before the file is checked.
        Thread.sleep(1000);
        Host.settle();
        assertTrue(imagen.exists());
        assertEquals(guardado, ajustes.getLong(MainActivity.ULTIMA_LIMPIEZA_CACHE, 0));

        // This is 49 hours before the stored time, one hour past the limit: 49 × 60 × 60 × 1000 =
        // 176,400,000 ms, kept in a long by the L suffix.
        long antiguo = guardado - 49L * 60 * 60 * 1000;
        ajustes.edit().putLong(MainActivity.ULTIMA_LIMPIEZA_CACHE, antiguo).commit();
        activity.finish();
        Host.launch();
        // The deletion can finish after launch returns, so the file is polled up to 100 times, 50
        // ms apart, for about 5 seconds.
        for (int i = 0; i < 100 && imagen.exists(); i++) {
            Thread.sleep(50);
            Host.settle();
        }
        assertFalse(imagen.exists());
        assertNotEquals(antiguo, ajustes.getLong(MainActivity.ULTIMA_LIMPIEZA_CACHE, 0));
    }

    private static File imagenEnCache() throws Exception {
        File cache = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        File imagen = new File(cache, "imagen.0");
        assertTrue(imagen.exists() || imagen.createNewFile());
        return imagen;
    }
}

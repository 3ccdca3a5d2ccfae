package es.oblerio.canalsurtv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app the way the launcher does, and runs the main looper until every
 * request to the stub server has been answered and delivered.
 */
final class Host {

    private static final AtomicInteger enCurso = new AtomicInteger();

    /**
     * Clears the process-wide singletons that would otherwise keep an earlier test's application.
     */
    static void reset() throws Exception {
        Field peticiones = Peticiones.class.getDeclaredField("mInstance");
        peticiones.setAccessible(true);
        if (peticiones.get(null) != null)
            ((Peticiones) peticiones.get(null)).getRequestQueue().stop();
        for (String campo : new String[]{"es.oblerio.canalsurtv.Peticiones#mInstance",
                "es.oblerio.canalsurtv.DBHelper#instance",
                "com.google.android.gms.cast.framework.CastContext#instance",
                "com.google.firebase.remoteconfig.FirebaseRemoteConfig#instance"}) {
            Field f = Class.forName(campo.split("#")[0]).getDeclaredField(campo.split("#")[1]);
            f.setAccessible(true);
            f.set(null, null);
        }
        Glide.tearDown();
        enCurso.set(0);
        Peticiones.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestEventListener(new RequestQueue.RequestEventListener() {
                    @Override
                    public void onRequestEvent(Request<?> request, int event) {
                        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED)
                            enCurso.incrementAndGet();
                        else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED)
                            enCurso.decrementAndGet();
                    }
                });
        esperaServidor();
    }

    /**
     * Resolves the manifest's launcher intent and brings its activity up to the first settled screen.
     */
    static MainActivity start() throws Exception {
        reset();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> clase = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(clase, launcher).setup().get();
        settle();
        return activity;
    }

    /**
     * Runs the main looper until no request is pending and nothing is left to run now.
     */
    static void settle() throws InterruptedException {
        long limite = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idle();
            if (enCurso.get() == 0)
                return;
            Thread.sleep(10);
        }
        fail("The stub server did not answer in time");
    }

    /**
     * The server starts in its own JVM beside the tests; this waits for it to listen.
     */
    private static void esperaServidor() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }
}

package es.oblerio.canalsurtv;

import android.app.Activity;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the app the way the launcher does, and runs the main looper until every
 * request to the stub server has been answered and delivered.
 */
final class Host {

    private static final AtomicInteger enCurso = new AtomicInteger();
    private static final SSLSocketFactory conexiones = HttpsURLConnection.getDefaultSSLSocketFactory();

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
        red(true);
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
     * Resolves the manifest's launcher intent and brings its activity up to the first settled
     * screen; start() first clears what an earlier test left, launch() keeps it, as a restart does.
     */
    static MainActivity start() throws Exception {
        reset();
        return launch();
    }

    static MainActivity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> clase = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(clase, launcher).setup().get();
        settle();
        return activity;
    }

    /**
     * Waits for the app's background tasks queued so far (they run in order), then runs the main
     * looper, a frame at a time, until no request is pending.
     */
    static void settle() throws InterruptedException {
        CountDownLatch tareas = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(tareas::countDown);
        tareas.await(20, TimeUnit.SECONDS);
        long limite = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < limite) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (enCurso.get() == 0)
                return;
            Thread.sleep(10);
        }
        fail("The stub server did not answer in time");
    }

    /**
     * Runs the main looper for that much of the app's time, drawing a frame every 16 ms as the
     * device does, so that scrolls and slides driven from drawing move on.
     */
    static void espera(Activity activity, long ms) {
        View pantalla = activity.getWindow().getDecorView();
        Canvas lienzo = new Canvas(Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < ms; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pantalla.draw(lienzo);
        }
    }

    /**
     * Installs another app on the device, with an activity that the launcher starts.
     */
    static void instala(String paquete) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = paquete;
        pm.installPackage(info);
        ComponentName inicio = new ComponentName(paquete, paquete + ".Inicio");
        pm.addActivityIfNotPresent(inicio);
        IntentFilter lanzador = new IntentFilter(Intent.ACTION_MAIN);
        lanzador.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(inicio, lanzador);
    }

    /**
     * Chooses an entry of the side menu by its name, as a tap on it does.
     */
    static void menu(MainActivity activity, String nombre) throws InterruptedException {
        ExpandableListView menu = activity.findViewById(R.id.menuList);
        ExpandableListAdapter opciones = menu.getExpandableListAdapter();
        for (int g = 0; g < opciones.getGroupCount(); g++)
            if (((OpcionMenu) opciones.getGroup(g)).getNombre().equals(nombre)) {
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
                settle();
                return;
            }
        fail("No menu entry " + nombre);
    }

    /**
     * Opens the CATEGORÍAS group and chooses one of its categories.
     */
    static void categoria(MainActivity activity, String nombre) throws InterruptedException {
        ExpandableListView menu = activity.findViewById(R.id.menuList);
        if (!menu.isGroupExpanded(3))
            menu(activity, "CATEGORÍAS");
        OpcionMenu grupo = (OpcionMenu) menu.getExpandableListAdapter().getGroup(3);
        for (int c = 0; c < grupo.getSubmenu().size(); c++)
            if (grupo.getSubmenu().get(c).getNombre().equals(nombre)) {
                menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, c)), c);
                settle();
                return;
            }
        fail("No category " + nombre);
    }

    static RecyclerView lista(Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String texto(Activity activity, int id) {
        return texto(activity.getWindow().getDecorView(), id);
    }

    static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }

    /**
     * The non-empty texts that show on a screen, in the order they are laid out in the tree.
     */
    static List<String> textos(View vista) {
        List<String> textos = new ArrayList<>();
        if (vista.getVisibility() != View.VISIBLE)
            return textos;
        if (vista instanceof TextView && ((TextView) vista).getText().length() > 0)
            textos.add(((TextView) vista).getText().toString());
        if (vista instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++)
                textos.addAll(textos(((ViewGroup) vista).getChildAt(i)));
        return textos;
    }

    /**
     * The error dialog on screen, if any.
     */
    static AlertDialog dialogo() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    static String mensaje(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Takes the network down (every connection fails its handshake) or brings it back.
     */
    static void red(boolean funciona) throws Exception {
        if (funciona) {
            HttpsURLConnection.setDefaultSSLSocketFactory(conexiones);
            return;
        }
        SSLContext caida = SSLContext.getInstance("TLS");
        caida.init(null, new TrustManager[]{new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] c, String a) throws CertificateException {
                throw new CertificateException("Network down");
            }

            public void checkServerTrusted(X509Certificate[] c, String a) throws CertificateException {
                throw new CertificateException("Network down");
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        }}, new SecureRandom());
        HttpsURLConnection.setDefaultSSLSocketFactory(caida.getSocketFactory());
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

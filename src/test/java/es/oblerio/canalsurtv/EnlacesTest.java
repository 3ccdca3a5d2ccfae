/*
 * Robolectric tests of menu and toolbar entries that leave the app. Live reads a video id from the
 * channel's embed page and opens it in the video app at full screen. It falls back to a Remote
 * Config default when the page gives no id or cannot be reached, and to the web page when no app
 * handles the video link. Radio opens the installed app or else its store page, and the privacy
 * entry opens the policy address.
 */
package es.oblerio.canalsurtv;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.Toolbar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live, radio, privacy policy and the new-app notice. */
@RunWith(RobolectricTestRunner.class)
public class EnlacesTest {

    @Test
    public void liveOpensTheVideoNamedInTheChannelsEmbedPage() throws Exception {
        MainActivity activity = Host.start();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_directo, 0);
        Host.settle();

        Intent directo = shadowOf(activity).getNextStartedActivity();
        // The id read from the page follows the app's scheme, and the full-screen extra is set.
        assertEquals("vnd.youtube:envivo123", directo.getDataString());
        assertTrue(directo.getBooleanExtra("force_fullscreen", false));
    }

    @Test
    public void liveFallsBackToRemoteConfigWhenThePageHasNoIdOrIsUnreachable() throws Exception {
        MainActivity activity = Host.start();
        // Puts a channel value straight into Remote Config's private map by reflection; with it,
        // the live entry opens the configured default video instead of an id read from a page.
        Field valores = FirebaseRemoteConfig.class.getDeclaredField("values");
        valores.setAccessible(true);
        ((Map<String, String>) valores.get(FirebaseRemoteConfig.getInstance())).put("Canal_directo", "UC_sin_directo");
        Host.menu(activity, "EN DIRECTO");
        assertEquals("vnd.youtube:directo_por_defecto", shadowOf(activity).getNextStartedActivity().getDataString());

        // With every handshake failing, the same default is used.
        Host.red(false);
        Host.menu(activity, "EN DIRECTO");
        assertEquals("vnd.youtube:directo_por_defecto", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void liveOpensTheWebPageWhenNoAppTakesTheVideo() throws Exception {
        MainActivity activity = Host.start();
        // checkActivities makes starting an intent that no activity matches fail, so only the
        // browser registered below can take the web link.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=envivo123"));
        ResolveInfo navegador = new ResolveInfo();
        navegador.activityInfo = new ActivityInfo();
        navegador.activityInfo.packageName = "navegador";
        navegador.activityInfo.name = "navegador.Web";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, navegador);

        Host.menu(activity, "EN DIRECTO");
        assertEquals("http://www.youtube.com/watch?v=envivo123", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void radioOpensItsStorePageOrTheInstalledAppAndPrivacyOpensThePolicy() throws Exception {
        MainActivity activity = Host.start();
        Host.menu(activity, "RADIO");
        Intent tienda = shadowOf(activity).getNextStartedActivity();
        assertEquals("market", tienda.getData().getScheme());
        // The store link's id parameter is the radio app's package, which is then used to install
        // that app.
        String radio = tienda.getData().getQueryParameter("id");

        Host.instala(radio);
        Host.menu(activity, "RADIO");
        Intent abierta = shadowOf(activity).getNextStartedActivity();
        // Once the package is installed, its launch intent is used instead of the store page.
        assertEquals(Intent.ACTION_MAIN, abierta.getAction());
        assertEquals(radio, abierta.getPackage());

        Host.menu(activity, "POLITICA DE PRIVACIDAD");
        Intent politica = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, politica.getAction());
        assertEquals(MainActivity.POLITICA_PRIVACIDAD, politica.getDataString());
    }
}

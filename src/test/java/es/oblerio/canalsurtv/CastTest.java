/*
 * Robolectric tests of casting and of play analytics. They run with two shadows that report Play
 * services as available, so that the Cast framework starts. The tests press the toolbar's Cast
 * button and play items through ReproduccionTest.juega. They then read the queue, item index and
 * position held by the remote client. They also check the expanded controls screen, broadcasts to
 * the app's media receiver, the Cast options, and the lines that the analytics services write to
 * the log.
 */
package es.oblerio.canalsurtv;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.media.MediaIntentReceiver;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.longtailvideo.jwplayer.JWPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Cast and analytics, on a device with Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CastTest.ConServicios.class, CastTest.ConServiciosApi.class})
public class CastTest {

    /** Play services present: the real library answers "missing" under Robolectric. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ConServicios {
        /**
         * Replaces the static availability check so that every caller gets SUCCESS.
         */
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(GoogleApiAvailability.class)
    public static class ConServiciosApi {
        /**
         * Gives the same answer through the instance method, the other way availability is asked.
         */
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    @Test
    public void castButtonStartsASessionAndPlayingSendsTheQueueToTheReceiver() throws Exception {
        MainActivity activity = Host.start();
        // The casting prompt is expected on screen right after start.
        assertTrue(Host.textos(activity.getWindow().getDecorView()).contains("Envía contenidos a tu televisor"));

        botonCast(activity);
        // With a session open, playing item 1 sends its parts to the receiver instead of playing
        // them here.
        ReproduccionTest.juega(activity, 1);

        RemoteMediaClient remoto = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        MediaQueueItem[] cola = remoto.getQueue();
        // The episode has three parts, so the queue holds three items. The middle one, at index 1,
        // carries the 2/3 subtitle suffix, its image, and its own MP4 address.
        assertEquals(3, cola.length);
        MediaMetadata datos = cola[1].getMedia().getMetadata();
        assertEquals("Aventura Sur", datos.getString(MediaMetadata.KEY_TITLE));
        assertEquals("La sierra & el río - 2/3", datos.getString(MediaMetadata.KEY_SUBTITLE));
        assertEquals("https://www.tv-regional.example/portal/app/imagenes/121.png", datos.getImages().get(0).getUrl().toString());
        assertEquals("https://www.tv-regional.example/portal/app/videos/121_2.mp4", cola[1].getMedia().getContentId());
        assertEquals("video/mp4", cola[1].getMedia().getContentType());
        // The local player is hidden but keeps its layout space while the receiver plays.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_container).getVisibility());
        assertEquals(ExpandedControlsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The first analytics line records the Chromecast player value.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("Player=Chromecast"));

        // A second press of the button ends the session.
        botonCast(activity);
        assertNull(CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession());
    }

    @Test
    public void aSessionStartedDuringLocalPlaybackTakesOverAtTheSameItemAndPosition() throws Exception {
        MainActivity activity = Host.start();
        ReproduccionTest.juega(activity, 1);
        // Five seconds of local playback, so the position handed over is at least 5000 ms.
        Host.espera(activity, 5000);
        long posicion = (long) ((JWPlayerView) activity.findViewById(R.id.playerView)).getPosition();
        assertTrue(posicion >= 5000);

        botonCast(activity);

        RemoteMediaClient remoto = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
        assertEquals(3, remoto.getQueue().length);
        // The receiver starts at the first queue item and at the exact local position, so nothing
        // is replayed or skipped.
        assertEquals(0, remoto.getCurrentItemIndex());
        assertEquals(posicion, remoto.getApproximateStreamPosition());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_container).getVisibility());
    }

    @Test
    public void expandedControlsHideTheSeekBarForALiveStreamAndTheReceiverTakesMediaActions() throws Exception {
        MainActivity activity = Host.start();
        botonCast(activity);
        ReproduccionTest.juega(activity, 0);
        RemoteMediaClient remoto = CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession().getRemoteMediaClient();

        ExpandedControlsActivity controles = Robolectric.buildActivity(ExpandedControlsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The seek bar shows for an on-demand queue; loading a single live item must hide it.
        assertEquals(View.VISIBLE, controles.findViewById(R.id.seek_bar_controls).getVisibility());
        MediaInfo directo = new MediaInfo.Builder("https://www.tv-regional.example/portal/app/directo.m3u8")
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE).build();
        // The arguments are start index 0, repeat mode 0, play position 0 and no custom data, and
        // the call replaces the whole queue.
        remoto.queueLoad(new MediaQueueItem[]{new MediaQueueItem.Builder(directo).build()}, 0, 0, 0, null);
        assertEquals(View.INVISIBLE, controles.findViewById(R.id.seek_bar_controls).getVisibility());

        Context app = RuntimeEnvironment.getApplication();
        // The broadcast is addressed explicitly to the app's receiver subclass: the toggle action
        // pauses, then a play/pause media key resumes.
        app.sendBroadcast(new Intent(MediaIntentReceiver.ACTION_TOGGLE_PLAYBACK).setClass(app, MyMediaIntentReceiver.class));
        Host.settle();
        assertFalse(remoto.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MyMediaIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        Host.settle();
        assertTrue(remoto.isPlaying());

        // The Cast options carry the receiver id from resources and name the expanded controls
        // activity that the framework opens.
        CastOptions opciones = CastContext.getSharedInstance(app).getCastOptions();
        assertEquals(app.getString(R.string.receiver_app_id), opciones.getReceiverApplicationId());
        assertEquals(ExpandedControlsActivity.class.getName(), opciones.getCastMediaOptions().getExpandedControllerActivityClassName());
    }

    @Test
    public void everyPlayIsLoggedToFirebaseAndToHmsWhenItIsInstalled() throws Exception {
        // Installing this package makes the app log each play to the second analytics service as
        // well.
        Host.instala("com.huawei.hwid");
        MainActivity activity = Host.start();
        ReproduccionTest.juega(activity, 0);

        // Both services must log the same select_content event, with the item id, the VIDEO type,
        // the video and programme names, and the on-device player value.
        for (String servicio : new String[]{"FirebaseAnalytics", "HiAnalytics"}) {
            String evento = ShadowLog.getLogsForTag(servicio).get(0).msg;
            assertTrue(evento.startsWith("select_content "));
            for (String campo : new String[]{"item_id=141", "content_type=VIDEO", "NombreVideo=Gazpacho",
                    "NombrePrograma=Cocina Fácil", "Player=Dispositivo"})
                assertTrue(evento, evento.contains(campo));
        }
    }

    private static void botonCast(MainActivity activity) throws InterruptedException {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.media_route_menu_item, 0);
        Host.settle();
    }
}

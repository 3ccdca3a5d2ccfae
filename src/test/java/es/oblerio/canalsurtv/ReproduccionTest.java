/*
 * Drives playback from the Portada play icons and checks MainActivity's player mode in a
 * JWPlayerView. Starting playback must show the player container, hide the toolbar and overlay,
 * force sensor landscape, lock the drawer, and set the fullscreen and keep-screen-on window flags.
 * Back must undo each of these and leave the player IDLE on the bundled dummy asset. The tests
 * also cover the playlist built for multi-part episodes, the ad tag chosen per programme with a
 * general fallback, and the toast shown for an episode without video.
 */
package es.oblerio.canalsurtv;

import android.content.pm.ActivityInfo;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Playing on the device: playlist, ad, fullscreen, and Back leaving the player. */
@RunWith(RobolectricTestRunner.class)
public class ReproduccionTest {

    /**
     * A regex fragment, with its dots escaped, for the ref parameter of the ad tag; each pattern
     * appends the programme id and .html after it.
     */
    private static final String REFERENTE = "ref=http://www\\.tv-regional\\.example/television/programas/programa/detalle/";

    @Test
    public void playIconPlaysFullscreenWithTheProgrammesAdAndBackLeaves() throws Exception {
        MainActivity activity = Host.start();
        JWPlayerView player = activity.findViewById(R.id.playerView);

        // Clicks the play icon of Portada row 0, episode 141 (Gazpacho) of programme 14.
        juega(activity, 0);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.black_overlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        assertTrue(bandera(activity, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(bandera(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        assertEquals(PlayerState.PLAYING, player.getState());
        assertEquals("https://www.tv-regional.example/portal/app/videos/141.mp4", player.getPlaylist().get(0).getFile());
        assertEquals("Gazpacho", player.getPlaylist().get(0).getTitle());
        // Programme 14 has its own ad path segment, the ref names programme 14's page, and t only
        // has to be a run of digits, so the match does not depend on its value.
        assertTrue(anuncio(player).matches("https://ads\\.tv-regional\\.example/vast/cocina\\?" + REFERENTE + "14\\.html&t=\\d+"));
        // Playback must write no log lines under either analytics tag.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("HiAnalytics").isEmpty());

        activity.onBackPressed();
        Host.settle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        assertTrue(!bandera(activity, WindowManager.LayoutParams.FLAG_FULLSCREEN));
        assertTrue(!bandera(activity, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        // Back puts the bundled dummy asset back into the playlist instead of leaving the
        // episode's file there.
        assertEquals("file:///android_asset/dummy.mp4", player.getPlaylist().get(0).getFile());
        assertEquals(PlayerState.IDLE, player.getState());
    }

    @Test
    public void partsAreTitledInTurnAndAProgrammeWithoutItsOwnAdGetsTheGeneralOne() throws Exception {
        MainActivity activity = Host.start();
        JWPlayerView player = activity.findViewById(R.id.playerView);

        // Row 1 is an episode of programme 12 that comes in three parts.
        juega(activity, 1);

        List<PlaylistItem> partes = player.getPlaylist();
        assertEquals(3, partes.size());
        // Each part's title is the episode title followed by index/total, so the first of three
        // parts ends in " - 1/3".
        assertEquals("La sierra & el río - 1/3", partes.get(0).getTitle());
        assertEquals("La sierra & el río - 3/3", partes.get(2).getTitle());
        // Later parts add _n after the episode id in their file name; the second part is 121_2.
        assertEquals("https://www.tv-regional.example/portal/app/videos/121_2.mp4", partes.get(1).getFile());
        // Programme 12 has no ad path of its own, so it gets the general tag with no programme
        // segment before the query.
        assertTrue(anuncio(player).matches("https://ads\\.tv-regional\\.example/vast\\?" + REFERENTE + "12\\.html&t=\\d+"));
    }

    @Test
    public void programmePagePlaysItsRelatedEpisodeAndAnEpisodeWithoutVideoOnlyShowsAToast() throws Exception {
        MainActivity activity = Host.start();

        // Row 2's episode has no playable video, so only a toast appears and the player container
        // stays invisible.
        juega(activity, 2);
        assertEquals("No se puede reproducir el contenido", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.player_container).getVisibility());

        Host.lista(activity, R.id.lista_capitulos).getChildAt(0).performClick();
        Host.settle();
        // On the programme page, tapping a related episode's image, rather than a play icon, plays
        // episode 140.
        Host.lista(activity, R.id.lista_anteriores).getChildAt(0).findViewById(R.id.imagen).performClick();
        Host.settle();
        JWPlayerView player = activity.findViewById(R.id.playerView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_container).getVisibility());
        assertEquals("https://www.tv-regional.example/portal/app/videos/140.mp4", player.getPlaylist().get(0).getFile());
    }

    /** The play icon of a Portada row. */
    static void juega(MainActivity activity, int fila) throws InterruptedException {
        Host.lista(activity, R.id.lista_capitulos).getChildAt(fila).findViewById(R.id.imagePlay).performClick();
        Host.settle();
    }

    private static String anuncio(JWPlayerView player) {
        // Only the first entry of the ad schedule is read.
        return player.getAdvertising().getSchedule().get(0).getAd().getTag();
    }

    private static boolean bandera(MainActivity activity, int bandera) {
        // Tests a single bit of the window flags, so other flags that are set do not change the
        // result.
        return (activity.getWindow().getAttributes().flags & bandera) != 0;
    }
}

/*
 * Runs the app's main screen. It downloads the programme and category catalogue, builds the side
 * menu from it, and swaps the content fragments inside one container. It plays episodes either in
 * the embedded JW Player view or on a Cast receiver. mLocation holds the playback target: Cast
 * session callbacks switch it, and play(...) reads it to choose between a local playlist with a
 * VAST pre-roll and a remote queue built from mSelectedMedia. The catalogue request and the
 * episodes fragment coordinate through the peticionInicialOK and peticionUltimosOK flags, so
 * either side can finish first. Three places change the window flags, orientation, toolbar, drawer
 * lock and up indicator together when the player opens or closes: play(), onBackPressed and the
 * playlist-complete listener.
 */
package es.oblerio.canalsurtv;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.IntroductoryOverlay;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.images.WebImage;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.huawei.hms.analytics.HiAnalytics;
import com.huawei.hms.analytics.HiAnalyticsInstance;
import com.huawei.hms.analytics.HiAnalyticsTools;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.AdCompanionEvent;
import com.longtailvideo.jwplayer.events.AdPlayEvent;
import com.longtailvideo.jwplayer.events.AdRequestEvent;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.AdvertisingEvents;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.fullscreen.MaximizingFullscreenHandler;
import com.longtailvideo.jwplayer.media.ads.Ad;
import com.longtailvideo.jwplayer.media.ads.AdBreak;
import com.longtailvideo.jwplayer.media.ads.AdSource;
import com.longtailvideo.jwplayer.media.ads.Advertising;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Name of the SharedPreferences file in which cacheImagenes stores the time of the last image
     * cache clear, under the key ULTIMA_LIMPIEZA_CACHE.
     */
    private static final String PREFS_NAME = "preferencias";
    public static final String ULTIMA_LIMPIEZA_CACHE = "ULTIMA_LIMPIEZA_CACHE";
    /**
     * In milliseconds: 24*60*60*1000*2 = 172,800,000, which is 48 hours and still fits in an int.
     * cacheImagenes compares it against the elapsed time since the last clear.
     */
    public static final int INTERVALO_LIMPIEZA_CACHE = 24*60*60*1000*2; // 2 días
    private static final String SKIN_URL = "file:///android_asset/talla-skin.css";
    /**
     * Short clip from the app assets. It is loaded into the player to replace whatever is playing:
     * on back press, and when an ad starts while the player container is hidden.
     */
    private static final String DUMMY_VIDEO = "file:///android_asset/dummy.mp4";
    /**
     * Package opened by the RADIO side-menu entry through Utils.lanzaAplicacion.
     */
    private static final String RADIO_PACKAGE_NAME = "es.oblerio.canalsurradio";
    private static final String NOTICIAS_PACKAGE_NAME = "es.canalsur.noticias";
    public static final String URL_PROGRAMAS="https://www.tv-regional.example/portal/app/programas_tv";
    public static final String URL_ULTIMOS="https://www.tv-regional.example/portal/app/ultimos_tv";
    public static final String URL_PROGRAMA="https://www.tv-regional.example/portal/app/programa_tv";
    private static final String IMAGEN_DIRECTO="https://aplicaciones.tv-regional.example/merlin/cat_aud/cc/imagen_directo_chromecast.png";
    public static final String APP_TAG="CANALSURTVAPP";
    public static final String URL_DIRECTO="http://stream.tv-regional.example/live/main.m3u8";
   /**
    * Skip offset handed to Advertising.setSkipOffset for the pre-roll built in play(...). It
    * controls when the skip control appears.
    */
   public static final int SKIP_OFFSET = 5;
   public static final String POLITICA_PRIVACIDAD="http://www.tv-regional.example/Politica_de_Privacidad/1335555.html";

    /**
     * Seconds passed to FirebaseRemoteConfig.fetch. Values fetched less than this long ago are
     * served from the local cache instead of the network.
     */
    private static final long REMOTE_CONFIG_CACHE_EXPIRATION = 1800; // Expiración caché en Firebase Remote Config = 30min

    /**
     * Request code given to the Play Services error dialog shown by checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private CastStateListener mCastStateListener;
    private IntroductoryOverlay mIntroductoryOverlay;
    private CastContext mCastContext;
    private MenuItem mediaRouteMenuItem;
    private JWPlayerView playerView;
    /**
     * Current playback target. play(...) loads the JW Player only when this is LOCAL; any other
     * value sends the media to the Cast receiver through loadRemoteMedia.
     */
    private PlaybackLocation mLocation;
    /**
     * Media of the most recent play request. buildQueue turns it into the receiver queue, both for
     * a direct remote play and when a Cast session connects while local playback is on screen.
     */
    private MultimediaItem[] mSelectedMedia;
    private CastSession mCastSession;
    private SessionManagerListener<CastSession> mSessionManagerListener;
    /**
     * 0 while the catalogue request is pending, 1 once it has been parsed, 2 after a network
     * failure. CapitulosFragment reads it through getPeticionInicialOK and sets peticionUltimosOK
     * through its setter; the value it sets decides which fragment call runs when the catalogue
     * arrives.
     */
    private int peticionInicialOK=0;
    private int peticionUltimosOK=0;
    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * Set by the first back press at the root of the back stack and cleared 3 seconds later. A
     * second press inside that window finishes the activity.
     */
    private boolean doubleBackToExitPressedOnce=false;
    private ProgramaFragment programaFragment;
    private CapitulosFragment capitulosFragment;
    private CategoriaFragment categoriaFragment;
    private BuscadorFragment buscadorFragment;
    private FavoritosFragment favoritosFragment;
    /**
     * Holds the same Programa objects as the programas list, keyed by id. getPublicidad looks up a
     * programme's ad tag here, and fragments reach it through getProgramas.
     */
    private HashMap<Integer, Programa> mapaProgramas;
    private List<Programa> programas;
    private List<Categoria> categorias;
    private ExpandableListView mMenuList;
    private MenuListAdapter menuListAdapter;
    private List<OpcionMenu> mMenuLateral;
    /**
     * Ad tag read from the catalogue's "publicidad" field. getPublicidad falls back to it when a
     * programme has no tag of its own.
     */
    private String publicidadGeneral;
    private RelativeLayout playerContainer;
    private View black_overlay;
    /**
     * Favourite programme ids, loaded from DBHelper once in onCreate. getProgramasFavoritos
     * returns this same set object, so changes made by callers are seen here.
     */
    private HashSet<Integer> programasFavoritos;
    /**
     * Orientation most recently requested by this activity. onConfigurationChanged applies it
     * again, so the player stays in landscape and the lists stay in portrait.
     */
    private int orientacion;
    private String directo;
    private String directoYoutube;
    /**
     * true marks live playback, false an episode (play(Capitulo) clears it). buildQueue uses it to
     * choose the live stream type, and loadRemoteMedia uses it to add the configured Cast delay.
     */
    boolean esDirecto;
    /**
     * Set just before playerView.load in play(...). The playlist listener calls play() only while
     * it is true, and play() clears it. As a result the dummy clip loads never bring the player on
     * screen, and each real load shows it once.
     */
    private boolean play=false;
    /**
     * Keeps initCast from running a second time when onResume checks Play Services again. It is
     * set even if getting the CastContext fails.
     */
    private boolean castInitialized;
    HiAnalyticsInstance HuaweiAnalytics;
    private Toolbar toolbar;
    private DrawerLayout mDrawer;
    /**
     * Base system UI flags. Fullscreen entry ORs hide-navigation and immersive onto them; every
     * exit path sets them back on the decor view.
     */
    private int UIVisibility;
    private ActionBarDrawerToggle toggle;
    boolean isGmsAvailable;
    boolean isHmsAvailable;
    /**
     * Toggled by the action_publicidad menu action. When false, play(...) loads the playlist
     * without the Advertising block.
     */
    private boolean publicidadActiva=true;
    public HashSet<Integer> getProgramasFavoritos() { return programasFavoritos;  }
    public HashMap<Integer, Programa> getProgramas() {
        return mapaProgramas;
    }
    public int getPeticionInicialOK(){ return peticionInicialOK;}
    public void setPeticionUltimosOK(int b){peticionUltimosOK=b;}

    /**
     * Where play(...) sends media: the embedded JW Player (LOCAL) or the connected Cast receiver
     * (REMOTE).
     */
    public enum PlaybackLocation {
        LOCAL,
        REMOTE
    }

    /**
     * The steps run in this order for a reason. The catalogue request is queued before the
     * fragments exist, but Volley delivers responses on the main thread only after onCreate
     * returns, so the response handlers find every fragment already created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Checks Google and Huawei services separately; both, one or neither may be present. Cast
        // and Firebase Analytics are set up only with Google services, and HiAnalytics only with
        // Huawei services.
        int resultG= GooglePlayServicesUtil.isGooglePlayServicesAvailable(getBaseContext());
        HuaweiApiAvailability huaweiApiAvailability= HuaweiApiAvailability.getInstance();
        int resultH= huaweiApiAvailability.isHuaweiMobileServicesAvailable(getBaseContext());
        isGmsAvailable=resultG==ConnectionResult.SUCCESS;
        isHmsAvailable=resultH==0;
        // Opens NuevaAppActivity over this screen on every create of this activity.
        avisoNuevaApp();
        cacheImagenes();

        //Configuración de Firebase Remote Config
        mFirebaseRemoteConfig=FirebaseRemoteConfig.getInstance();
        // The XML defaults let getString and getLong return values before any fetch has succeeded.
        // This matters for the live channel id, the fallback live id, the Cast image and the Cast
        // delay.
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
        mFirebaseRemoteConfig.fetch(REMOTE_CONFIG_CACHE_EXPIRATION).addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            // Fetched values take effect only after a successful fetch. If the
                            // fetch fails, the defaults or previously activated values stay in
                            // use.
                            mFirebaseRemoteConfig.activateFetched();
                        }
                    }
                });

        if(isGmsAvailable) {
            Log.d(APP_TAG,"GMS disponible");
            //Comprueba si la instalación de Google Play Services es actual y la actualiza en caso contrario
            if (checkPlayServices()) {
                initCast();
                //Google Analytics
                mFirebaseAnalytics=FirebaseAnalytics.getInstance(this);
            }
        }
        else
            mLocation=PlaybackLocation.LOCAL;

        if(isHmsAvailable){
            Log.d(APP_TAG,"HMS disponible");
            HiAnalyticsTools.enableLog();
            HuaweiAnalytics = HiAnalytics.getInstance(this);
        }

        mMenuLateral= new ArrayList<OpcionMenu>();
        //Lanzamos la petición para obtener los programas y categorías
        peticionInicial();

        // Read once here. Fragments reach the set through getProgramasFavoritos.
        programasFavoritos= DBHelper.getInstance(this).getProgramasFavoritos();

        //Set up the action bar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //Vista personalizada de la barra de acciones
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(R.layout.custom_actionbar);

        //jwplayer
        PlayerConfig playerConfig = new PlayerConfig.Builder().build();
        playerContainer = (RelativeLayout) findViewById(R.id.player_container);
        playerView = (JWPlayerView) findViewById(R.id.playerView);
        playerView.setup(playerConfig);

        //Estilo
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // The CSS skin from the assets is applied only on KitKat and later.
            playerView.setSkin(SKIN_URL);
        }

        // Hidden with INVISIBLE rather than GONE. Every check in this class compares the
        // container's visibility against VISIBLE or INVISIBLE, so any new hide path must also use
        // INVISIBLE.
        playerContainer.setVisibility(View.INVISIBLE);
        black_overlay=findViewById(R.id.black_overlay);
        black_overlay.setVisibility(View.GONE);
        // Built from the player view and the window. No reference to it is kept here.
        new KeepScreenOnHandler(playerView,getWindow());
        // Extends the library's maximizing handler so that fullscreen also hides the toolbar and
        // the navigation bar, matching what play() does.
        playerView.setFullscreenHandler(new MaximizingFullscreenHandler(this, playerView){
            @Override
            public void onFullscreenRequested() {
                getWindow().getDecorView().setSystemUiVisibility(
                        UIVisibility
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE);
                toolbar.setVisibility(View.GONE);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }

            @Override
            public void onFullscreenExitRequested() {
                // Undoes the flags set on entry, so the activity returns to the normal layout with
                // the toolbar visible.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().getDecorView().setSystemUiVisibility(UIVisibility);
                black_overlay.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
            }


        } );

        //Listeners de jwplayer
        playerView.addOnAdErrorListener(new AdvertisingEvents.OnAdErrorListener() {
            @Override
            public void onAdError(String s, String s1) {
                Log.d(APP_TAG,"AD ERROR");
                Log.d(APP_TAG,s);
                Log.d(APP_TAG,s1);
            }

        });

        playerView.addOnAdRequestListener(new AdvertisingEvents.OnAdRequestListenerV2() {
            @Override
            public void onAdRequest(AdRequestEvent adRequestEvent) {
                Log.d(APP_TAG,"AD REQUEST");
                Log.d(APP_TAG,adRequestEvent.getClient().name());
            }

        });

        playerView.addOnErrorListener(new VideoPlayerEvents.OnErrorListenerV2() {
            @Override
            public void onError(ErrorEvent errorEvent) {
                Log.d(APP_TAG,"ERROR");
                Log.d(APP_TAG,errorEvent.getMessage());
            }

        });

        // Requests music-stream audio focus on every start of playback, including resumes after
        // pause.
        playerView.addOnPlayListener(new VideoPlayerEvents.OnPlayListener() {
            @Override
            public void onPlay(PlayerState oldState) {
                Log.d(APP_TAG, "onPlay: ");
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (playerContainer.getVisibility() == View.INVISIBLE) {
                    Log.d(APP_TAG, "PLAYER INVISIBLE!!!");
                }
            }

        });

        // Restores the list UI only when the player has gone idle after the last item. It undoes
        // play(): hides the container, clears the fullscreen flags, shows the toolbar, unlocks the
        // drawer and returns to portrait. Unlike onBackPressed, it does not load the dummy clip.
        playerView.addOnPlaylistCompleteListener(new VideoPlayerEvents.OnPlaylistCompleteListener() {
            @Override
            public void onPlaylistComplete() {

                if (playerView.getState() == PlayerState.IDLE) {
                    playerContainer.setVisibility(View.INVISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    getWindow().getDecorView().setSystemUiVisibility(UIVisibility);
                    toolbar.setVisibility(View.VISIBLE);
                    indicador();
                    mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    orientacion=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    setRequestedOrientation(orientacion);

                }
            }
        });

        playerView.addOnAdPlayListener(new AdvertisingEvents.OnAdPlayListenerV2() {
            @Override
            public void onAdPlay(AdPlayEvent adPlayEvent) {
                Log.d(APP_TAG, "ADPLAY");
                Log.d(APP_TAG, adPlayEvent.getTag());
                Log.d(APP_TAG, adPlayEvent.getCreativeType());

                // An ad that begins while the container is hidden would play unseen, so the dummy
                // clip replaces it.
                if (playerContainer.getVisibility() == View.INVISIBLE) {
                    // Si el reproductor no está visible se carga el vídeo dummy
                    Log.d(APP_TAG, "PLAYER INVISIBLE!!!");
                    playerView.load(new PlaylistItem(DUMMY_VIDEO));
                }
            }


        });

        playerView.addOnPlaylistItemListener(new VideoPlayerEvents.OnPlaylistItemListener() {
                                                 @Override
                                                 public void onPlaylistItem(int i, PlaylistItem playlistItem) {
                                                     Log.d(APP_TAG, "Play: " + playlistItem.getFile());


                                                 }
                                             }
        );

        playerView.addOnAdCompanionsListener(new AdvertisingEvents.OnAdCompanionsListener() {
            @Override
            public void onAdCompanions(AdCompanionEvent e) {
                Log.d(APP_TAG,"AD COMPANIONS");
                Log.d(APP_TAG,e.getCompanions().toString());
            }
        });

        // Fired after each load. play() runs only for loads made by play(...), because only that
        // method sets the flag; the dummy clip loads in the back-press and ad listeners leave it
        // false.
        playerView.addOnPlaylistListener(new VideoPlayerEvents.OnPlaylistListener() {
            @Override
            public void onPlaylist(List<PlaylistItem> playlist) {
                if(play)
                    play();

            }
        });


        //Lateral menu
        mMenuList= (ExpandableListView)findViewById(R.id.menuList);
        menuListAdapter=new MenuListAdapter(this, mMenuLateral);
        mMenuList.setAdapter(menuListAdapter);
        mMenuList.setGroupIndicator(null);

        //Listener del panel lateral
        mMenuList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                              @Override
                                              public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                                  // Group clicks are handled by ejecAccion with the
                                                  // option's id. For CATEGORÍAS it returns false,
                                                  // which leaves the default handling and lets the
                                                  // group expand to show its categories.
                                                  return ejecAccion(mMenuLateral.get(groupPosition).getId());
                                              }
                                          });
        mMenuList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Marks the tapped category row as checked, converting the group/child pair into a
                // packed position and then into a flat list position.
                parent.setItemChecked(parent.getFlatListPosition(ExpandableListView.getPackedPositionForChild(groupPosition, childPosition)), true);
                return ejecCategoria(mMenuLateral.get(groupPosition).getSubmenu().get(childPosition));
            }
        });

        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle links the drawer to the toolbar's hamburger icon.
        toggle = new ActionBarDrawerToggle(this, mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // When indicador disables the drawer indicator, the toolbar shows an up arrow. This
        // listener makes tapping it behave like back, which leaves the player or pops a programme
        // page.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Keeps the hamburger icon from animating into an arrow while the drawer slides.
        toggle.setDrawerSlideAnimationEnabled(false);
        mDrawer.addDrawerListener(toggle);
        toggle.syncState();

        //Inicializamos los fragments
        capitulosFragment = new CapitulosFragment();
        buscadorFragment = new BuscadorFragment();
        favoritosFragment = new FavoritosFragment();
        programaFragment = new ProgramaFragment();
        categoriaFragment = new CategoriaFragment();

        //El fragment por defecto es el de inicio
        ejecAccion(R.id.action_inicio);

        orientacion=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        setRequestedOrientation(orientacion);

        //Listener para cuando hay algún cambio de los fragmentos en la pila (por ejemplo cuando se añade o elimina)
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {

               indicador();
            }

        });

    }
    /**
     * Opens NuevaAppActivity; startActivity places it above this screen.
     */
    private void avisoNuevaApp(){
        Intent intent=new Intent(this,NuevaAppActivity.class);
        startActivity(intent);

    }
    /**
     * Decides whether the Glide caches need clearing. On first run the stored value is 0, so t
     * equals the current epoch millis and a clear happens. Example: a last clear 50 hours ago
     * gives t = 180,000,000 > 172,800,000, so the caches are cleared again.
     */
    private void cacheImagenes(){

        // Recuperamos los ajustes de cache
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        long now=System.currentTimeMillis();
        long t = now-settings.getLong(ULTIMA_LIMPIEZA_CACHE,0);
        Log.d(APP_TAG,"tiempo desde la última limpieza de caché: "+t/1000+"s");

        // Si ha pasado más del tiempo establecido se borra la caché las imágenes
        if(t>INTERVALO_LIMPIEZA_CACHE){

            new CacheClearAsyncTask().execute();
            SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
            // The timestamp is saved as soon as the task starts, not when it finishes, so the next
            // launch counts from this moment.
            editor.putLong(ULTIMA_LIMPIEZA_CACHE,now);
            editor.apply();

        }

    }
    /**
     * Sets up Cast and sets mLocation from whatever session already exists. It can run from
     * onCreate or, after Play Services becomes usable, from onResume.
     */
    private void initCast(){
        // Set first so that a failure below still stops onResume from calling initCast again.
        castInitialized=true;

        setupCastListener();
        // Offers the introductory overlay once Cast devices are found. onResume registers this
        // listener and onPause removes it.
        mCastStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int newState) {
                if (newState != CastState.NO_DEVICES_AVAILABLE) {
                    showIntroductoryOverlay();
                }
            }
        };

        // Any exception is printed and swallowed. mCastContext can then stay null, and onResume
        // and onPause skip listener registration.
        try {
            mCastContext = CastContext.getSharedInstance(this);
            mCastSession = mCastContext.getSessionManager()
                .getCurrentCastSession();
        }
        catch(Exception e){e.printStackTrace();}
        // A session that survived from before this activity was created makes playback start out
        // remote.
        if(mCastSession!=null && mCastSession.isConnected())
            updatePlaybackLocation(PlaybackLocation.REMOTE);
        else
            updatePlaybackLocation(PlaybackLocation.LOCAL);
    }

    /**
     * Shows the categories fragment for the chosen side-menu category and always returns true, so
     * the child click counts as handled.
     */
    private boolean ejecCategoria(OpcionMenu o){

        if(!categoriaFragment.isAdded()) {
            // Pops every back stack entry, so that back from a category screen reaches the
            // double-press exit logic instead of an old programme page.
            getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getFragmentManager().beginTransaction().replace(R.id.main_content, categoriaFragment, "CATEGORIA").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
        // The fragment is refreshed even when it is already shown, so choosing a second category
        // only swaps its content. It is requested after the commit, so the list's views exist
        // before the response arrives.
        categoriaFragment.refrescaCapitulos(o);
        cerrarMenu();
        return true;
    }
    /**
     * Starts the catalogue request. Fresh collections are created first, so a retry after a
     * failure does not add programmes or categories twice. The same happens if the response
     * arrives after being retried.
     */
    private void peticionInicial() {

        programas = new ArrayList<Programa>();
        mapaProgramas = new HashMap<>();
        categorias=new ArrayList<Categoria>();
        //Petición de la lista de programas
        JsonObjectRequest peticion = new JsonObjectRequest(Request.Method.GET, URL_PROGRAMAS, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A missing key anywhere in the response throws JSONException, which
                            // is printed below. peticionInicialOK then stays 0, the side menu
                            // stays empty and the options menu stays hidden.
                            JSONArray pro = response.getJSONArray("programas");
                            JSONArray cat = response.getJSONArray("categorias");

                            directo = response.getString("directo");
                            publicidadGeneral = response.getString("publicidad");

                            for (int i = 0; i < pro.length(); i++) {
                                JSONObject p = (JSONObject) pro.get(i);
                                Programa programa = new Programa(p.getInt("id"));
                                programa.setNombrePrograma(p.getString("nombre"));
                                programa.setDescripcionPrograma(p.getString("descripcion"));
                                programa.setTagPublicidad(p.getString("publicidad"));
                                // Programmes are stored both in id order lookup and in response
                                // order: the map for ad tags, the list for the A-Z search
                                // fragment.
                                mapaProgramas.put(programa.getIdPrograma(), programa);
                                programas.add(programa);
                            }

                            buscadorFragment.refrescaProgramas(programas);

                            for (int i = 0; i < cat.length(); i++) {
                                JSONObject c = (JSONObject) cat.get(i);
                                Categoria categoria = new Categoria();
                                categoria.setIdCategoria(c.getInt("id"));
                                // Category names are upper-cased for the side menu.
                                categoria.setNombreCategoria(c.getString("nombre").toUpperCase());
                                categorias.add(categoria);
                            }

                            // Handshake with CapitulosFragment. If it already reported 1, it is
                            // told the catalogue is ready; if it reported 2, it is asked to
                            // refresh its episodes. With 0 it has not reported yet, and it can see
                            // this flag through getPeticionInicialOK.
                            peticionInicialOK=1;
                            if(peticionUltimosOK==1)
                                capitulosFragment.peticionInicialOK();
                            else
                            if(peticionUltimosOK==2)
                                capitulosFragment.refrescaCapitulos();

                            // The side menu is built only now because its CATEGORÍAS submenu needs
                            // the parsed categories.
                            cargaMenuLateral();
                            // onCreateOptionsMenu shows items only when peticionInicialOK is 1, so
                            // the menu is rebuilt right after the flag is set.
                            invalidateOptionsMenu();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Both flags are marked as failed, so a later response path in the episodes
                // fragment can tell the catalogue did not load.
                peticionInicialOK=2;
                peticionUltimosOK=2;
                capitulosFragment.peticionInicialError();

                //Cancelamos cualquier petición de capítulos que se estuviese ejecutando y mostramos un mensaje de error para que vuelva a intentar
                Peticiones.getInstance(MainActivity.this).getRequestQueue().cancelAll("Capitulos");

                AlertDialog.Builder ad=new AlertDialog.Builder(MainActivity.this);
                ad.setMessage("Error de red. Comprueba tu conexión a Internet y vuelve a intentarlo");
                // Reintentar calls peticionInicial again, which starts from empty collections.
                ad.setPositiveButton("Reintentar",ocReintentar);
                ad.setCancelable(true);
                ad.show();

            }
        });
        // Turns off Volley's response cache, so each launch and retry reads the catalogue from the
        // network.
        peticion.setShouldCache(false);
        Peticiones.getInstance(this).addToRequestQueue(peticion);
    }
    /**
     * Retry action for the network error dialog shown by the catalogue request.
     */
    private DialogInterface.OnClickListener ocReintentar=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            peticionInicial();
        }
    };
    private void configuraCertificados() throws IOException, CertificateException, NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        CertificateFactory cf= CertificateFactory.getInstance("X.509");

        //Certificado propio
        InputStream certInput = new BufferedInputStream(getAssets().open("canalsur.cer"));
        Certificate ca;
        try{
            ca=cf.generateCertificate(certInput);
            System.out.println("emisora="+((X509Certificate) ca).getSubjectDN());
        }
        finally {
            certInput.close();
        }

        //DigiCert
        certInput = new BufferedInputStream(getAssets().open("digicert.cer"));
        Certificate ca1;
        try{
            ca1=cf.generateCertificate(certInput);
            System.out.println("digicert="+((X509Certificate) ca1).getSubjectDN());
        }
        finally {
            certInput.close();
        }

        // Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);
        keyStore.setCertificateEntry("canalsur", ca);
        keyStore.setCertificateEntry("digicert", ca1);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);

        // Tell the URLConnection to use a SocketFactory from our SSLContext
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

    }
    /**
     * Called from the playlist listener after play(...) has loaded media. It brings the player on
     * screen in forced fullscreen landscape and then starts playback.
     */
    private void play(){
        // Cleared first, so further playlist events for the same load do not call play() again.
        play =false;
        playerContainer.setVisibility(View.VISIBLE);
        playerView.setFullscreen(true,false);
        toolbar.setVisibility(View.GONE);
        cerrarMenu();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Landscape that follows the sensor. It is stored in orientacion so onConfigurationChanged
        // keeps it.
        orientacion=ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE; //Modo horizontal forzado
        setRequestedOrientation(orientacion);
        // Rebuilds the options menu, which hides the live and search actions while the player is
        // visible.
        invalidateOptionsMenu();
        // The drawer cannot be opened over the player until one of the exit paths unlocks it.
        mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        indicador();
        black_overlay.setVisibility(View.GONE);
        playerView.play();

    }
    /**
     * Resumes the player view and re-registers the Cast listeners removed in onPause. It also
     * retries Cast setup when Play Services became usable while the activity was stopped.
     */
    @Override
    protected void onResume() {
        //GMSCore (la actualizaron mientras la aplicación estaba parada)
        super.onResume();
        playerView.onResume();
        if (isGmsAvailable && checkPlayServices() && !castInitialized) {
            initCast();
        }
        if(mCastContext!=null) {
            mCastContext.addCastStateListener(mCastStateListener);
            mCastContext.getSessionManager().addSessionManagerListener(mSessionManagerListener, CastSession.class);


            // Re-reads the remembered session so that mLocation matches it after returning to the
            // screen.
            if (mCastSession != null && mCastSession.isConnected())
                updatePlaybackLocation(PlaybackLocation.REMOTE);
            else
                updatePlaybackLocation(PlaybackLocation.LOCAL);
        }
    }
    @Override
    protected void onPause() {
        // Removes the same Cast listeners onResume added, keeping the two calls paired.
        playerView.onPause();
        if (mCastContext != null) {
            mCastContext.removeCastStateListener(mCastStateListener);
            mCastContext.getSessionManager().removeSessionManagerListener(mSessionManagerListener, CastSession.class);
        }
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        playerView.onDestroy();
        // Cancels pending episode requests tagged "Capitulos" so their responses do not reach this
        // activity after it is destroyed.
        Peticiones.getInstance(this).getRequestQueue().cancelAll("Capitulos");
        super.onDestroy();
    }

    /**
     * Both toolbar actions go through ejecAccion, the same path as the side menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){

            case R.id.action_buscador:ejecAccion(R.id.action_buscador); return true;
            case R.id.action_directo: ejecAccion(R.id.action_directo); return true ;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the side menu in place. The adapter holds this same list, so clearing and refilling
     * it followed by notifyDataSetChanged is enough. The order of the add calls sets the group
     * positions that marcaOpcion expects: 0 INICIO, 1 EN DIRECTO, 2 PROGRAMAS A-Z, 3 CATEGORÍAS, 4
     * FAVORITOS, 5 RADIO, 6 POLITICA DE PRIVACIDAD.
     */
    private void cargaMenuLateral(){
        mMenuLateral.clear();
        //Menú lateral
        mMenuLateral.add(new OpcionMenu(R.id.action_inicio,"INICIO", R.drawable.ic_home_white_24px,-1));
        mMenuLateral.add(new OpcionMenu(R.id.action_directo,"EN DIRECTO", R.drawable.ic_playlive_, -1));
        mMenuLateral.add(new OpcionMenu(R.id.action_buscador,"PROGRAMAS A-Z", R.drawable.ic_search_brown_24px,-1));
        // The only entry with a submenu. Its children carry category ids, so child clicks go to
        // ejecCategoria rather than ejecAccion.
        OpcionMenu opcionCategorias= new OpcionMenu(R.id.action_categorias,"CATEGORÍAS", R.drawable.ic_storage_white_24px, R.drawable.ic_keyboard_arrow_down_white_24px);
        ArrayList<OpcionMenu> submenu=new ArrayList<OpcionMenu>();
        for (int i=0;i<categorias.size();i++)
            submenu.add(new OpcionMenu(categorias.get(i).getIdCategoria(),categorias.get(i).getNombreCategoria()));
        opcionCategorias.setSubmenu(submenu);
        mMenuLateral.add(opcionCategorias);
        mMenuLateral.add(new OpcionMenu(R.id.action_favoritos,"FAVORITOS", R.drawable.ic_favorite_white_24px,-1));

        //Enlaces
        mMenuLateral.add(new OpcionMenu(R.id.action_radio,"RADIO", R.drawable.ic_mic_white_24px,-1));
        mMenuLateral.add(new OpcionMenu(R.id.action_privacidad,"POLITICA DE PRIVACIDAD", -1,-1));

        menuListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
         // Applies the stored orientation again after each configuration change, so the
         // orientation chosen by play() or by the exit paths stays in force.
         setRequestedOrientation(orientacion);
    }

    /**
     * Back is handled in priority order: close the open drawer, otherwise leave the player,
     * otherwise pop a programme page, otherwise require a second press within 3 seconds to exit.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            cerrarMenu();

        } else {
            if (playerContainer.getVisibility()==View.VISIBLE) {
                // Loading the dummy clip replaces the current playlist, which stops the video or
                // ad that was playing.
                playerView.load(new PlaylistItem(DUMMY_VIDEO)); //Carga el video dummy en el jwplayer para detener la reproducción
                playerContainer.setVisibility(View.INVISIBLE);
                // Clears keep-screen-on together with the fullscreen flags, so the display can
                // sleep once back on the lists.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                getWindow().getDecorView().setSystemUiVisibility(UIVisibility);
                toolbar.setVisibility(View.VISIBLE);
                indicador();
                mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                orientacion=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                setRequestedOrientation(orientacion);
            }
            else if(getFragmentManager().getBackStackEntryCount()<1) {

                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Pulse ATRÁS de nuevo para salir", Toast.LENGTH_SHORT).show();

                // After 3000 ms the flag resets, so a later single press shows the toast again
                // instead of exiting.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce=false;
                    }
                }, 3000);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(peticionInicialOK!=1) //Si no se ha descargado los datos, no mostramos nada
            return true;
        getMenuInflater().inflate(R.menu.main, menu);
        // Adds the Cast route button and keeps its item so the introductory overlay can point at
        // it.
        mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);

        // While the player is visible, both live and search are hidden. Otherwise only search is
        // hidden, and only when the search fragment is already on screen.
        if(playerContainer.getVisibility()==View.VISIBLE){
            menu.findItem(R.id.action_directo).setVisible(false);
            menu.findItem(R.id.action_buscador).setVisible(false);
        }
        else if(buscadorFragment.isAdded())
            menu.findItem(R.id.action_buscador).setVisible(false);
        return true;
    }

    /**
     * Runs a side-menu or toolbar action by id. It returns true for every id except
     * action_categorias, whose false lets the expandable group open instead of being consumed.
     */
    private boolean ejecAccion(int id) {

        switch (id) {

            case R.id.action_inicio:
                // The latest episodes are refreshed even when the home fragment is already shown.
                capitulosFragment.refrescaCapitulos();
                if (!capitulosFragment.isAdded()) {
                    getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getFragmentManager().beginTransaction().replace(R.id.main_content, capitulosFragment, "INICIO").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

                }
                cerrarMenu();
                break;
            case R.id.action_buscador:
                if (!buscadorFragment.isAdded()) {
                    getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getFragmentManager().beginTransaction().replace(R.id.main_content, buscadorFragment, "BUSCADOR").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

                }
                else cerrarMenu();
                break;
            case R.id.action_directo:
                // The live action asks for the current YouTube live id and opens it outside this
                // player.
                getYoutubeID();
                break;
            case R.id.action_favoritos:
                if (!favoritosFragment.isAdded()) {
                    getFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    getFragmentManager().beginTransaction().replace(R.id.main_content, favoritosFragment, "FAVORITOS").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

                }
                else cerrarMenu();
                break;
            case R.id.action_categorias:
                // Returning false lets ExpandableListView expand or collapse the categories group.
                return false;
            case R.id.action_radio:
                Utils.lanzaAplicacion(this,RADIO_PACKAGE_NAME);
                cerrarMenu();
                break;
            case R.id.action_privacidad:
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(POLITICA_PRIVACIDAD));
                startActivity(browserIntent);
                cerrarMenu();
                break;
            case R.id.action_noticias:
                // A tap on the snackbar's own view dismisses it before LENGTH_LONG runs out.
                final Snackbar snackb=Snackbar.make(getWindow().getDecorView(),"Disponible muy pronto en Play Store",Snackbar.LENGTH_LONG);
                snackb.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        snackb.dismiss();
                    }
                });
                snackb.show();

                cerrarMenu();

                break;
            case R.id.action_publicidad:
                // The message describes the state after the toggle below: while ads are active,
                // the tap announces they are now off.
                if(publicidadActiva)
                    Snackbar.make(getWindow().getDecorView(),"Publicidad desactivada",Snackbar.LENGTH_SHORT).show();
                else
                    Snackbar.make(getWindow().getDecorView(),"Publicidad activada",Snackbar.LENGTH_SHORT).show();
                publicidadActiva =! publicidadActiva;
                cerrarMenu();
                break;
        }
        return true;
    }

    private void directo() {
        List<String> lista= new ArrayList<String>();
        lista.add(directo);
        esDirecto=true;
        String imagenDirecto = mFirebaseRemoteConfig.getString("Imagen_directo_chromecast");
        Log.d(APP_TAG,"imagen directo: "+imagenDirecto);
        play(lista, "Emisora Regional","Emisión en directo",imagenDirecto, publicidadGeneral);
        Bundle bundle=new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Emisora Regional Directo");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "DIRECTO");
        if(mLocation==PlaybackLocation.LOCAL)
            bundle.putString("Player","Dispositivo");
        else
            bundle.putString("Player","Chromecast");
        if(isGmsAvailable)
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        if(isHmsAvailable)
            HuaweiAnalytics.onEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
    }

    /**
     * Plays an episode with its programme's ad tag and logs the selection to the available
     * analytics services. Episodes with no video URLs only show a toast, and nothing is logged for
     * them.
     */
    public void play(Capitulo capitulo) {
        esDirecto=false;
        String publicidad=getPublicidad(capitulo.getIdPrograma());
        if (capitulo.getVideos().size()==0) {
            Toast.makeText(this, "No se puede reproducir el contenido", Toast.LENGTH_SHORT).show();
        } else {
            play(capitulo.getVideos(),capitulo.getNombrePrograma(),capitulo.getNombreCapitulo(),capitulo.getImagen(), publicidad);
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, String.valueOf(capitulo.getIdCapitulo()));
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "VIDEO");
            bundle.putString("NombreVideo",capitulo.getNombreCapitulo());
            bundle.putString("NombrePrograma",capitulo.getNombrePrograma());
            if(mLocation==PlaybackLocation.LOCAL)
                bundle.putString("Player","Dispositivo");
            else
                bundle.putString("Player","Chromecast");
            if(isGmsAvailable)
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            if(isHmsAvailable)
                HuaweiAnalytics.onEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
        }
    }

    /**
     * Picks the ad tag for a programme and fills in its referrer. A programme found with a
     * non-empty tag uses that tag; an unknown id or an empty tag gets publicidadGeneral. The
     * [referrer_url] placeholder becomes the programme's detail page URL built from the id; for id
     * 42 the URL ends in 42.html.
     */
    private String getPublicidad(int idPrograma) {
        String publicidad=publicidadGeneral;
        Programa programa = mapaProgramas.get(idPrograma);
        if(programa!=null && !programa.getTagPublicidad().isEmpty())
            publicidad=programa.getTagPublicidad();
        publicidad=publicidad.replace("[referrer_url]","http://www.tv-regional.example/television/programas/programa/detalle/"+idPrograma+".html");
        Log.d(APP_TAG,"Publicidad:"+publicidad);
        return publicidad;
    }

    /**
     * Plays one or more video URLs. It first fills mSelectedMedia for Cast. Then it either loads a
     * JW Player playlist with an optional VAST pre-roll or queues the media on the receiver.
     * urlVideos must hold at least one URL, since the single-item branch reads index 0;
     * play(Capitulo) checks this before calling.
     */
    public void play(List<String> urlVideos, String nombrePrograma, String nombreVideo, String imagen, String publicidad) {

        //Lanzamos en el chromecast
        mSelectedMedia = new MultimediaItem[urlVideos.size()];
        // Multi-part episodes number each part. With 3 URLs and the name "Capítulo", the subtitles
        // are "Capítulo - 1/3", "Capítulo - 2/3" and "Capítulo - 3/3".
        if(urlVideos.size()>1) {
            for (int i = 0; i < urlVideos.size(); i++) {
                MultimediaItem iMedia = new MultimediaItem();
                iMedia.setTitulo(nombrePrograma);
                iMedia.setSubTitulo(nombreVideo + " - " + (i + 1) + "/" + mSelectedMedia.length);
                iMedia.setUrl(urlVideos.get(i));
                iMedia.setImagen(imagen);
                mSelectedMedia[i] = iMedia;
            }
        }
        else {
            MultimediaItem iMedia = new MultimediaItem();
            iMedia.setTitulo(nombrePrograma);
            iMedia.setSubTitulo(nombreVideo);
            iMedia.setUrl(urlVideos.get(0));
            iMedia.setImagen(imagen);
            mSelectedMedia[0] = iMedia;
        }

        if(mLocation==PlaybackLocation.LOCAL)
        {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);

            List<AdBreak> adBreaks = new ArrayList<>();
            List<PlaylistItem> playlist = new ArrayList<>();

            //Renovamos el timestamp al momento de la reproducción
           publicidad=publicidad.replace("[timestamp]",String.valueOf(System.currentTimeMillis()));
            Ad ad = new Ad(AdSource.VAST,publicidad);

            // A single break at the "pre" position, meaning one ad before the first item.
            adBreaks.add(new AdBreak("pre",ad));
            Advertising anuncios =new Advertising(AdSource.VAST,adBreaks);
            anuncios.setAdMessage("Este anuncio terminará en xx segundos.");
            anuncios.setSkipMessage("Saltar en xx s");
            anuncios.setSkipText("Saltar anuncio");
            anuncios.setSkipOffset(SKIP_OFFSET);

            if(urlVideos.size()>1) {
                PlaylistItem item;
                for (int i = 0; i < urlVideos.size(); i++) {
                    item = new PlaylistItem.Builder().file(urlVideos.get(i)).title(nombreVideo + " - " + (i + 1) + "/" + urlVideos.size()).build();
                    playlist.add(item);
                }
            }
            else {
                PlaylistItem item;
                item = new PlaylistItem.Builder().file(urlVideos.get(0)).title(nombreVideo).build();
                playlist.add(item);
            }

            // Must be set before load, because the playlist listener it enables can fire as soon
            // as load is called.
            play=true;
            if(publicidadActiva)
                playerView.load(playlist, anuncios);
            else
                playerView.load(playlist);

            // Fades in the black overlay. play() hides it once the player container is shown.
            black_overlay.setVisibility(View.VISIBLE);
            Animation fadeInAnimation= AnimationUtils.loadAnimation(this, R.anim.fade_in);
            black_overlay.startAnimation(fadeInAnimation);


        } else {
            // The remote path starts at the first item and at position 0.
            loadRemoteMedia(0, 0, true);
        }

    }

    /**
     * Pushes the programme page onto the back stack, so back returns to the previous list. The
     * back-stack listener switches the toolbar to the up arrow.
     */
    public void mostrarPrograma(int idPrograma) {
        getFragmentManager().beginTransaction().replace(R.id.main_content, programaFragment,"PROGRAMA").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("PROGRAMA").commit();
        // Requested after the commit, so the page's views exist before the response arrives.
        programaFragment.refrescaProgramas(idPrograma);
    }

    public void mostrarPrograma(Capitulo capitulo) {
        // Same as mostrarPrograma(int), using the episode's programme id.
        getFragmentManager().beginTransaction().replace(R.id.main_content, programaFragment,"PROGRAMA").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).addToBackStack("PROGRAMA").commit();
        programaFragment.refrescaProgramas(capitulo.getIdPrograma());

    }
    public void cerrarMenu(){
        mDrawer.closeDrawer(GravityCompat.START);
    }
    /**
     * Marks a top-level side-menu entry as checked. opcion is a group index in cargaMenuLateral's
     * order, for example 4 for FAVORITOS.
     */
    public void marcaOpcion(int opcion){
        int p=mMenuList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(opcion));
        mMenuList.setItemChecked(p,true);
    }

    /**
     * Shows the up arrow while the player is visible or a programme page is on the back stack, and
     * the hamburger otherwise. It also rebuilds the options menu, because the same conditions
     * change which actions show.
     */
    public void indicador(){

        invalidateOptionsMenu();
        if (playerContainer.getVisibility() == View.VISIBLE || getFragmentManager().getBackStackEntryCount()>0) {
            toggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        else {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            toggle.setDrawerIndicatorEnabled(true);
        }
    }
    /**
     * Builds the Cast session listener. Started and resumed sessions count as connected; ended and
     * failed ones count as disconnected. The other callbacks are ignored.
     */
    private void setupCastListener() {
        mSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionEnded(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession session, int error) {
                onApplicationDisconnected();
            }

            @Override
            public void onSessionStarting(CastSession session) {}

            @Override
            public void onSessionEnding(CastSession session) {}

            @Override
            public void onSessionResuming(CastSession session, String sessionId) {}

            @Override
            public void onSessionSuspended(CastSession session, int reason) {}

            // If a video is on screen when a session connects, its playlist index and position are
            // read first. onBackPressed then stops local playback and restores the list UI, and
            // the same item continues on the receiver from mSelectedMedia.
            private void onApplicationConnected(CastSession castSession) {
                mCastSession = castSession;
                if (playerContainer.getVisibility() == View.VISIBLE) {
                    int idx=playerView.getPlaylistIndex();
                    int pos= (int) playerView.getPosition();
                    onBackPressed();
                    loadRemoteMedia(idx, pos, true);
                    return;
                }
                updatePlaybackLocation(PlaybackLocation.REMOTE);
            }

            // Any end or failure of a session sends later playback back to the embedded player.
            private void onApplicationDisconnected() {
                updatePlaybackLocation(PlaybackLocation.LOCAL);
                mLocation = PlaybackLocation.LOCAL;
            }
        };
    }

    /**
     * Single setter for the playback target used by initCast, onResume and the session callbacks.
     */
    private void updatePlaybackLocation(PlaybackLocation location) {
        mLocation = location;
    }

    /**
     * Loads the media items to a Receiver.
     *
     * @param startIndex the index of the first item to be loaded
     * @param position the position to start at
     * @param autoPlay not used
     */
    private void loadRemoteMedia(int startIndex, int position, boolean autoPlay) {
        // Returns silently when no session or no remote media client is available, so nothing
        // plays in that case.
        if (mCastSession == null) {
            return;
        }
        final RemoteMediaClient remoteMediaClient = mCastSession.getRemoteMediaClient();
        if (remoteMediaClient == null) {
            return;
        }
        // On the first status update after this load it opens the expanded controls screen and
        // then unregisters itself, so that screen opens once per load.
        remoteMediaClient.registerCallback(new RemoteMediaClient.Callback() {
            @Override
            public void onStatusUpdated() {
                Intent intent = new Intent(MainActivity.this, ExpandedControlsActivity.class);
                startActivity(intent);
                remoteMediaClient.unregisterCallback(this);
            }
            @Override
            public void onMetadataUpdated() {}
            @Override
            public void onQueueStatusUpdated() {}
            @Override
            public void onPreloadStatusUpdated() {}
            @Override
            public void onSendingRemoteMediaRequest() {}
        });

        if(esDirecto){
            //compensado de retraso en los directos para el casting
            int reprodDirecto=(int)mFirebaseRemoteConfig.getLong("Retraso_directo_chromecast");
            Log.d(APP_TAG,"Retraso Chromecast: "+reprodDirecto);
            // Live streams on Cast start later by a delay from Remote Config, given in seconds. A
            // value of 30 adds 30 * 1000 = 30,000 to the start position.
            position=position+reprodDirecto*1000;
        }
        remoteMediaClient.queueLoad(buildQueue(), startIndex, 0, position, null);
    }

    /**
     * Turns each MultimediaItem into a queue item with title, subtitle and image metadata. Every
     * item is marked video/mp4 and set to autoplay with a 20 second preload. esDirecto decides
     * whether items are live or buffered streams.
     */
    private MediaQueueItem[] buildQueue() {
        MediaQueueItem[] items = new MediaQueueItem[mSelectedMedia.length];

        for (int i = 0; i < mSelectedMedia.length; i++) {
            MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            movieMetadata.putString(MediaMetadata.KEY_SUBTITLE, mSelectedMedia[i].getSubTitulo());
            movieMetadata.putString(MediaMetadata.KEY_TITLE, mSelectedMedia[i].getTitulo());
            movieMetadata.addImage(new WebImage(Uri.parse(mSelectedMedia[i].getImagen())));

            MediaInfo mediaInfo = new MediaInfo.Builder(
                    mSelectedMedia[i].getUrl())
                    .setStreamType(esDirecto ? MediaInfo.STREAM_TYPE_LIVE : MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType("video/mp4")
                    .setMetadata(movieMetadata)
                    .build();
            items[i] = new MediaQueueItem.Builder(mediaInfo).setAutoplay(true).setPreloadTime(20).build();
        }
        return items;
    }

    /**
     * Shows the one-time Cast introduction over the route button, removing any overlay still on
     * screen first. It does nothing until the options menu holds a visible Cast button. The build
     * is posted to the main thread queue so it runs after the current callback returns.
     */
    private void showIntroductoryOverlay() {
        if (mIntroductoryOverlay != null) {
            mIntroductoryOverlay.remove();
        }
        if ((mediaRouteMenuItem != null) && mediaRouteMenuItem.isVisible()) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mIntroductoryOverlay = new IntroductoryOverlay.Builder(
                            MainActivity.this, mediaRouteMenuItem)
                            .setTitleText("Envía contenidos a tu televisor")
                            .setSingleTime()
                            .setOnOverlayDismissedListener(
                                    new IntroductoryOverlay.OnOverlayDismissedListener() {
                                        @Override
                                        public void onOverlayDismissed() {
                                            // Cleared on dismissal so the next call does not try
                                            // to remove an overlay that is already gone.
                                            mIntroductoryOverlay = null;
                                        }
                                    })
                            .build();
                    mIntroductoryOverlay.show();
                }
            });
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. For errors the user can resolve, it
     * also shows the platform's dialog before returning false.
     */
    private boolean checkPlayServices() {

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }

            return false;
        }

        return true;
    }
    /**
     * Finds the current live video id for the YouTube channel named in Remote Config
     * "Canal_directo". It fetches the channel's embed page and takes the characters between the
     * first watch URL's "v=" and the next double quote; for "...watch?v=abc123\"..." the id is
     * "abc123". If no watch URL is found after the page start, or the request fails, it uses the
     * Remote Config value "Directos_tv" instead. Both paths end in directoYoutube.
     */
    private void getYoutubeID(){
        String id_directo=mFirebaseRemoteConfig.getString("Canal_directo");
        Log.d(APP_TAG,"ID del canal: "+id_directo);
        final String URL_DIRECTO="https://www.youtube.com/embed/live_stream?channel="+id_directo;
        StringRequest peticion=new StringRequest(Request.Method.GET,URL_DIRECTO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                int inicio=response.indexOf("https://www.youtube.com/watch?v=");

                String id="";
                if(inicio>0){
                    int inicioId=inicio+"https://www.youtube.com/watch?v=".length();
                    int fin=response.indexOf("\"",inicioId);
                    id=response.substring(inicioId,fin);
                }
               else
                {   Log.d(APP_TAG,"No se pudo obtener ID de Youtube");
                    id=mFirebaseRemoteConfig.getString("Directos_tv");
                }
                directoYoutube(id);
                Log.d(APP_TAG,"ID del directo: "+id);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(APP_TAG,String.valueOf(error.getLocalizedMessage()));
                String id=mFirebaseRemoteConfig.getString("Directos_tv");
                directoYoutube(id);
                Log.d(APP_TAG,"No se pudo obtener ID de Youtube");
                Log.d(APP_TAG,"ID del directo: "+id);
            }
        });
        Peticiones.getInstance(this).addToRequestQueue(peticion);


    }
  /**
   * Opens the live video in the YouTube app through the vnd.youtube scheme, requesting fullscreen.
   * If no activity handles that scheme, it opens the web watch URL instead. The drawer is closed
   * here only when playback is remote.
   */
  private void directoYoutube(String id){

      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
      intent.putExtra("force_fullscreen",true);
      Intent fallbackIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + id));
      try {
          startActivity(intent);
      } catch (ActivityNotFoundException ex) {
          startActivity(fallbackIntent);
      }

      if (mLocation==PlaybackLocation.REMOTE)
         cerrarMenu();



    }






    /**
     * Clears Glide's image caches in two steps. The disk cache is cleared in doInBackground, off
     * the main thread, and the memory cache afterwards in onPostExecute, on the main thread; Glide
     * requires each call on its own thread.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            Glide.get(MainActivity.this).clearDiskCache();
            Log.d(APP_TAG,"Caché de imágenes en disco borrada");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Glide.get(MainActivity.this).clearMemory();
            Log.d(APP_TAG,"Caché de imágenes en memoria borrada");
        }
    }


}

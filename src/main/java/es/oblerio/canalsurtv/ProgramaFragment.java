/*
 * Shows the detail screen of one programme: fetches its JSON with Volley, fills the header views
 * (names, episode, date, description, cover) and a RecyclerView of related episodes, and offers
 * play, share and favourite actions. refrescaProgramas is the entry point; it clears the episode
 * list and starts the request, and peticionPendiente marks a request in flight. If onCreateView
 * runs meanwhile, it hides the content and shows the progress bar until the response listener
 * reveals it. The header is moved up as the list scrolls, with the list padded by the header's
 * height. onDestroyView cancels requests tagged "Programa".
 */
package es.oblerio.canalsurtv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramaFragment extends Fragment {

    /**
     * Set in both onAttach overloads by casting, so the hosting activity must be a MainActivity or
     * attaching throws ClassCastException.
     */
    MainActivity activity;

    /**
     * Programme whose data is shown; set by refrescaProgramas and read by the favourite toggle and
     * the retry listener.
     */
    int idPrograma;
    /**
     * Built anew on each successful response; the play and share handlers of the header read it.
     */
    Capitulo capituloCabecera;
    /**
     * The same list instance is handed to the adapter, so it is cleared and filled in place, and
     * the adapter is notified after each change.
     */
    ArrayList<Capitulo> capitulosRelacionados = new ArrayList<>();
    RecyclerView mRecyclerView;
    RelacionadosAdapter relacionadosAdapter;
    View cabecera;
    ProgressBar progressBar;
    /**
     * Stays 0 until the layout listener sees a measured header.
     */
    int alturaCabecera = 0;
    /**
     * True from the start of a request until its success or error callback; onCreateView reads it
     * to decide whether to show the progress bar.
     */
    boolean peticionPendiente = false;
    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.placeholder_tv);

    ImageView imagen, imagePlay, imageFacebook, imageTwitter, imageCompartir, imageFavorito, sombra;

    TextView textoPrograma, textoPrograma2, textoCapitulo, textoFecha, textoDescripcion;

    /**
     * Running sum of the list's vertical scroll in pixels since the header offset was set up; the
     * header's translation is its negative, e.g. scrolling down 120 px and back 40 px leaves 80
     * and the header raised 80 px.
     */
    int scroll;

    /**
     * Mirrors whether idPrograma is in the activity's favourites; set from the response and
     * flipped by each click on the heart.
     */
    boolean esFavorito;

    /**
     * Both overloads store the same reference, so it is kept whichever attach callback the
     * platform delivers.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (MainActivity)context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_programa2, container, false);

        textoPrograma = rootView.findViewById(R.id.textPrograma);
        textoPrograma2 = rootView.findViewById(R.id.textPrograma2);
        textoCapitulo = rootView.findViewById(R.id.textCapitulo);
        textoFecha = rootView.findViewById(R.id.textFecha);
        textoDescripcion = rootView.findViewById(R.id.textDescripcion);
        imagen = rootView.findViewById(R.id.imagen);
        imagePlay = rootView.findViewById(R.id.imagePlay);
        imageFacebook = rootView.findViewById(R.id.imageFacebook);
        imageTwitter = rootView.findViewById(R.id.imageTwitter);
        imageCompartir = rootView.findViewById(R.id.imageCompartir);
        imageFavorito = rootView.findViewById(R.id.imageFavorito);
        sombra = rootView.findViewById(R.id.imageView5);

        mRecyclerView = rootView.findViewById(R.id.lista_anteriores);
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.play(capituloCabecera);
            }
        });

        imagePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.grow_shrink));
                activity.play(capituloCabecera);
            }
        });

        imageFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.grow_shrink));
                Utils.shareURLFacebook(activity, capituloCabecera.getShareURL());
            }
        });

        imageTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.grow_shrink));
                Utils.shareURLTwitter(activity, capituloCabecera.getShareURL());
            }
        });

        imageCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.grow_shrink));
                Utils.shareURL(activity, capituloCabecera.getShareURL());
            }
        });

        imageFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.grow_shrink));
                // The in-memory favourites set, the heart icon, the database (in a background task)
                // and the accessibility text are all changed together. The flag is flipped only
                // afterwards.
                if (esFavorito) { //era favorito
                    Snackbar.make(view, R.string.baja_favoritos, Snackbar.LENGTH_SHORT).show();
                    activity.getProgramasFavoritos().remove(idPrograma);
                    imageFavorito.setImageResource(R.drawable.ic_icofavnegro);
                    new BajaFavoritoTask().execute(idPrograma);
                    imageFavorito.setContentDescription("Añadir a favoritos " + textoPrograma.getText());
                } else {
                    Snackbar.make(view, R.string.alta_favoritos, Snackbar.LENGTH_SHORT).show();
                    activity.getProgramasFavoritos().add(idPrograma);
                    imageFavorito.setImageResource(R.drawable.ic_icofavrojo);
                    new AltaFavoritoTask().execute(idPrograma);
                    imageFavorito.setContentDescription("Eliminar de favoritos " + textoPrograma.getText());
                }
                esFavorito = !esFavorito;
            }
        });

        // The tapped view sits two levels below the row item, so two getParent calls reach the
        // row, whose layout position indexes capitulosRelacionados; this depends on the nesting of
        // the row layout.
        View.OnClickListener onClickReproducirRelacionado = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int posicion = mRecyclerView.getChildLayoutPosition((View)view.getParent().getParent());
                activity.play(capitulosRelacionados.get(posicion));
            }
        };

        // Share buttons sit three levels below the row item; the view's tag picks the target (1
        // Facebook, 2 Twitter, 3 generic share). Any other value only plays the animation, and the
        // tag must be an Integer for the unboxing cast to work.
        View.OnClickListener onClickCompartirRelacionado = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int posicion = mRecyclerView.getChildLayoutPosition((View)view.getParent().getParent().getParent());
                String url = capitulosRelacionados.get(posicion).getShareURL();
                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.grow_shrink));
                switch ((int)view.getTag()) {
                    case 1:
                        Utils.shareURLFacebook(activity, url);
                        break;
                    case 2:
                        Utils.shareURLTwitter(activity, url);
                        break;
                    case 3:
                        Utils.shareURL(activity, url);
                        break;

                }
            }
        };

        // The adapter gets the live list plus both listeners and attaches them to the row views it
        // creates.
        relacionadosAdapter = new RelacionadosAdapter(capitulosRelacionados, onClickReproducirRelacionado, onClickCompartirRelacionado);

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(relacionadosAdapter);

        cabecera = rootView.findViewById(R.id.cabecera_programa);
        progressBar = rootView.findViewById(R.id.progressBar);

        progressBar.setVisibility(View.INVISIBLE);

        // The request may have been started by refrescaProgramas before this view existed; then
        // the content stays hidden behind the progress bar until the response listener shows it
        // again.
        if (peticionPendiente) {
            cabecera.setVisibility(View.INVISIBLE);
            textoPrograma.setVisibility(View.INVISIBLE);
            textoDescripcion.setVisibility(View.INVISIBLE);
            mRecyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
        }

        // Once the header has a height, offset the list below it and move the header with the scroll
        cabecera.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener fires on every layout pass until the header has a non-zero height,
                // then removes itself, so the padding and the scroll listener are installed
                // exactly once.
                alturaCabecera = cabecera.getHeight();
                if (alturaCabecera > 0) {
                    cabecera.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Top padding equal to the header height makes the first row start below the
                    // header; the scroll position, counter and translation are then reset together
                    // so they start in step.
                    mRecyclerView.setPadding(0, alturaCabecera, 0, 0);
                    mRecyclerView.scrollToPosition(0);
                    scroll = 0;
                    cabecera.setTranslationY(0);

                    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            // dy is positive when the content moves up, so the header slides off
                            // the top at the same rate as the rows.
                            scroll += dy;
                            cabecera.setTranslationY(-scroll);
                        }
                    });
                }
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.indicador();
    }

    /**
     * Clearing the list first removes the previous programme's episodes. The adapter, created in
     * onCreateView, is only notified while the fragment is added; the request is then sent.
     */
    public void refrescaProgramas(int idPrograma) {
        this.idPrograma = idPrograma;
        capitulosRelacionados.clear();
        if (isAdded()) relacionadosAdapter.notifyDataSetChanged();
        peticionPrograma(idPrograma);
    }

    private void peticionPrograma(final int idPrograma) {

        // One pattern both parses the "fecha" fields and formats the date shown, so the displayed
        // text has the same day/month/year form as the JSON.
        final SimpleDateFormat formatoFechaJSON = new SimpleDateFormat("dd/MM/yyyy");

        peticionPendiente = true;

        // The programme id is appended as a query parameter, e.g. id 42 gives URL_PROGRAMA +
        // "?id=42".
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, MainActivity.URL_PROGRAMA + "?id=" + idPrograma, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Cleared before parsing, so a JSONException below does not leave the flag
                        // set.
                        peticionPendiente = false;

                        // Any missing key or wrongly typed value throws JSONException, caught at
                        // the end; steps after the failing one, including revealing the views and
                        // notifying the adapter, are then skipped.
                        try {

                            capituloCabecera = new Capitulo();
                            capituloCabecera.setNombrePrograma(response.getString("nombre"));
                            capituloCabecera.setIdPrograma(response.getInt("id"));

                            JSONObject videoPrincipal = response.getJSONObject("video");

                            capituloCabecera.setIdCapitulo(videoPrincipal.getInt("id"));
                            capituloCabecera.setNombreCapitulo(videoPrincipal.getString("capitulo"));

                            Date parsedDate;

                            // An unparseable date only logs; fechaEmision stays unset and the date
                            // text is left empty below.
                            try {
                                parsedDate = formatoFechaJSON.parse(videoPrincipal.getString("fecha"));
                                capituloCabecera.setFechaEmision(parsedDate);
                            } catch(ParseException e) {
                                e.printStackTrace();
                            }
                            capituloCabecera.setImagen(videoPrincipal.getString("tapa"));

                            //Recorre el array url de la cabecera
                            JSONArray urls = videoPrincipal.getJSONArray("url");

                            // Empty URL strings are skipped; each element must be a String for the
                            // cast to succeed.
                            for (int j = 0; j < urls.length(); j++) {
                                String url = (String) urls.get(j);
                                if (!url.isEmpty()) capituloCabecera.getVideos().add(url);
                            }

                            textoPrograma.setText(capituloCabecera.getNombrePrograma());
                            textoPrograma2.setText(capituloCabecera.getNombrePrograma());
                            textoCapitulo.setText(capituloCabecera.getNombreCapitulo());

                            // Half a second after the texts are set, a focus event on the
                            // programme name makes accessibility services announce it; the null
                            // check guards the view field.
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    if (textoPrograma != null) textoPrograma.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                }
                            }, 500);

                            if (capituloCabecera.getFechaEmision() != null) textoFecha.setText(formatoFechaJSON.format(capituloCabecera.getFechaEmision()));
                            else textoFecha.setText("");
                            textoDescripcion.setText(Utils.HTML(response.getString("descripcion")));

                            // The placeholder from requestOptions is shown while the cover loads.
                            Glide.with(getActivity())
                                    .load(capituloCabecera.getImagen())
                                    .apply(requestOptions)
                                    .into(imagen);

                            // Screen-reader descriptions are built from the texts just set, so
                            // they must be set after those texts.
                            imagen.setContentDescription(textoPrograma.getText() + " " + textoCapitulo.getText() + " " + textoFecha.getText());
                            imagePlay.setContentDescription("Reproducir " + textoPrograma.getText() + " " + textoCapitulo.getText());
                            imageFacebook.setContentDescription("Compartir en Facebook " + textoPrograma.getText());
                            imageTwitter.setContentDescription("Compartir en Twitter " + textoPrograma.getText());
                            imageCompartir.setContentDescription("Compartir " + textoPrograma.getText());

                            //Recorre el array capítulos
                            JSONArray videosJSON = response.getJSONArray("listado");
                            // Each "listado" entry becomes a Capitulo carrying the programme name
                            // and id from the top level of the response, appended to the list that
                            // refrescaProgramas cleared.
                            for (int i = 0; i < videosJSON.length(); i++) {
                                JSONObject capituloJSON = (JSONObject) videosJSON.get(i);

                                Capitulo c = new Capitulo();
                                c.setIdCapitulo(capituloJSON.getInt("id"));
                                c.setNombreCapitulo(capituloJSON.getString("capitulo"));
                                c.setNombrePrograma(response.getString("nombre"));
                                c.setIdPrograma(response.getInt("id"));

                                try {
                                    parsedDate = formatoFechaJSON.parse(capituloJSON.getString("fecha"));
                                    c.setFechaEmision(parsedDate);
                                } catch(ParseException e) {
                                    e.printStackTrace();
                                }
                                c.setImagen(capituloJSON.getString("tapa"));

                                //Recorre el array url del capítulo
                                JSONArray urlsCapitulo = capituloJSON.getJSONArray("url");

                                for (int j = 0; j < urlsCapitulo.length(); j++) {
                                    String url = (String)urlsCapitulo.get(j);
                                    if (!url.isEmpty()) c.getVideos().add(url);
                                }

                                capitulosRelacionados.add(c);
                            }

                            // Undoes the hiding done in onCreateView and fades the header in.
                            progressBar.setVisibility(View.INVISIBLE);
                            cabecera.setVisibility(View.VISIBLE);
                            textoPrograma.setVisibility(View.VISIBLE);
                            textoDescripcion.setVisibility(View.VISIBLE);

                            Animation anim = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                            cabecera.startAnimation(anim);

                            mRecyclerView.setVisibility(View.VISIBLE);

                            // Each row starts one parent height below its place and slides up over
                            // 300 ms after a 300 ms delay; the 0.1 controller delay staggers rows
                            // by 10% of the duration, i.e. 30 ms apart.
                            Animation lastUp = new TranslateAnimation(
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                            );
                            lastUp.setDuration(300);
                            lastUp.setStartOffset(300);

                            LayoutAnimationController lastUpController = new LayoutAnimationController(lastUp, 0.1f);
                            // The layout animation plays on the next layout pass, triggered by
                            // notifyDataSetChanged at the end of this listener.
                            mRecyclerView.setLayoutAnimation(lastUpController);

                            //Actualiza el corazón en función de esFavorito
                            esFavorito = activity.getProgramasFavoritos().contains(ProgramaFragment.this.idPrograma);

                            if (esFavorito) {
                                imageFavorito.setImageResource(R.drawable.ic_icofavrojo);
                                imageFavorito.setContentDescription("Eliminar de favoritos " + textoPrograma.getText());
                            } else {
                                imageFavorito.setImageResource(R.drawable.ic_icofavnegro);
                                imageFavorito.setContentDescription("Añadir a favoritos " + textoPrograma.getText());
                            }

                            // One Animation instance with a 250 ms offset is shared by all five
                            // buttons, so they grow together.
                            Animation grow = AnimationUtils.loadAnimation(activity, R.anim.scale_up);
                            grow.setStartOffset(250);

                            imagePlay.startAnimation(grow);
                            imageFacebook.startAnimation(grow);
                            imageTwitter.startAnimation(grow);
                            imageCompartir.startAnimation(grow);
                            imageFavorito.startAnimation(grow);

                            relacionadosAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            // On a network error the flag and progress bar are cleared and a dialog offers a retry
            // that reloads the current idPrograma; cancelling only dismisses it, so hidden content
            // stays hidden.
            @Override
            public void onErrorResponse(VolleyError error) {
                peticionPendiente = false;
                progressBar.setVisibility(View.INVISIBLE);

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                builder.setMessage("Error de red. Comprueba tu conexión a Internet y vuelve a intentarlo");
                builder.setPositiveButton("Reintentar", ocReintentar);
                builder.setNegativeButton("Cancelar", null);
                builder.show();
            }
        });

        // The tag lets onDestroyView cancel this request; with caching off, each refresh goes to
        // the network.
        request.setTag("Programa");
        request.setShouldCache(false);
        // Add a request to your RequestQueue.
        Peticiones.getInstance(activity).addToRequestQueue(request);
    }

    /**
     * Retry goes back through refrescaProgramas, so the list is cleared again before the new
     * request.
     */
    private DialogInterface.OnClickListener ocReintentar = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            refrescaProgramas(idPrograma);
        }
    };

    @Override
    public void onDestroyView() {
        // Cancelling by tag before the view is torn down stops queued callbacks from writing into
        // destroyed views.
        Peticiones.getInstance(activity).getRequestQueue().cancelAll("Programa");
        super.onDestroyView();
    }

    /**
     * Removes the programme given as first argument from the database on a background thread; the
     * null result is not used.
     */
    public class BajaFavoritoTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... integers) {
            DBHelper.getInstance(activity).bajaProgramaFavorito(integers[0]);
            return null;
        }
    }

    /**
     * Adds the programme given as first argument to the database on a background thread; the null
     * result is not used.
     */
    public class AltaFavoritoTask extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... integers) {
            DBHelper.getInstance(activity).altaProgramaFavorito(integers[0]);
            return null;
        }
    }
}

/*
 * Shows the latest episodes, fetched with Volley from MainActivity.URL_ULTIMOS into
 * ultimosCapitulos, the list the adapter also holds. peticionUltimos cancels any request tagged
 * "Capitulos", clears the list, marks a request as pending and sends a GET with caching disabled.
 * On success it parses the "ultimos" array and sets the activity's flag. It refreshes the list
 * only when the activity's initial request flag is 1; otherwise the activity later calls
 * peticionInicialOK. On error it shows a dialog that can retry. onDestroyView cancels the request
 * and records whether one was lost, so the next onCreateView sends it again. Play and row clicks
 * map the clicked row's position to an episode and hand it to the activity.
 */
package es.oblerio.canalsurtv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.ProgressBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapitulosFragment extends Fragment {

    MainActivity activity;

    RecyclerView mRecyclerView;
    CapitulosAdapter capitulosAdapter;
    ProgressBar progressBar;
    LayoutAnimationController controller;
    /**
     * True from sending the request until its response or error arrives; onCreateView uses it to
     * show the spinner again.
     */
    boolean peticionPendiente = false;
    // Set when onDestroyView cancels a pending request, so the next view sends it again.
    boolean peticionCancelada = false;
    SwipeRefreshLayout swipeRefreshLayout;


    //Capitulos obtenidos mediante petición

    List<Capitulo> ultimosCapitulos = new ArrayList<>();



    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public CapitulosFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads cast the host to MainActivity; older platforms call only the
        // Activity overload.
        activity = (MainActivity) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_capitulos, container, false);

        // get the reference of RecyclerView
        mRecyclerView = view.findViewById(R.id.lista_capitulos);

        // set a LinearLayoutManager with default vertical orientation
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // titulo categoria

        view.findViewById(R.id.textCategoria).setVisibility(View.GONE);


        // CLICK LISTENERS

        // click sobre cada capitulo

        View.OnClickListener onClickPlayListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // animacion sobre el boton de play

                view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.grow_shrink));

                // play
                int index = mRecyclerView.getChildLayoutPosition((View) view.getParent().getParent());
                // The play button's grandparent is the row, whose layout position indexes
                // ultimosCapitulos.
                activity.play(ultimosCapitulos.get(index));
            }
        };


        // clic sobre el cap del ultimo

        View.OnClickListener onClickInfoListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here the clicked view is the row itself, so its position is read directly.
                int index = mRecyclerView.getChildLayoutPosition(view);
                activity.mostrarPrograma(ultimosCapitulos.get(index));
            }
        };

        // Adapter
        capitulosAdapter = new CapitulosAdapter(ultimosCapitulos, onClickPlayListener, onClickInfoListener);
        mRecyclerView.setAdapter(capitulosAdapter);


        // ANIMACION

        TranslateAnimation anim1 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_SELF, 0
        );
        anim1.setDuration(300);

        // A delay of 0.1 starts each row 30 ms (10% of 300 ms) after the one before, each sliding
        // up from one parent height below.
        controller = new LayoutAnimationController(anim1, 0.1f);
        mRecyclerView.setLayoutAnimation(controller);

        // progress bar
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        // A view recreated while a request is in flight shows the already cleared list and the
        // spinner.
        if (peticionPendiente) {
            capitulosAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
        }
        // Resends the request that the previous onDestroyView cancelled.
        if (peticionCancelada) peticionUltimos();


        // refresco deslizando
        swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refrescaCapitulos();
                // The pull indicator is dismissed at once, and the progress bar shows the load
                // instead.
                swipeRefreshLayout.setRefreshing(false);
            }
        });



        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // marca la opcion del grid
        activity.marcaOpcion(0);
        activity.indicador();

        // emitir accesibilidad en el titulo
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRecyclerView != null) {
                    // Spoken after 1 s; the null check covers a list that is not yet set.
                    mRecyclerView.announceForAccessibility("Portada");
                }
            }
        }, 1000);
    }

    /**
     * lanza la peticion de capitulos
     */
    public void refrescaCapitulos() {
        peticionUltimos();
    }

    /**
     * Only hides the spinner; the list and the flags are left unchanged.
     */
    public void peticionInicialError() {
        progressBar.setVisibility(View.INVISIBLE);
    }


    // PETICIONES

    /**
     * peticion ultimos capitulos
     */
    private void peticionUltimos() {

        // Parses day/month/year with a 24-hour HH:mm:ss time; a new instance is created for each
        // request.
        final SimpleDateFormat formatoFechaJSON = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");


        // cancelar peticiones anteriores
        Peticiones.getInstance(activity).getRequestQueue().cancelAll("Capitulos");

        // borrar lista anterior

        ultimosCapitulos.clear();


        // Set before sending; if the view is destroyed now, onDestroyView copies it into
        // peticionCancelada.
        peticionPendiente = true;
        peticionCancelada = false;

        // The adapter and spinner are touched only while the fragment is added.
        if (isAdded()) {
            capitulosAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
        }

        // A null body with Method.GET sends a plain GET.
        JsonObjectRequest ultimosRequest = new JsonObjectRequest(Request.Method.GET, MainActivity.URL_ULTIMOS, null,

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject respuesta) {

                        peticionPendiente = false;
                        progressBar.setVisibility(View.INVISIBLE);


                        // Filtrar respues json
                        try {
                            // 1. capitulos

                            JSONArray array = respuesta.getJSONArray("ultimos");

                            // Any JSONException, such as a missing key or wrong type, leaves the
                            // loop; episodes already added stay in the list, and
                            // setPeticionUltimosOK is not called.
                            for (int i=0; i<array.length();i++) {


                                // extrae objeto capitulo de la respuesta - [{id: , id_programa:, nombre: ....}]
                                JSONObject objeto = (JSONObject) array.get(i);

                                Capitulo capitulo = new Capitulo();

                                // getInt and getString throw JSONException when a key is missing,
                                // which ends the whole parse.
                                capitulo.setIdCapitulo(objeto.getInt("id"));
                                capitulo.setNombreCapitulo(objeto.getString("nombre"));
                                capitulo.setNombrePrograma(objeto.getString("nombre_programa"));
                                capitulo.setIdPrograma(objeto.getInt("id_programa"));

                                // fecha
                                try {
                                    // A date that does not parse leaves fechaEmision null, which
                                    // the adapter shows as empty text.
                                    capitulo.setFechaEmision(formatoFechaJSON.parse(objeto.getString("fecha")));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                // imagen
                                capitulo.setImagen(objeto.getString("tapa"));

                                // urls
                                JSONArray arrayUrls = objeto.getJSONArray("url");
                                // Each entry of "url" is appended to the episode's videos in
                                // order.
                                for (int j = 0; j < arrayUrls.length(); j++) {
                                    String url = (String) arrayUrls.get(j);
                                    capitulo.getVideos().add(url);
                                }

                                ultimosCapitulos.add(capitulo);
                            }


                            // flag del activity para saber que esta lista ya esta lista para pulsar desde programas

                            activity.setPeticionUltimosOK(1);


                            // Until the activity's initial request reports 1, the list stays
                            // filled but is not redrawn; peticionInicialOK does that later.
                            if (activity.getPeticionInicialOK() == 1) {

                                // aplicar controlador animacion

                                mRecyclerView.setLayoutAnimation(controller);


                                // notificar cambios -> provoca refresco!!!

                                capitulosAdapter.notifyDataSetChanged();
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                peticionPendiente = false;
                progressBar.setVisibility(View.INVISIBLE);


                // "Reintentar" runs peticionUltimos again through ocReintentar, and "Cancelar"
                // only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Error de red. Comprueba tu conexión a Internet y vuelve a intentarlo");

                builder.setPositiveButton("Reintentar", ocReintentar);
                builder.setNegativeButton("Cancelar", null);

                builder.show();


            }
        });

        // desactivar cache
        ultimosRequest.setShouldCache(false);

        // The tag matches both cancelAll calls, so a new request or the end of the view drops this
        // one.
        ultimosRequest.setTag("Capitulos");

        // Añadir a la cola
        Peticiones.getInstance(activity).addToRequestQueue(ultimosRequest);


    }

    /**
     * lanzada desde el activity cuando termina la primera peticion OK
     */
    public void peticionInicialOK() {
        // Redraws the list that the earlier response filled but was told not to show.
        capitulosAdapter.notifyDataSetChanged();
    }


    /**
     * cancela las peticiones pendientes al destruir la vista
     */
    @Override
    public void onDestroyView() {
        Peticiones.getInstance(activity).getRequestQueue().cancelAll("Capitulos");
        // Volley delivers no callback for a cancelled request, so a pending flag here means the
        // data was lost and must be sent again.
        peticionCancelada = peticionPendiente;
        super.onDestroyView();
    }

    // LISTENERS COMUNES

    // listener del boton reintentar
    private DialogInterface.OnClickListener ocReintentar = new DialogInterface.OnClickListener() {
        // Created with the fragment and used by every error dialog.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // peticion
            peticionUltimos();
        }
    };
}

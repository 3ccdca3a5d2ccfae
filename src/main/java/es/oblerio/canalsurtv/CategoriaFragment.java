/*
 * Shows the programs of one category in a list loaded over the network, with a touch letter index
 * that scrolls the list to the first program starting with the touched letter. The host activity
 * calls refrescaCapitulos, which stores the category name and id and starts peticionCategoria.
 * That clears the shared list, marks a load as pending and queues a Volley request tagged
 * "Categoria". Its response fills the list, rebuilds the letter map with generarMapa and refreshes
 * the adapter. Because the load can start before the view exists, onCreateView shows the spinner
 * again while peticionPendiente is set, and each new load or view destruction cancels requests
 * under the tag.
 */
package es.oblerio.canalsurtv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriaFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private ProgramasAdapter programasAdapter;
    private MainActivity activity;
    private TextView textCabecera;
    private String nombreCategoria;
    private ProgressBar progressBar;
    private TextView textVacio;
    private int idCategoria;
    private TextView textEtiqueta, textLetra;
    private View areaLetra;
    /**
     * True from the moment a load is queued until its response or error arrives; onCreateView
     * reads it to show the spinner again when the view is rebuilt mid-request.
     */
    private boolean peticionPendiente = false;

    /**
     * Finds the index letter under the finger by testing the touch point against each child's
     * bounds in the layout's own coordinates. It then shows the overlay with that letter and
     * scrolls the list so the first program for it sits at the top.
     */
    private View.OnTouchListener ot_indice = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LinearLayout layout = (LinearLayout)v;
            Rect rect;
            // Lifting the finger ends the gesture: the remembered letter is cleared so the next
            // touch scrolls again, and the overlay is hidden after a short delay.
            if(event.getAction() == MotionEvent.ACTION_UP) {
                letra_actual = null;
                new TareaApagarLetra().execute();
                return true;
            }
            for(int i=0; i<layout.getChildCount(); i++){
                View hijo = layout.getChildAt(i);
                rect = new Rect(hijo.getLeft(), hijo.getTop(), hijo.getRight(),hijo.getBottom());
                if(rect.contains((int)event.getX(), (int)event.getY())) {


                    areaLetra.setVisibility(View.VISIBLE);
                    textLetra = (TextView)hijo;

                    // Scrolls only when the finger reaches a different letter, so repeated move
                    // events over the same letter don't scroll again.
                    if (letra_actual != textLetra) {
                        letra_actual = textLetra;

                        textEtiqueta.setText(textLetra.getText());

                        char letra = textLetra.getText().charAt(0);

                        int posLetra;

                        // A letter with no program gives -1, which is passed to the layout manager
                        // as it is.
                        posLetra = mapa.containsKey(letra) ? mapa.get(letra) : -1;

                        ((LinearLayoutManager) mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(posLetra,0);
                    }
                    return true;
                }
            }

            // A touch that falls between letters is left unconsumed.
            return false;
        }
        // Letter view last scrolled to during the current gesture; null between gestures.
        private TextView letra_actual;

    };

    /**
     * Retry button of the network error dialog; it reloads the category id stored by the last
     * refrescaCapitulos call.
     */
    private DialogInterface.OnClickListener ocReintentar = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            peticionCategoria(idCategoria);
        }
    };

    /**
     * List shared with the adapter: it is cleared and refilled in place, never replaced, so the
     * adapter keeps drawing the same object.
     */
    private List<Programa> programasCategoria = new ArrayList<>();
    /**
     * Maps an index character ('#' for digits or unreadable names) to the position in
     * programasCategoria of the first program whose name starts with it.
     */
    private HashMap<Character, Integer> mapa = new HashMap<>();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a MainActivity, or the cast throws.
        activity = (MainActivity)context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity overload sets the same reference on platforms that only call this older
        // version.
        this.activity = (MainActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Generar la vista a partir de la plantilla
        View v = inflater.inflate(R.layout.fragment_buscador, container, false);

        textCabecera = (TextView)v.findViewById(R.id.textCabecera);
        // nombreCategoria may already be set if refrescaCapitulos ran before the view was created.
        textCabecera.setText(nombreCategoria);

        textEtiqueta = (TextView)v.findViewById(R.id.textLetra);
        View areaIndice = v.findViewById(R.id.areaIndice);
        areaIndice.setVisibility(View.GONE);
        areaIndice.setOnTouchListener(ot_indice);

        areaLetra = v.findViewById(R.id.areaLetra);
        areaLetra.setVisibility(View.INVISIBLE);

        mRecyclerView = (RecyclerView)v.findViewById(R.id.lista_programas);

        // Generar LayoutManager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);

        // Generar adaptador
        programasAdapter = new ProgramasAdapter(programasCategoria, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row position in the list, used to read the program id from the same list the
                // adapter draws.
                int pos = mRecyclerView.getChildLayoutPosition(v);

                activity.mostrarPrograma(programasCategoria.get(pos).getIdPrograma());
            }
        });

        mRecyclerView.setAdapter(programasAdapter);

        activity.cerrarMenu();

        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        textVacio = (TextView)v.findViewById(R.id.textVacio);
        textVacio.setVisibility(View.INVISIBLE);

        // Restaura el estado de carga del fragment
        if(peticionPendiente) {
            programasAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.VISIBLE);
        }

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        activity.indicador();

        // After one second, sends a focus event from the header so accessibility services announce
        // the category.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(textCabecera != null)
                    textCabecera.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 1000);
    }

    public void refrescaCapitulos(OpcionMenu opcion)
    {
        nombreCategoria = opcion.getNombre();
        idCategoria = opcion.getId();
        peticionCategoria(opcion.getId());
    }

    private void peticionCategoria(final int idCategoria)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        String url = MainActivity.URL_PROGRAMAS + "?cat=" + idCategoria;

        // Cancels any earlier load still in flight, so an older category's response can't be
        // appended to this category's list.
        Peticiones.getInstance(activity).getRequestQueue().cancelAll("Categoria");

        programasCategoria.clear();
        peticionPendiente = true;
        // Without a view the UI updates are skipped; onCreateView applies them later from
        // peticionPendiente.
        if (isAdded())
        {
            programasAdapter.notifyDataSetChanged();
            textCabecera.setText(nombreCategoria);
            progressBar.setVisibility(View.VISIBLE);
            textVacio.setVisibility(View.INVISIBLE);

        }
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>(){
                    @Override
                    public void onResponse(JSONObject response) {
                        peticionPendiente = false;
                        progressBar.setVisibility(View.INVISIBLE);

                        try {
                            // Each entry needs id, nombre, descripcion and publicidad. A missing
                            // key throws JSONException, which is printed and ends parsing with
                            // only the programs read so far in the list.
                            JSONArray jsonProgramas = response.getJSONArray("programas");

                            for(int i=0; i<jsonProgramas.length(); i++) {
                                JSONObject jsonObject = (JSONObject)jsonProgramas.get(i);


                                Programa programa = new Programa(jsonObject.getInt("id"));
                                programa.setNombrePrograma(jsonObject.getString("nombre"));
                                programa.setDescripcionPrograma(jsonObject.getString("descripcion"));
                                programa.setTagPublicidad(jsonObject.getString("publicidad"));
                                programasCategoria.add(programa);
                            }

                            // The map is rebuilt before the adapter is notified, so the index
                            // matches the new list.
                            generarMapa();

                            programasAdapter.notifyDataSetChanged();

                            if(programasCategoria.size() == 0)
                                textVacio.setVisibility(View.VISIBLE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        // On failure the spinner is hidden and a dialog offers a retry through
                        // ocReintentar or cancel.
                        peticionPendiente = false;
                        progressBar.setVisibility(View.INVISIBLE);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
                        dialogBuilder.setMessage("Error de red. Comprueba tu conexión a Internet y vuelve a intentarlo");
                        dialogBuilder.setPositiveButton("Reintentar", ocReintentar);
                        dialogBuilder.setNegativeButton("Cancelar", null);
                        dialogBuilder.show();
                    }
                });

                // Not cached, so each load fetches fresh data; the tag is what cancelAll uses to
                // find it.
                jsonRequest.setShouldCache(false);
                jsonRequest.setTag("Categoria");

                Peticiones.getInstance(activity).addToRequestQueue(jsonRequest);
    }

    @Override
    public void onDestroyView() {
        // Cancelling here keeps a late response from updating views that belong to the destroyed
        // layout.
        Peticiones.getInstance(activity).getRequestQueue().cancelAll("Categoria");

        super.onDestroyView();
    }

    /**
     * Walks the list in order with a running position and keeps only the first position for each
     * starting character. For example, the names Arte, Alfa, 24h, Bahía give A→0, #→2, B→3.
     * Characters are used as they are, so upper and lower case are separate keys. A null or empty
     * name throws on reading its first character and is filed under '#'.
     */
    private void generarMapa()
    {
        int contador=0;
        Iterator<Programa> it = programasCategoria.iterator();
        mapa.clear();

        while(it.hasNext()) {
            Programa programa = it.next();
            char letra;

            try {
                letra = programa.getNombrePrograma().charAt(0);

                if(letra >= '0' && letra<='9')
                    letra = '#';

            } catch(Exception e){
                letra = '#';
            }

            if(!mapa.containsKey(letra))
                mapa.put(letra, contador);

            contador++;
        }
    }

    /**
     * Waits 400 ms on a background thread, then hides the letter overlay on the UI thread, so the
     * last letter stays on screen briefly after the finger lifts.
     */
    private class TareaApagarLetra extends AsyncTask<Void, Void, Void>
    {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            areaLetra.setVisibility(View.INVISIBLE); // desactiva el overlay que muestra la letra para la que estamos indexando

            super.onPostExecute(aVoid);
        }
    }
}

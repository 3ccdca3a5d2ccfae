/*
 * Shows the user's favourite programs in a sorted list, with the same touch letter index as the
 * category screen. refrescaProgramas rebuilds the shared list from the favourite ids held by the
 * host activity, looking each id up in the activity's program map, then sorts it and refreshes the
 * adapter. onCreateView calls it only after the adapter and the empty-list text exist, because it
 * uses both. After the finger lifts, a short background delay hides the letter overlay.
 */
package es.oblerio.canalsurtv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class FavoritosFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private ProgramasAdapter programasAdapter;
    private ProgressBar progressBar;
    private MainActivity activity;
    private TextView textCabecera, textVacio;
    private TextView textEtiqueta, textLetra;
    private View areaLetra;

    /**
     * Finds the index letter under the finger by comparing the touch point with each child's
     * bounds. It shows that letter in the overlay and scrolls the first program for it to the top,
     * but only when the letter changes. Lifting the finger clears the letter and hides the overlay
     * after a delay.
     */
    private View.OnTouchListener ot_indice = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            LinearLayout layout = (LinearLayout)v;
            Rect rect;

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

            return false;
        }
        // Letter view last scrolled to during the current gesture; null between gestures.
        private TextView letra_actual;

    };


    /**
     * List shared with the adapter; it is cleared and refilled in place so the adapter keeps the
     * same object.
     */
    private List<Programa> programas = new ArrayList<>();
    /**
     * Maps an index character to the position of the first program whose name starts with it.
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
        textCabecera.setText("FAVORITOS");

        textEtiqueta = (TextView)v.findViewById(R.id.textLetra);
        View areaIndice = v.findViewById(R.id.areaIndice);
        areaIndice.setVisibility(View.GONE);
        areaIndice.setOnTouchListener(ot_indice);

        areaLetra = v.findViewById(R.id.areaLetra);
        areaLetra.setVisibility(View.INVISIBLE);

        mRecyclerView = (RecyclerView)v.findViewById(R.id.lista_programas);
        mRecyclerView.setHasFixedSize(true);

        // Generar LayoutManager
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);

        // Generar adaptador
        programasAdapter = new ProgramasAdapter(programas, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row position in the list, used to read the program id from the same list the
                // adapter draws.
                int pos = mRecyclerView.getChildLayoutPosition(v);

                activity.mostrarPrograma(programas.get(pos).getIdPrograma());
            }
        });

        mRecyclerView.setAdapter(programasAdapter);

        progressBar = (ProgressBar)v.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        textVacio = (TextView)v.findViewById(R.id.textVacio);
        textVacio.setVisibility(View.INVISIBLE);

        // Called after the adapter and textVacio are set up, since refrescaProgramas uses both.
        refrescaProgramas();
        activity.cerrarMenu();

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        activity.marcaOpcion(4);
        activity.indicador();

        // After one second, sends a focus event from the header so accessibility services announce
        // the screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(textCabecera != null)
                    textCabecera.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        }, 1000);

    }

    /**
     * Actualizar los favoritos visualmente
     */
    public void refrescaProgramas()
    {
        programas.clear();

        for (Integer id_programa : activity.getProgramasFavoritos())
        {
            // Ids with no entry in the activity's program map are skipped, so the list can be
            // shorter than the favourite set.
            Programa p = activity.getProgramas().get(id_programa);

            if(p!=null)
                programas.add(p);
        }

        if(programas.size() == 0) {
            // When the list is empty, the empty message gets the accessibility focus event after
            // one second instead.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    textVacio.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }, 1000);
            textVacio.setVisibility(View.VISIBLE);
        } else {
            textVacio.setVisibility(View.INVISIBLE);

        }

        // Sorting uses Programa's own ordering, and the adapter is notified only afterwards so
        // rows appear in that order.
        Collections.sort(programas);
        programasAdapter.notifyDataSetChanged();
    }

    /**
     * Walks the list with a running position and keeps only the first position for each starting
     * character, with digits and unreadable names under '#'. For example, Arte, Alfa, 7 Días give
     * A→0, #→2. Unlike the category screen, the map isn't cleared first.
     */
    private void generarMapa()
    {
        int contador=0;

        for(Programa programa: programas) {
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
     * last letter stays visible briefly after the finger lifts.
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

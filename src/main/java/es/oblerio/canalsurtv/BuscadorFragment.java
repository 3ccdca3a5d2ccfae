/*
 * Lists programs and lets the user jump through them with a touchable letter strip.
 * refrescaProgramas refills the list that the adapter also holds, then rebuilds mapa, which maps
 * each first character to the position of the first program that starts with it. The strip's touch
 * listener finds the letter under the finger and shows it in a floating label. It then scrolls the
 * list so that the letter's first program is at the top, and after 300 ms sends an accessibility
 * focus event to that row. When the finger is lifted, a background task hides the label 400 ms
 * later. Tapping a row passes that program's id to MainActivity.mostrarPrograma.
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuscadorFragment extends Fragment {

    // Activity principal

    private MainActivity activity;

    // Controles

    private TextView textCabecera;
    /**
     * textLetra is reassigned on every hit to the strip child under the finger; textEtiqueta is
     * the floating label that repeats its text.
     */
    private TextView textVacio, textLetra, textEtiqueta;
    /**
     * Container of the floating label: made visible while a letter is touched and hidden by
     * TareaApagarLetra after release.
     */
    private View areaLetra;
    private ProgressBar progressBar;

    // BD
    private RecyclerView mRecyclerView;
    /**
     * Receives the programas list itself, so programas must be changed in place and never
     * reassigned.
     */
    private ProgramasAdapter programasAdapter;
    private List<Programa> programas = new ArrayList<>();
    /**
     * Keys are first characters, case-sensitive, with digits and empty or null names grouped under
     * '#'; values are adapter positions.
     */
    private HashMap<Character, Integer> mapa = new HashMap<>();


    // LISTENER del teclado indice

    private View.OnTouchListener ot_indice = new View.OnTouchListener() {

        // para no repetir la etiqueta
        private TextView letra_actual = null;

        // Returns true when the event is consumed (release, or a hit on a letter) and false when
        // the finger is outside every child, for example in the padding between letters.
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            // Assumes the listener is attached to a LinearLayout whose children are the letter
            // TextViews.
            LinearLayout etiquetas = (LinearLayout) view;

            // si se suelta
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // Clearing the last letter makes the next press on the same letter scroll and
                // announce again.
                letra_actual = null;
                new TareaApagarLetra().execute();
                return true;
            }


            // miramos si se pulsa dentro del area de una d elas letras

            Rect rect;

            // Child bounds are in the strip's coordinates, the same frame as event.getX/getY, so a
            // direct contains test works.
            for (int i = 0; i < etiquetas.getChildCount(); i++) {

                // seleccionamos etiqueta de la vista

                View child = etiquetas.getChildAt(i);

                rect = new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());

                // si toca dentro de un hijo

                if (rect.contains((int) event.getX(), (int) event.getY())) {

                    areaLetra.setVisibility(View.VISIBLE);

                    textLetra = (TextView) child;

                    // si estamos en una letra distinta a la anterior

                    if (letra_actual != textLetra) {

                        // Repeated MOVE events over the same letter skip the scroll and the
                        // announcement.
                        letra_actual = textLetra;

                        // muestra la letra

                        textEtiqueta.setText(textLetra.getText());

                        // identificar la letra

                        char letra = textLetra.getText().charAt(0);

                        // A letter no program starts with is announced to the screen reader
                        // instead of scrolling.
                        if (mapa.containsKey(letra)) {

                            // Example: the names "Agenda", "Alma", "Bolero" give A->0 and B->2, so
                            // touching B puts item 2 at the top with offset 0.
                            final int finalPos = mapa.get(letra);

                            // saltar al programa

                            LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                            llm.scrollToPositionWithOffset(finalPos, 0);

                            // emitir una tabulacion nula en esa posicion para que el lector de pantalla lo lea

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs after the scroll has had time to lay out; if the row
                                    // still has no holder, nothing is announced.
                                    RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(finalPos);
                                    if (vh != null && vh.itemView != null) {
                                        View item = vh.itemView;
                                        item.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                                    }
                                }
                            }, 300);

                        } else {
                            // mensaje
                            view.announceForAccessibility("No hay programas que empiecen con " + textLetra.getText());
                        }

                    }
                    // The first child that contains the point wins, and later children are not
                    // checked.
                    return true;
                }
            }

            return false;
        }


    };


    public BuscadorFragment() {
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads cast the host, so a host that is not MainActivity throws
        // ClassCastException; older platform versions call only the Activity overload.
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

        View view = inflater.inflate(R.layout.fragment_buscador, container, false);

        // cabecera
        textCabecera = view.findViewById(R.id.textCabecera);
        textCabecera.setText("PROGRAMAS A-Z");

        // etiqueta
        textEtiqueta = view.findViewById(R.id.textLetra);

        // teclado indice
        View areaIndice = view.findViewById(R.id.areaIndice);
        areaIndice.setOnTouchListener(ot_indice);

        // Slides the strip in from one own-width to the right, over 250 ms after a 150 ms delay.
        TranslateAnimation animIndice = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0
        );
        animIndice.setDuration(250);
        animIndice.setStartOffset(150);

        areaIndice.startAnimation(animIndice);

        // etiqueta letra
        areaLetra = view.findViewById(R.id.areaLetra);
        areaLetra.setVisibility(View.INVISIBLE);

        // lista

        // get the reference of RecyclerView
        mRecyclerView = view.findViewById(R.id.lista_programas);

        TranslateAnimation animFade = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0
        );
        animFade.setDuration(300);



        // set a LinearLayoutManager with default vertical orientation
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);


        // inicializar adaptador
        programasAdapter = new ProgramasAdapter(programas, new View.OnClickListener() {
            @Override
            public void onClick(View element) {
                // The layout position indexes programas directly, which relies on the adapter
                // showing that list in the same order.
                int index = mRecyclerView.getChildLayoutPosition(element);
                activity.mostrarPrograma(programas.get(index).getIdPrograma());
            }
        });


        mRecyclerView.setAdapter(programasAdapter);

        // progress bar
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.INVISIBLE);

        textVacio = view.findViewById(R.id.textVacio);
        textVacio.setVisibility(View.INVISIBLE);


        // cerrar el menu opciones
        activity.cerrarMenu();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // marca la opcion del grid
        activity.marcaOpcion(2);
        activity.indicador();

        // emitir accesibilidad en el titulo
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Guards against the header not yet being set when the delayed runnable fires.
                if (textCabecera != null) {
                    textCabecera.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            }
        }, 1000);
    }

    // LISTA PROGRAAS

    public void refrescaProgramas(List<Programa> programasInit) {

        programas.clear();
        programas.addAll(programasInit);
        // The adapter is notified only while the fragment is added, but the list is refilled
        // either way.
        if (isAdded()) programasAdapter.notifyDataSetChanged();
        // Rebuilt after every refill so that positions match the new list.
        generarMapa();
    }

    /**
     * generar mapa para busqueda indice
     */
    private void generarMapa() {

        mapa.clear();
        // Counts every program, including ones whose letter is already mapped, so stored values
        // are real adapter positions.
        int posicion = 0;

        for (Programa prog : programas) {

            Character letra;

            try {
                // charAt throws on an empty or null name; the catch then files it under '#'. A
                // name such as "24 horas" also gets '#'.
                letra = prog.getNombrePrograma().charAt(0);
                if (letra >= '0' && letra <= '9')
                    letra = '#';
            } catch (Exception e) {
                letra = '#';
            }

            // Only the first position for each key is kept, which is where the jump lands.
            if (!mapa.containsKey(letra))
                mapa.put(letra, posicion);

            posicion++;
        }
    }


    /**
     * tarea que apaga la etiqueta de letra
     */
    private class TareaApagarLetra extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                // The wait runs off the main thread; onPostExecute then hides the label back on
                // the UI thread.
                Thread.sleep(400);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            areaLetra.setVisibility(View.INVISIBLE);
            super.onPostExecute(aVoid);
        }
    }
}

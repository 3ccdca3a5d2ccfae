/*
 * Shows a list of Programa items as rows holding only the programme name, with every created row
 * given the same click listener. The list is kept by reference, so the caller must notify the
 * adapter after changing it.
 */
package es.oblerio.canalsurtv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class ProgramasAdapter extends RecyclerView.Adapter<ProgramasAdapter.ViewHolder> {

    List<Programa> programas;

    /**
     * Static, so it is shared by all adapter instances and the most recently constructed adapter's
     * listener applies to rows created afterwards.
     */
    static View.OnClickListener onClick;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textPrograma;

        public ViewHolder(View v) {
            super(v);
            textPrograma = (TextView) v.findViewById(R.id.textPrograma);
        }
    }

    public ProgramasAdapter(List<Programa> p, View.OnClickListener o) {
        programas = p;
        onClick = o;
    }

    @Override
    public ProgramasAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.programa, parent, false);
        ViewHolder vh = new ViewHolder(v);

        v.setOnClickListener(onClick);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textPrograma.setText(programas.get(position).getNombrePrograma());
    }

    @Override
    public int getItemCount() {
        return programas.size();
    }
}

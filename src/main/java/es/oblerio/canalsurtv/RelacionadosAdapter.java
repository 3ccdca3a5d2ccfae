/*
 * Adapter that turns a list of Capitulo objects into rows of the relacionado layout. Each row
 * shows the program name, the episode name, the broadcast date and a thumbnail. Rows are created
 * in onCreateViewHolder and filled in onBindViewHolder. Clicks go to two listeners kept in static
 * fields, which the constructor must set before any row is created, since each ViewHolder attaches
 * them once when it is built.
 */
package es.oblerio.canalsurtv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;

public class RelacionadosAdapter extends RecyclerView.Adapter<RelacionadosAdapter.ViewHolder> {

    /**
     * Stored as given, not copied, so later changes to the caller's list appear on the next bind
     * and in getItemCount.
     */
    List<Capitulo> capitulos;
    /**
     * Formats as two-digit day and month with a four-digit year, separated by slashes.
     */
    SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Built once in the constructor and reused for every image load: it shows the placeholder
     * while loading and centre-crops the result.
     */
    RequestOptions requestOptions;

    // Static so the ViewHolder constructor can attach them to each new row
    static View.OnClickListener onClickPlay;
    static View.OnClickListener onClickCompartir;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textPrograma, textCapitulo, textFecha;
        ImageView imagen;
        ImageView imageFacebook, imageTwitter, imageCompartir;

        public ViewHolder(View itemView) {
            super(itemView);

            textPrograma = (TextView) itemView.findViewById(R.id.textPrograma);
            textCapitulo = (TextView) itemView.findViewById(R.id.textCapitulo);
            textFecha = (TextView) itemView.findViewById(R.id.textFecha);

            imagen = (ImageView) itemView.findViewById(R.id.imagen);
            // Takes whatever listener the static field holds when this row is built; replacing the
            // field later does not change rows that already exist.
            imagen.setOnClickListener(onClickPlay);

            // The tag tells the share listener the target: 1 Facebook, 2 Twitter, 3 generic share
            imageFacebook = (ImageView) itemView.findViewById(R.id.imageFacebook);
            imageFacebook.setOnClickListener(onClickCompartir);
            imageFacebook.setTag(1);
            imageTwitter = (ImageView) itemView.findViewById(R.id.imageTwitter);
            imageTwitter.setOnClickListener(onClickCompartir);
            imageTwitter.setTag(2);
            imageCompartir = (ImageView) itemView.findViewById(R.id.imageCompartir);
            imageCompartir.setOnClickListener(onClickCompartir);
            imageCompartir.setTag(3);
        }
    }

    public RelacionadosAdapter(List<Capitulo> capitulos, View.OnClickListener onClickPlay, View.OnClickListener onClickCompartir) {
        this.capitulos = capitulos;
        // Writing the static fields means constructing another adapter changes the listeners for
        // rows that any adapter creates afterwards.
        this.onClickPlay = onClickPlay;
        this.onClickCompartir = onClickCompartir;
        requestOptions = new RequestOptions().placeholder(R.drawable.placeholder_tv).centerCrop();
    }


    @Override
    public RelacionadosAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing parent with attachToRoot false gives the row its layout params, while
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.relacionado, parent, false);

        return new RelacionadosAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RelacionadosAdapter.ViewHolder holder, int position) {
        holder.textPrograma.setText(capitulos.get(position).getNombrePrograma());
        holder.textCapitulo.setText(Utils.HTML(capitulos.get(position).getNombreCapitulo()));
        // A null date sets empty text, so a recycled row does not keep the previous episode's
        // date.
        holder.textFecha.setText(capitulos.get(position).getFechaEmision() == null ? "" : formatoFecha.format(capitulos.get(position).getFechaEmision()));
        // Resetting to the placeholder stops a recycled row from showing the old thumbnail before
        // Glide finishes.
        holder.imagen.setImageResource(R.drawable.placeholder_tv);

        // Reads back the converted text, so the accessibility labels use the displayed plain text
        // rather than raw HTML.
        String nombreCapitulo = "" + holder.textCapitulo.getText();
        holder.imagen.setContentDescription("Reproducir " + nombreCapitulo);
        holder.imageFacebook.setContentDescription("Compartir en Facebook " + nombreCapitulo);
        holder.imageTwitter.setContentDescription("Compartir en Twitter " + nombreCapitulo);
        holder.imageCompartir.setContentDescription("Compartir " + nombreCapitulo);

        // Glide replaces any earlier request on this ImageView, so fast scrolling does not leave
        // stale images.
        Glide.with(holder.textPrograma.getContext())
                .load(capitulos.get(position).getImagen())
                .apply(requestOptions)
                .into(holder.imagen);
    }

    @Override
    public int getItemCount() {
        return capitulos.size();
    }
}

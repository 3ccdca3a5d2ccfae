/*
 * Binds a list of Capitulo to rows that show the program name, the episode name, the date and a
 * thumbnail loaded by Glide with a placeholder. The list is the caller's own, so getItemCount
 * follows whatever the caller puts in it. A row has three click targets: the play button uses the
 * caller's play listener, and the row itself uses the info listener. The info button animates and
 * then triggers the row's click, so it behaves like tapping the row.
 */
package es.oblerio.canalsurtv;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 
 * This Adapter takes a view to show our 'capitulo' layout.
 *
 */

public class CapitulosAdapter extends RecyclerView.Adapter<CapitulosAdapter.ViewHolder>{


    /**
     * Used only in onBindViewHolder; day 5 of month 3 prints as "05/03/" followed by the
     * four-digit year.
     */
    SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy");
    List<Capitulo> capitulos;
    View.OnClickListener onClickPlay, onClickInfo;
    /**
     * Built once in the constructor and shared by every row.
     */
    View.OnClickListener onClickButtonInfo;

    // opciones para glide
    RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.placeholder_tv);


    /**
     * constructor
     */
    public CapitulosAdapter(List<Capitulo> capitulos, View.OnClickListener onClickPlay, View.OnClickListener onClickInfo) {
        this.capitulos = capitulos;
        this.onClickPlay = onClickPlay;
        this.onClickInfo = onClickInfo;

        // clic info
        onClickButtonInfo = new View.OnClickListener() {
            @Override
            public void onClick(final View view ) {
                // animacion
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.grow_shrink));

                // simular clic
                View contenedor = (View) view.getParent().getParent();
                // Takes the button's grandparent as the row view that carries onClickInfo, so this
                // depends on the nesting in the capitulo layout.
                contenedor.callOnClick();
            }
        };
    }

    /**
     * ViewHolder
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textPrograma, textCapitulo, textFecha;
        ImageView imagen;
        ImageView imagenPlay, imagenInfo;

        View item;

        /**
         * Looks up the row's child views once so that binding does not search the layout again.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            textPrograma = itemView.findViewById(R.id.textPrograma);
            textCapitulo = itemView.findViewById(R.id.textCapitulo);
            textFecha = itemView.findViewById(R.id.textFecha);
            imagen = itemView.findViewById(R.id.imagen);
            imagenPlay = itemView.findViewById(R.id.imagePlay);
            imagenInfo = itemView.findViewById(R.id.imageInfo);

            item = itemView;
        }
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.capitulo, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.textPrograma.setText(capitulos.get(position).getNombrePrograma());
        holder.textCapitulo.setText(capitulos.get(position).getNombreCapitulo());
        // A fechaEmision left null by a date that did not parse shows as empty text.
        holder.textFecha.setText(capitulos.get(position).getFechaEmision() == null ? "" : formatoFecha.format(capitulos.get(position).getFechaEmision()));

        // play
        holder.imagenPlay.setOnClickListener(onClickPlay);
        // Built from the text just bound, so a screen reader says "Reproducir" followed by the
        // episode name.
        holder.imagenPlay.setContentDescription("Reproducir " + holder.textCapitulo.getText());


        // i
        holder.imagenInfo.setOnClickListener(onClickButtonInfo);
        // The info button is described by the program name, not by the episode name.
        holder.imagenInfo.setContentDescription("Detalles " +  holder.textPrograma.getText());

        // resto
        holder.item.setOnClickListener(onClickInfo);

        // get image asynchronously
         Glide.with(holder.textPrograma.getContext()).load(capitulos.get(position).getImagen()).apply(requestOptions).into(holder.imagen);
    }

    @Override
    public int getItemCount() {
        return capitulos.size();
    }
}

/*
 * Holds the title, subtitle, media address and image address of one part of an episode, each set
 * and read through plain accessors. Every field stays null until its setter runs, and nothing here
 * checks or changes the values passed in.
 */
package es.oblerio.canalsurtv;

/**
 * One part of an episode as it is sent to the Cast receiver.
 */
public class MultimediaItem {
    private String titulo;
    private String subTitulo;
    private String url;
    private String imagen;

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getSubTitulo() {
        return subTitulo;
    }

    public void setSubTitulo(String subTitulo) {
        this.subTitulo = subTitulo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }
}

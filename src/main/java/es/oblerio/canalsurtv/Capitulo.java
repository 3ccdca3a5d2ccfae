package es.oblerio.canalsurtv;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One episode. The programa id and name let a row show and open its programa.
 */
public class Capitulo {


    private static final String URL_SHARE_BASE = "http://www.canalsur.es/multimedia.html?id=";

    private int idCapitulo;

    private int idPrograma;
    private String nombrePrograma;
    private String nombreCapitulo;
    private Date fechaEmision;
    private String imagen;
    /**
     * Starts empty. getVideos returns this same list, and callers add urls to it directly.
     */
    private List<String> videos = new ArrayList<>();

    /**
     * @return
     * The idCapitulo
     */
    public int getIdCapitulo() {
        return idCapitulo;
    }

    /**
     * @param idCapitulo
     * The id
     */
    public void setIdCapitulo(int idCapitulo) {
        this.idCapitulo = idCapitulo;
    }

    /**
     *
     * @return
     * The idPrograma
     */
    public int getIdPrograma() {
        return idPrograma;
    }

    /**
     * @param idPrograma
     * The id
     */
    public void setIdPrograma(int idPrograma) {
        this.idPrograma = idPrograma;
    }

    /**
     *
     * @return
     * The nombreCapitulo
     */
    public String getNombreCapitulo() {
        return nombreCapitulo;
    }

    /**
     *
     * quitar html
     * @param nombreCapitulo
     * The nombre
     */
    public void setNombreCapitulo(String nombreCapitulo) {
        // Stored already passed through Utils.HTML and turned into a String, so the getter never
        // returns the raw input.
        this.nombreCapitulo = String.valueOf(Utils.HTML(nombreCapitulo));
    }

    /**
     *
     * @return
     * The fechaEmision
     */
    public Date getFechaEmision() {
        return fechaEmision;
    }

    /**
     *
     * @param fechaEmision
     * The fechaEmision
     */
    public void setFechaEmision(Date fechaEmision) {
        this.fechaEmision = fechaEmision;
    }

    /**
     *
     * @return
     * The imagen
     */
    public String getImagen() {
        return imagen;
    }

    /**
     *
     * @param imagen
     * The imagen
     */
    public void setImagen(String imagen) {
        this.imagen = imagen;
    }


    /**
     *
     * @return
     * The videos
     */
    public List<String> getVideos() {
        return videos;
    }

    /**
     *
     * @param videos
     * The videos
     */
    public void setVideos(List<String> videos) {
        this.videos = videos;
    }

    public String getNombrePrograma() {
        return nombrePrograma;
    }

    public void setNombrePrograma(String nombrePrograma) {
        this.nombrePrograma = nombrePrograma;
    }

    /**
     * url de compartir
     */
    public String getShareURL() {
        // For example, idCapitulo 1234 gives URL_SHARE_BASE followed by "1234".
        return URL_SHARE_BASE + getIdCapitulo();
    }

}

/*
 * Plain data holder for one programme: ids, texts, an ultimo Capitulo and a list of anteriores,
 * all set through setters. compareTo orders instances by nombrePrograma.
 */
package es.oblerio.canalsurtv;

import java.util.List;

public class Programa implements Comparable<Programa>{
    private int idPrograma;
    private String nombrePrograma;
    private String descripcionPrograma;
    private int idCategoria;
    private String tagPublicidad;
    private Capitulo ultimo;
    private List<Capitulo> anteriores;

    public int getIdPrograma() {
        return idPrograma;
    }

    public void setIdPrograma(int idPrograma) {
        this.idPrograma = idPrograma;
    }

    public String getNombrePrograma() {
        return nombrePrograma;
    }

    public void setNombrePrograma(String nombrePrograma) {
        this.nombrePrograma = nombrePrograma;
    }

    public String getDescripcionPrograma() {
        return descripcionPrograma;
    }

    public void setDescripcionPrograma(String descripcionPrograma) {
        this.descripcionPrograma = descripcionPrograma;
    }

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getTagPublicidad() {
        return tagPublicidad;
    }

    public void setTagPublicidad(String tagPublicidad) {
        this.tagPublicidad = tagPublicidad;
    }

    public Capitulo getUltimo() {
        return ultimo;
    }

    public void setUltimo(Capitulo ultimo) {
        this.ultimo = ultimo;
    }

    public List<Capitulo> getAnteriores() {
        return anteriores;
    }

    public void setAnteriores(List<Capitulo> anteriores) {
        this.anteriores = anteriores;
    }

    /**
     * Sets only the id, except for id 37, whose name and description are filled in here. Every
     * other id leaves both texts null until the setters run.
     */
    public Programa(int idPrograma) {
        this.idPrograma = idPrograma;
        if (idPrograma == 37) {
            nombrePrograma = "Comételo";
            descripcionPrograma = "\"Cómetelo\"  es un  programa de cocina para toda la familia en el que cada día nuestro joven chef Pablo Moreno, al que le avala una dilatada experiencia profesional, nos propone una receta original y de fácil elaboración con productos cien por cien andaluces.";
        }
    }

    @Override
    public int compareTo(Programa programa) {
        // String.compareTo orders by UTF-16 code units, not by locale. For example, "Zapping"
        // sorts before "ácido" because 'Z' (90) is below 'á' (225). Both names must be set, or
        // this throws NullPointerException.
        return nombrePrograma.compareTo(programa.nombrePrograma);
    }
}

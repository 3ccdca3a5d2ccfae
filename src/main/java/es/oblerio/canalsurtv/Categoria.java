/*
 * Plain holder that pairs a category's numeric id with its display name; the id starts at 0 and
 * the name at null until the setters run.
 */
package es.oblerio.canalsurtv;

public class Categoria {
    private int idCategoria;
    private String nombreCategoria;

    public int getIdCategoria() {
        return idCategoria;
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public String getNombreCategoria() {
        return nombreCategoria;
    }

    public void setNombreCategoria(String nombreCategoria) {
        this.nombreCategoria = nombreCategoria;
    }
}

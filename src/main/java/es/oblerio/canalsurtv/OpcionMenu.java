/*
 * Menu entry with an id, a name, two icon values and an optional list of child entries; the
 * two-argument constructor sets both icons to -1. The submenu is the only field that can change
 * after construction.
 */
package es.oblerio.canalsurtv;

import java.util.ArrayList;

/**
 * One entry of the side menu. An icon of -1 means none; a null submenu means no children.
 */
public class OpcionMenu {
    private int id;
    private String nombre;
    private int icon;
    private int icon2;
    private ArrayList<OpcionMenu> submenu;

    public OpcionMenu(int id, String nombre, int icon, int icon2) {
        this.id = id;
        this.nombre = nombre;
        this.icon = icon;
        this.icon2 = icon2;
    }

    public OpcionMenu(int id, String nombre) {
        this(id, nombre, -1, -1);
    }

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public int getIcon() {
        return icon;
    }

    public int getIcon2() {
        return icon2;
    }

    public ArrayList<OpcionMenu> getSubmenu() {
        return submenu;
    }

    /**
     * The list is kept by reference, so later changes to it show through getSubmenu; it stays null
     * until this is called.
     */
    public void setSubmenu(ArrayList<OpcionMenu> submenu) {
        this.submenu = submenu;
    }
}

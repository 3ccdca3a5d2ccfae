/*
 * Feeds an ExpandableListView with a two-level menu: each OpcionMenu in the list given to the
 * constructor is a group row, and the entries of its submenu are its child rows. Row views are
 * inflated once and then reused through a holder kept in the view's tag. Every bind reads straight
 * from that list, so positions passed in by the list view must match its current contents.
 */
package es.oblerio.canalsurtv;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MenuListAdapter extends BaseExpandableListAdapter {

    private ArrayList<String> mGroupNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> mGroupItems = new ArrayList<>();
    private Activity mActivity;
    private List<OpcionMenu> mMenu;

    public MenuListAdapter(Activity activity, List<OpcionMenu> menu) {
        mActivity = activity;
        mMenu = menu;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the submenu entry itself, which assumes the group has a submenu; that holds
        // whenever getChildrenCount reported at least one child for it.
        return mMenu.get(groupPosition).getSubmenu().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so they are unique only within one group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        ChildViewHolder holder;

        // A null view means there is nothing to recycle, so the row is inflated and its TextView
        // is cached in a holder. Reused rows then skip findViewById.
        if (view == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_item, null);

            holder = new ChildViewHolder();
            holder.nombre = (TextView) view.findViewById(R.id.expandedListItem);

            view.setTag(holder);
        } else {
            holder = (ChildViewHolder) view.getTag();
        }

        holder.nombre.setText(mMenu.get(groupPosition).getSubmenu().get(childPosition).getNombre());

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group without a submenu counts as childless, so getChild and getChildView are never
        // asked for children of a null submenu.
        if (mMenu.get(groupPosition).getSubmenu() == null) {
            return 0;
        }
        return mMenu.get(groupPosition).getSubmenu().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mMenu.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mMenu.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        GroupViewHolder holder;

        // Uses the same holder pattern as the child rows, caching the label and both icon views.
        if (view == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            view = inflater.inflate(R.layout.list_group, null);

            holder = new GroupViewHolder();
            holder.nombre = (TextView) view.findViewById(R.id.nombreGrupo);
            holder.image = (ImageView) view.findViewById(R.id.imagenGrupo);
            holder.image2 = (ImageView) view.findViewById(R.id.imagenGrupo2);

            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }

        OpcionMenu opcion = mMenu.get(groupPosition);

        holder.nombre.setText(opcion.getNombre());

        int resourceId = opcion.getIcon();
        // The value -1 marks an option with no icon. INVISIBLE, unlike GONE, keeps the icon's
        // space in the layout. Both branches must set the visibility because a recycled view may
        // still show the previous group's icon.
        if (resourceId != -1) {
            holder.image.setVisibility(View.VISIBLE);
            holder.image.setImageResource(resourceId);
        } else {
            holder.image.setVisibility(View.INVISIBLE);
        }
        // The second icon follows the same -1 rule and reuses resourceId.
        resourceId = opcion.getIcon2();
        if (resourceId != -1) {
            holder.image2.setVisibility(View.VISIBLE);
            holder.image2.setImageResource(resourceId);
        } else {
            holder.image2.setVisibility(View.INVISIBLE);
        }
        // Groups with a submenu get a spoken prefix for screen readers, so a group labelled
        // Noticias is read as "Desplegar contraer Noticias". The else branch resets the
        // description on recycled rows.
        if (opcion.getSubmenu() != null) {
            holder.nombre.setContentDescription("Desplegar contraer " + holder.nombre.getText());
        } else {
            holder.nombre.setContentDescription(holder.nombre.getText());
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the views of one group row and is stored as that row's tag.
     */
    static class GroupViewHolder {
        TextView nombre;
        ImageView image;
        ImageView image2;
    }

    static class ChildViewHolder {
        TextView nombre;
    }

}

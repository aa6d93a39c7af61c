/*
 * Binds the drawer's MenuItem rows into one TextView layout. Only TYPE_ONCLICK rows are enabled
 * and show an icon; the others appear as plain text rows. setMenuItems keeps the list without
 * notifying, so callers must call notifyDataSetChanged afterwards.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

import menu.MenuItem;

/**
 * Rows of the drawer menu. Each row view is tagged with its MenuItem, which DrawerMenu matches on
 * click; MenuItem.order holds the icon.
 */
public class MenuListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List<MenuItem> menuItems = new ArrayList<>();

    public MenuListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setMenuItems(List<MenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public Object getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return menuItems.get(position).type == MenuItem.TYPE_ONCLICK;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = menuItems.get(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.menu_list_item, parent, false);
        }
        TextView textView = (TextView) convertView;
        textView.setText(item.title);
        // Passing 0 removes the start drawable. This matters when a recycled view last showed a
        // clickable row's icon.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(item.type == MenuItem.TYPE_ONCLICK ? item.order : 0, 0, 0, 0);
        // The tag is set on every bind because a recycled view may still carry another row's item.
        convertView.setTag(item);
        return convertView;
    }
}

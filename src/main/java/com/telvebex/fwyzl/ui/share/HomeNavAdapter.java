/*
 * Drawer list adapter that draws each HomeNavMenuItem with one of three layouts chosen by its type
 * field. Every row view is tagged with its item so that click handlers can identify the row by
 * reference. setMenuItems replaces the list without refreshing, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.telvebex.fwyzl.ui.share;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import androidx.core.widget.TextViewCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

public class HomeNavAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private Context context;
    private final int iconSize;
    private List<HomeNavMenuItem> menuItems;

    public List<HomeNavMenuItem> getMenuItems() {
        return menuItems;
    }

    public void setMenuItems(List<HomeNavMenuItem> menuItems) {
        this.menuItems = menuItems;
    }

    public HomeNavAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        this.context = context;
        this.iconSize = context.getResources().getDimensionPixelSize(R.dimen.drawer_icon_size);
        this.menuItems = new ArrayList<>();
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
    public int getViewTypeCount() {
        // getItemViewType returns the type field unchanged, so every item type has to stay within
        // 0 to 2 to fit this count.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return menuItems.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeNavMenuItem homeNavMenuItem = menuItems.get(position);
        // type 0: normal item, 1: sub header, 2: separator
        switch (homeNavMenuItem.type) {
            case 2:
                // Because recycling is keyed by view type, a convertView that is passed in already
                // has this type's layout.
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.nav_menu_item_separator, parent, false);
                }
                break;

            case 1:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.nav_menu_item_sub, parent, false);
                }
                TextView subHeader = (TextView) convertView;
                subHeader.setText(homeNavMenuItem.name);
                break;

            case 0:
                if (convertView == null) {
                    convertView = layoutInflater.inflate(R.layout.nav_menu_item_nor, parent, false);
                }
                TextView itemView = (TextView) convertView;
                itemView.setText(homeNavMenuItem.name);
                // Bounds are set explicitly because setCompoundDrawablesRelative draws at the
                // drawable's existing bounds; this yields an iconSize square at the start side.
                Drawable icon = context.getResources().getDrawable(homeNavMenuItem.icon);
                if (icon != null) {
                    icon.setBounds(0, 0, iconSize, iconSize);
                    TextViewCompat.setCompoundDrawablesRelative(itemView, icon, null, null, null);
                }
                break;

            default:
                break;
        }
        // The tag is set for every type, including separators, and HomeBaseActivity compares it
        // against its item fields.
        convertView.setTag(homeNavMenuItem);
        return convertView;
    }

    /**
     * Resolves the theme's secondary text color and multiplies it onto the icon; if the attribute
     * does not resolve, the icon is left unchanged.
     */
    public void setIconColor(Drawable icon) {
        int textColorSecondary = android.R.attr.textColorSecondary;
        final TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(textColorSecondary, value, true)) {
            int baseColor = context.getResources().getColor(value.resourceId);
            icon.setColorFilter(baseColor, PorterDuff.Mode.MULTIPLY);
        }
    }

}

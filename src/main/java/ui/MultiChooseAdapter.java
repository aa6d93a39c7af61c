/*
 * Adapts a raw list, whose elements must be NameBoolValuePair, into the platform's multiple-choice
 * rows. updateDataSource swaps the list and refreshes at once.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.telvebex.core.domain.NameBoolValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a multiple choice list, each checked while its NameBoolValuePair.Val is true.
 */
public class MultiChooseAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List items = new ArrayList();

    public MultiChooseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void updateDataSource(List items) {
        // The caller's list itself is kept, so later changes to it show after the next refresh.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        NameBoolValuePair item = (NameBoolValuePair) items.get(position);
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(item.Name);
        // The check is set on every bind because a recycled row keeps the previous row's state. A
        // row's check changes only when its Val changes and the list is refreshed.
        textView.setChecked(item.Val);
        return convertView;
    }
}

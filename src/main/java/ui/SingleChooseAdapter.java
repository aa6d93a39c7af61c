/*
 * Shows a raw list of BasicNameValuePair elements as the platform's single-choice rows, checking
 * rows by value rather than by position. updateDataSource replaces both the list and the checked
 * value, then refreshes.
 */
package ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * Name/value rows of a single choice list; the row whose value equals the current value is
 * checked.
 */
public class SingleChooseAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private List items = new ArrayList();
    private String checkedVal;

    public SingleChooseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void updateDataSource(List items, String checkedVal) {
        this.items = items;
        this.checkedVal = checkedVal;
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
            convertView = inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        BasicNameValuePair item = (BasicNameValuePair) items.get(position);
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(item.getName());
        // Comparing with equals on the row's value means a null checkedVal checks no row, and
        // every row that shares the value is checked. With values "1" and "2" and checkedVal "2",
        // only the second row is checked.
        textView.setChecked(item.getValue().equals(checkedVal));
        return convertView;
    }
}

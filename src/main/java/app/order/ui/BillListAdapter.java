/*
 * Fills a ListView with a table's bill lines. Each row shows the name with its size, the quantity
 * with its unit, the price and the subtotal, with the spans and display strings built elsewhere.
 * Data is set through updateDataSource, and a null list shows no rows.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import java.util.List;

import app.server.BillItem;
import app.trade.SpanTextBuilder;

/**
 * Bill lines of a table: name with size, quantity with unit, price and subtotal.
 */
public class BillListAdapter extends BaseAdapter {
    private final Context context;
    private List<BillItem> items;

    public BillListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the reference without notifying; the caller calls notifyDataSetChanged.
     */
    public void updateDataSource(List<BillItem> newData) {
        this.items = newData;
    }

    @Override
    public int getCount() {
        // A null list reports no rows, so getItem and getView are never asked for one.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids do not stay with a line when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new row only when the ListView has none to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bill_info_list_cell, parent, false);
        }
        // All four texts are set on each bind, so nothing from a recycled row's previous line
        // remains.
        BillItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.itemName)).setText(SpanTextBuilder.billFoodNameWithSizeSpan(context, item));
        ((TextView) convertView.findViewById(R.id.itemQty)).setText(SpanTextBuilder.billFoodSaleQtyWithUnitSpan(context, item));
        ((TextView) convertView.findViewById(R.id.itemPrice)).setText(item.getShortSalePriceForDisplay());
        ((TextView) convertView.findViewById(R.id.itemSubtotal)).setText(item.getShortSubTotalPriceForDisplay());
        return convertView;
    }
}

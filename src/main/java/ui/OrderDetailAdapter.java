package ui;

import android.content.Context;

import app.order.ui.MenuDetailAdapter;

/**
 * The detail rows of an order line: as on the menu's detail screen, with a print-state button
 * on each chosen suit child.
 */
public class OrderDetailAdapter extends MenuDetailAdapter {

    public interface OnGridItemClickListener extends GridItemClickListener {
    }

    public interface OnFoodDetailListItemListener extends FoodDetailListItemListener {
    }

    public OrderDetailAdapter(Context context) {
        super(context);
        showPrintState = true;
    }
}

/*
 * Lists the food lines of one hung order in a RecyclerView, with one row per FoodInfo that shows
 * its name text and a quantity-and-total text. updateDataSource swaps in the order's list but
 * triggers no redraw, so the caller has to notify the adapter afterwards. Binding reads the
 * current list by position each time a row is shown.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.GuaDanOrder;

import java.util.ArrayList;
import java.util.List;

import app.util2.NumberUtils;

/**
 * The lines of one hung order: name with size and tastes, quantity and line total.
 */
public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.ViewHolder> {

    private final Context context;
    /**
     * Starts empty, so getItemCount is 0 before any order is set.
     */
    private List<FoodInfo> items = new ArrayList<>();

    public OrderListAdapter(Context context) {
        this.context = context;
    }

    /** Null shows no lines. */
    public void updateDataSource(GuaDanOrder order) {
        // Nothing is notified here; call notifyDataSetChanged after this.
        this.items = order == null || order.getOrderList() == null ? new ArrayList<>() : order.getOrderList();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gua_dan_food, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FoodInfo food = items.get(position);
        // The tastes follow the sized name with no gap between them; the " " is passed only to
        // getTastePrintContent.
        holder.nameView.setText(food.foodNameWithSize() + food.getTastePrintContent(" "));
        // Reads as "x", the short form of the quantity, two spaces, the price unit string and then
        // the line subtotal, which is given to formatNum with 2 and false.
        holder.qtyView.setText(String.format("x%s  %s%s", NumberUtils.getShortString(food.SaleQty),
                context.getString(R.string.priceUnit), NumberUtils.formatNum(food.computeSubTotalPrice(), 2, false)));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView qtyView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.food_name);
            qtyView = itemView.findViewById(R.id.food_qty);
        }
    }
}

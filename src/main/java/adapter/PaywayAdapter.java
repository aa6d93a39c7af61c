/*
 * Shows the available payways in a RecyclerView, each as its name with an icon above it. A tap
 * hands the PaywayItem bound to that cell to the listener, not its position. A null list shows no
 * cells.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.PaywayItem;

import java.util.List;

/**
 * Grid of payways on the cashier desk; a tap hands the payway to the listener.
 */
public class PaywayAdapter extends RecyclerView.Adapter<PaywayAdapter.ViewHolder> {
    private final Context context;
    private List<PaywayItem> items;
    private final OnPaywaySelectedListener listener;

    public PaywayAdapter(Context context, List<PaywayItem> items, OnPaywaySelectedListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    /**
     * Only swaps the reference; the caller must notify for the grid to change.
     */
    public void updateDataSource(List<PaywayItem> newData) {
        this.items = newData;
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.payway_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final PaywayItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // Only the top drawable slot is set, so the icon sits above the name. The zeros clear the
        // other three sides.
        holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, item.getIconResourceId(), 0, 0);
        // Captures the item object itself, so the listener gets the payway drawn in the cell even
        // if positions shift later.
        holder.itemView.setOnClickListener(v -> listener.onPaywaySelected(item));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
        }
    }

    public interface OnPaywaySelectedListener {
        void onPaywaySelected(PaywayItem item);
    }
}

/*
 * Adds a ListView-style item click listener to a RecyclerView adapter. Nothing here attaches a
 * click handler, so rows must call onItemClick from their own handlers.
 */
package app.ui.base;

import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Reports a click on holder's row to the listener, if one is set.
     */
    public void onItemClick(VH holder) {
        // The position is read at click time, so it follows moved rows; NO_POSITION, as for a
        // removed row, sends no click.
        int position = holder.getAdapterPosition();
        if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
            // There is no AdapterView, so the parent argument is null.
            itemClickListener.onItemClick(null, holder.itemView, position, getItemId(position));
        }
    }
}

/*
 * Base RecyclerView adapter that holds an AdapterView item-click listener for subclasses to
 * invoke; it never calls the listener itself.
 */
package app.ui.adapter;

import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemClickAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected AdapterView.OnItemClickListener itemClickListener;

    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }
}

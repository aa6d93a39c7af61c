/*
 * Feeds a RecyclerView of single-line text rows, where at most one row is drawn as selected.
 * Either update method copies the given strings or spans into a fresh list of CharSequence, so the
 * adapter keeps its own list. A tap only reports the position, and the row is marked only after
 * the caller calls selectItem. The layout passed to the constructor must contain a TextView with
 * id txtItem.
 */
package adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of plain or styled text rows; a tap hands the position to the listener.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> {
    private final Context context;
    private final OnItemSelectListener listener;
    private final int layoutResId;
    private List<CharSequence> items = new ArrayList<>();
    /**
     * -1 matches no position, so no row is shown as selected until selectItem is called.
     */
    private int selected = -1;

    public ItemListAdapter(Context context, OnItemSelectListener listener, int layoutResId) {
        this.context = context;
        this.listener = listener;
        this.layoutResId = layoutResId;
    }

    /**
     * Copies the list so that later changes to the caller's list do not reach the adapter. It does
     * not notify, so the caller must redraw the list.
     */
    public void updateStringDataSource(List<String> list) {
        items = new ArrayList<CharSequence>(list);
    }

    public void updateSpannableStringDataSource(List<SpannableStringBuilder> list) {
        items = new ArrayList<CharSequence>(list);
    }

    /**
     * Redraws every row, because both the previously selected row and the newly selected one must
     * change how they look.
     */
    public void selectItem(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.textView.setText(items.get(position));
        // The choice is shown only through the view's selected state, so the layout's backgrounds
        // decide how a selected row looks.
        holder.itemView.setSelected(position == selected);
        // The position is read when the tap happens, not captured at bind time. It can be
        // RecyclerView.NO_POSITION while the adapter is updating.
        holder.itemView.setOnClickListener(v -> listener.onItemSelected(holder.getAbsoluteAdapterPosition()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textView;

        ViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.txtItem);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelected(int selPosition);
    }
}

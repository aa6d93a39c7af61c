/*
 * Fills a RecyclerView with hung orders (GuaDan), each shown by its gid and creation time, with
 * one row marked by its indicator image. The caller supplies the list and the selected index and
 * redraws the list itself. A tap reports the row's position and does not change the selection.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.GuaDan;

import java.util.List;

/**
 * Single-choice list of hung orders, each shown by its number and the time it was hung.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    public interface OnCategorySelectedListener {
        void onCateSelected(int position);
    }

    private final Context context;
    private final OnCategorySelectedListener listener;
    /**
     * A raw List whose entries are cast to GuaDan; null shows no rows.
     */
    private List items;
    /**
     * Starts at 0, so the first row shows as selected until updateSelectedIndex is called.
     */
    private int selectedIndex;

    public CategoryListAdapter(Context context, OnCategorySelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Neither setter notifies, so the caller must redraw after either one.
     */
    public void updateDataSource(List items) {
        this.items = items;
    }

    public void updateSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewHolder holder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.abc_parameter_item, parent, false));
        // The listener is set once per holder and reads the position at click time, so it stays
        // correct when the holder is rebound. It can be RecyclerView.NO_POSITION while the adapter
        // is updating.
        holder.itemView.setOnClickListener(v -> listener.onCateSelected(holder.getAdapterPosition()));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GuaDan guaDan = (GuaDan) items.get(position);
        // The gid and the creation time fill in the row's format string, in that order.
        holder.nameView.setText(context.getString(R.string.i6_gua_dan_row, guaDan.gid, guaDan.createTime));
        // Every row's indicator is set on each bind, so after a redraw only the row at
        // selectedIndex shows the selected image.
        holder.checkView.setBackgroundResource(position == selectedIndex ? R.drawable.def_answer_select : R.drawable.def_answer_unselect);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final ImageView checkView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.abc_parameter_value);
            checkView = itemView.findViewById(R.id.abc_parameter_indicator);
        }
    }
}

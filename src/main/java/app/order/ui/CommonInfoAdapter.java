/*
 * Shows a single-choice list of CommonInfo names, with each row's indicator drawn as selected when
 * its position equals the stored selected index. The owner fills the list through updateDataSource
 * and updateSelectedIndex, and neither method notifies the RecyclerView. Taps reach the owner as
 * positions through OnItemSelectedListener.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.CommonInfo;
import com.telvebex.fwyzl.R;

import java.util.List;

public class CommonInfoAdapter extends RecyclerView.Adapter<CommonInfoAdapter.ViewHolder> {

    private Context context;
    private List<CommonInfo> items;
    private OnItemSelectedListener listener;
    /**
     * The Java default of 0 makes the first row appear selected until a value is set. A value
     * outside the list leaves every row unselected.
     */
    private int selectedIndex;

    public CommonInfoAdapter(Context context, OnItemSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.common_info_item, parent, false);
        // The holder receives the listener at creation because its click handler is wired in the
        // constructor, once per inflated row.
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The holder's current adapter position is read instead of the position argument, and it
        // is kept in the holder for the click handler.
        int absPos = holder.getAbsoluteAdapterPosition();
        CommonInfo info = items.get(absPos);
        holder.position = absPos;
        holder.nameView.setText(info.getName());

        if (selectedIndex == absPos) {
            holder.checkView.setBackground(context.getResources().getDrawable(R.drawable.def_answer_select));
        } else {
            holder.checkView.setBackground(context.getResources().getDrawable(R.drawable.def_answer_unselect));
        }
    }

    public void updateDataSource(List<CommonInfo> newData) {
        this.items = newData;
    }

    public void updateSelectedIndex(int newIndex) {
        this.selectedIndex = newIndex;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView nameView;
        ImageView checkView;
        int position;

        public ViewHolder(@NonNull View itemView, OnItemSelectedListener listener) {
            super(itemView);
            // The common_info_item layout must contain all three ids, because root is dereferenced
            // immediately to attach the click handler.
            root = itemView.findViewById(R.id.common_info_item_root);
            nameView = itemView.findViewById(R.id.abc_parameter_value);
            checkView = itemView.findViewById(R.id.abc_parameter_indicator);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemSelected(position);
                }
            });
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);

    }
}

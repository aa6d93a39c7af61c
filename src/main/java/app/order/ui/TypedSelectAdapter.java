/*
 * Shows a single-choice list whose elements are read as different types depending on a type
 * number, with each row showing a name and a selected or unselected indicator. updateDataSource
 * stores the list, and updateSelectedIndex stores the type and the selected row together. Neither
 * method notifies the RecyclerView, so the owner triggers the rebind. A tap sends the row's last
 * bound position to OnItemSelectedListener.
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
import com.telvebex.core.domain.FoodCate;
import com.telvebex.fwyzl.R;

import java.util.List;

import app.server.BillItem;
import app.trade.SpanTextBuilder;

public class TypedSelectAdapter extends RecyclerView.Adapter<TypedSelectAdapter.ViewHolder> {

    private Context context;
    private List<Object> items;
    private OnItemSelectedListener listener;
    private int selectedIndex;
    /**
     * 0 reads elements as CommonInfo, 1 and 2 as FoodCate, and 3 as BillItem. It stays 0 until
     * updateSelectedIndex runs.
     */
    private int type;

    public TypedSelectAdapter(Context context, OnItemSelectedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.abc_parameter_item, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int absPos = holder.getAbsoluteAdapterPosition();
        // Stored before the type switch, so a tap reports this row even when the type matches no
        // branch.
        holder.position = absPos;
        // Elements must be of the class for the current type, or the cast throws
        // ClassCastException. A type that matches no branch sets no text, so a recycled row keeps
        // its old name.
        if(type==0){
            CommonInfo info = (CommonInfo)items.get(absPos);
            holder.nameView.setText(info.getName());
        }else if(type==1){
            FoodCate info = (FoodCate)items.get(absPos);
            holder.nameView.setText(info.getName());
        }else if(type==2){
            FoodCate info = (FoodCate)items.get(absPos);
            holder.nameView.setText(info.getName());
        }else if(type==3){
            BillItem info = (BillItem) items.get(absPos);
            // Bill items use SpanTextBuilder's styled text rather than a plain getName.
            holder.nameView.setText(SpanTextBuilder.billFoodNameWithSizeSpan(context,info));
        }

        if (selectedIndex == absPos) {
            holder.checkView.setBackground(context.getResources().getDrawable(R.drawable.def_answer_select));
        } else {
            holder.checkView.setBackground(context.getResources().getDrawable(R.drawable.def_answer_unselect));
        }
    }

    public void updateDataSource(List<Object> newData) {
        this.items = newData;
    }

    /**
     * Changing the type also moves the highlight, so the list contents and the type must be
     * updated together before the rows rebind.
     */
    public void updateSelectedIndex(int type,int newIndex) {
        this.type=type;
        this.selectedIndex = newIndex;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root;
        TextView nameView;
        ImageView checkView;
        int position;

        public ViewHolder(@NonNull View itemView, OnItemSelectedListener listener) {
            super(itemView);
            root = itemView.findViewById(R.id.abc_parameter_root);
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

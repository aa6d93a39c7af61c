/*
 * Shows a list of PosCashier records, one row per cashier with the text name(id). The row whose id
 * matches the selected id gets the full icon and every other row gets the faded one. The
 * constructor or setListData supplies the list and the selected id. Each row's holder forwards
 * taps to onItemClick, which is inherited from BaseAdapter.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.PosCashier;

import java.util.List;
import java.util.Locale;

import app.ui.base.BaseAdapter;

/**
 * 收银员列表数据适配器
 */
public class CashierAdapter extends BaseAdapter<CashierAdapter.CashierViewHolder> {

    /**
     * Held as given, not copied; getItemCount and onBindViewHolder read it.
     */
    private List cashiers;
    /**
     * Compared with each cashier's CashierId; when it is null, no row matches and every icon is
     * faded.
     */
    private String selectedCashierId;

    public CashierAdapter(List<PosCashier> items,
                          String selectedId
    ) {
        cashiers = items;
        selectedCashierId=selectedId;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return cashiers == null ? 0 : cashiers.size();
    }

    public void setListData(List<PosCashier> items,
                             String selectedId
    ) {
        // Only swaps the references and notifies nothing, so the caller must request a refresh for
        // the rows to be rebound.
        cashiers = items;
        selectedCashierId=selectedId;

    }

    @Override
    public CashierViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_cashier, parent, false);
        return new CashierViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(CashierViewHolder holder, int position) {
        PosCashier cashier=(PosCashier)cashiers.get(position);
        // For name A and id 001 the row reads A(001).
        holder.nameView.setText(String.format(Locale.CHINA, "%s(%s)",cashier.CashierName, cashier.CashierId));
        String id=((PosCashier)cashiers.get(position)).CashierId;
        // equals is called on the row's id, so a null selectedCashierId yields false and the faded
        // icon.
        if(id.equals(selectedCashierId)){
            holder.iconView.setBackground(holder.context.getResources().getDrawable(R.drawable.listitem_level0_icon));
        }else{
            holder.iconView.setBackground(holder.context.getResources().getDrawable(R.drawable.listitem_level0_icon_faded));
        }
    }


    static class CashierViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView iconView;
        public Context context;

        public CashierViewHolder(View itemView, CashierAdapter adapter) {
            super(itemView);
            bindViews(itemView);
            // The holder keeps the item view's context for loading the icon drawables during
            // binding.
            context = itemView.getContext();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onItemClick(CashierViewHolder.this);
                }
            });
        }

        private void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.txtListItemCashierName);
            iconView = (ImageView) itemView.findViewById(R.id.imgListItemCashierIcon);
        }
    }
}

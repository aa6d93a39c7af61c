/*
 * Lists refund records of type AppRefund, showing each one's creation time, total fee and trace
 * number. The adapter is in one of two modes: normal, where each row shows a refund button, and
 * edit, where each row shows a cancel button instead. Both the data and the mode are set by the
 * caller, and neither setter redraws anything. Taps report the position the row was bound at.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.AppRefund;
import com.telvebex.fwyzl.R;

import java.util.List;

/**
 * Pending refunds; each row shows either its refund button or, in edit mode, its cancel button.
 */
public class RefundAdapter extends RecyclerView.Adapter<RefundAdapter.ViewHolder> {
    private final Context context;
    private final OnRefundListener listener;
    /**
     * A raw List whose entries are cast to AppRefund in onBindViewHolder; null shows no rows.
     */
    private List items;
    private boolean editMode;

    public RefundAdapter(Context context, OnRefundListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the reference and does not notify, so the caller triggers the rebind.
     */
    public void updateDataSource(List newData) {
        this.items = newData;
    }

    /**
     * Takes effect only when rows are bound again, so the caller must notify after changing the
     * mode.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_refund, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppRefund item = (AppRefund) items.get(position);
        holder.titleView.setText(item.CreateTimeString);
        // Each label string is followed directly by its value, with no separator added here.
        holder.totalFeeView.setText(context.getString(R.string.refund_totalFee) + item.getTotalFeeStringDesc());
        holder.sysTraceNoView.setText(context.getString(R.string.refund_sysTraceNo) + item.SysTraceNo);
        // The two buttons are always set opposite to each other, so each row shows exactly one of
        // them.
        holder.refundButton.setVisibility(editMode ? View.GONE : View.VISIBLE);
        holder.cancelButton.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // The row's position at bind time; the list is rebound after every reload.
        holder.refundButton.setOnClickListener(v -> listener.onRefund(position));
        holder.cancelButton.setOnClickListener(v -> listener.onRefundCancel(position));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, totalFeeView, sysTraceNoView;
        Button refundButton, cancelButton;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle);
            totalFeeView = itemView.findViewById(R.id.tvTotalFee);
            sysTraceNoView = itemView.findViewById(R.id.tvSysTraceNo);
            refundButton = itemView.findViewById(R.id.btnRefund);
            cancelButton = itemView.findViewById(R.id.btnRefundCancel);
        }
    }

    public interface OnRefundListener {
        void onRefund(int position);

        void onRefundCancel(int position);
    }
}

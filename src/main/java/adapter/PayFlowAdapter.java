/*
 * Lists an order's payment flows, showing each one's pay name with its status, its amount and two
 * action buttons. Data comes in through the constructor or refreshData, and a null list shows no
 * rows. onBindViewHolder fills in the texts and then hands the buttons to bindButtons. That method
 * is the hook a subclass overrides to give the buttons different labels and actions. Button taps
 * report the row's current adapter position to the ActionListener.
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

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.OrderPayFlow;

import java.util.List;

/**
 * The payments made so far on the cashier desk, each with cancel and delete.
 */
public class PayFlowAdapter extends RecyclerView.Adapter<PayFlowAdapter.ViewHolder> {
    private final Context context;
    private List<OrderPayFlow> flows;
    private final ActionListener listener;

    public PayFlowAdapter(Context context, List<OrderPayFlow> flows, ActionListener listener) {
        this.context = context;
        this.flows = flows;
        this.listener = listener;
    }

    /**
     * Replaces the reference and redraws every row, because flows may have been added, removed or
     * changed status.
     */
    public void refreshData(List<OrderPayFlow> newData) {
        this.flows = newData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return flows == null ? 0 : flows.size();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.desk_flow_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderPayFlow flow = flows.get(position);
        // Example: with PayName "Cash" and a status text of "Paid", the row reads "Cash (Paid)".
        holder.nameView.setText(String.format("%s (%s)", flow.PayName, flow.getStatusDesc(context)));
        holder.amountView.setText(flow.PayAmt);
        bindButtons(holder);
    }

    /**
     * Called on every bind so that a recycled holder's buttons are set up again. The second button
     * keeps the label from the layout.
     */
    protected void bindButtons(ViewHolder holder) {
        holder.firstButton.setText(R.string.i7_cancel);
        // Positions are read when the tap happens, so they index the list currently held even
        // after refreshData.
        holder.firstButton.setOnClickListener(v -> listener.onCancelClick(holder.getAbsoluteAdapterPosition()));
        holder.secondButton.setOnClickListener(v -> listener.onDeleteClick(holder.getAbsoluteAdapterPosition()));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView amountView;
        final Button firstButton;
        final Button secondButton;

        ViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_name);
            amountView = view.findViewById(R.id.tv_amt);
            firstButton = view.findViewById(R.id.btn_first);
            secondButton = view.findViewById(R.id.btn_second);
        }
    }

    /**
     * Positions refer to the list the adapter holds at the moment of the tap.
     */
    public interface ActionListener {
        void onCancelClick(int position);

        void onDeleteClick(int position);
    }
}

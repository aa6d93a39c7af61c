/*
 * Reuses PayFlowAdapter's rows for flows that are still waiting for a result, replacing its two
 * actions with a single query button. Taps report the row's current position to the
 * OnCheckListener.
 */
package adapter;

import android.content.Context;
import android.view.View;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.OrderPayFlow;

import java.util.List;

/**
 * Online payments still waiting for their result; each row can query the result again.
 */
public class UnfinishedFlowAdapter extends PayFlowAdapter {
    private final OnCheckListener checkListener;

    public UnfinishedFlowAdapter(Context context, List<OrderPayFlow> flows, OnCheckListener checkListener) {
        // The parent's ActionListener is read only in PayFlowAdapter.bindButtons, which is
        // overridden here, so null is passed for it.
        super(context, flows, null);
        this.checkListener = checkListener;
    }

    @Override
    protected void bindButtons(ViewHolder holder) {
        holder.firstButton.setText(R.string.i7_query);
        holder.firstButton.setOnClickListener(v -> checkListener.onCheckClick(holder.getAbsoluteAdapterPosition()));
        // Only one action is offered per row, so the second button is hidden.
        holder.secondButton.setVisibility(View.GONE);
    }

    public interface OnCheckListener {
        void onCheckClick(int position);
    }
}

/*
 * Feeds a ListView with send-flow records, and each row shows the flow number and creation time
 * with delete and send buttons. Clicks pass the row position, not the record, to SendFlowListener,
 * so the listener resolves it against the same list it gave updateDataSource. Rows are reused when
 * the ListView offers them, and their button handlers are replaced on every bind.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.SendOrderPackFlow;

import java.util.ArrayList;
import java.util.List;

/**
 * Submit records that did not reach the POS server, each with delete and send-again actions.
 */
public class SendFlowAdapter extends BaseAdapter {

    /**
     * Both callbacks receive a position in the current list.
     */
    public interface SendFlowListener {
        void onItemDel(int pos);

        void onItemSend(int pos);
    }

    private final Context context;
    private final SendFlowListener listener;
    private List items = new ArrayList();

    public SendFlowAdapter(Context context, SendFlowListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the given list and does not notify; call notifyDataSetChanged afterwards.
     */
    public void updateDataSource(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_send_flow, parent, false);
        }
        // The list is raw, so an element that is not a SendOrderPackFlow fails this cast at bind
        // time.
        SendOrderPackFlow flow = (SendOrderPackFlow) items.get(position);
        ((TextView) view.findViewById(R.id.flow_no)).setText(flow.flowNo);
        ((TextView) view.findViewById(R.id.flow_time)).setText(flow.create_time);
        // Set again on each bind so that a reused row reports its new position.
        view.findViewById(R.id.flow_delete).setOnClickListener(v -> listener.onItemDel(position));
        view.findViewById(R.id.flow_send).setOnClickListener(v -> listener.onItemSend(position));
        return view;
    }
}

/*
 * Backs a grid of tables that shows each table's number and name, with a background chosen by
 * whether the table is open. Each cell's holder is kept in the view tag, and binding stores the
 * shown TableInfo in it. The click handler is set once per new cell and reads that holder, so
 * clicks deliver a TableInfo rather than a position. The list stays null until updateDataSource is
 * first called.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import java.util.List;

import app.server.TableInfo;

/**
 * 选择桌台网格适配器：只显示台号和台名
 */
public class TableAdapter extends BaseAdapter {

    private Context context;
    private List<TableInfo> items;
    private TableClickListener listener;

    public TableAdapter(Context context, TableClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list, before the first updateDataSource, counts as zero cells.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TableHolder holder;
        // A new cell has its views looked up once and gets a click handler; a reused cell takes
        // its holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.table_info_gridcell_simple, viewGroup, false);
            holder = new TableHolder();
            holder.tableCell = view.findViewById(R.id.tableCell);
            holder.tableNo = view.findViewById(R.id.tableNo);
            holder.tableName = view.findViewById(R.id.tableName);
            // Reads the holder at click time, so a recycled cell reports the table it shows now.
            TableHolder clicked = holder;
            holder.tableCell.setOnClickListener(v -> listener.onItemClick(clicked.table));
            view.setTag(holder);
        } else {
            holder = (TableHolder) view.getTag();
        }
        TableInfo tableInfo = items.get(i);
        holder.table = tableInfo;
        // Open tables get the in-use background and all others the idle one. Both branches set a
        // background, so a reused cell never keeps its old state.
        holder.tableCell.setBackgroundResource(tableInfo.isOpen() ? R.drawable.point_table_using_bg : R.drawable.point_table_none_using_bg);
        holder.tableNo.setText(tableInfo.deskNo);
        holder.tableName.setText(tableInfo.deskName);
        return view;
    }

    /**
     * Does not refresh; the caller notifies the adapter.
     */
    public void updateDataSource(List<TableInfo> newData) {
        items = newData;
    }

    static class TableHolder {
        LinearLayout tableCell;
        TextView tableNo;
        TextView tableName;
        TableInfo table;
    }

    public interface TableClickListener {
        void onItemClick(TableInfo tableInfo);
    }
}

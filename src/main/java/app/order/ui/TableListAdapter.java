/*
 * Feeds a list widget with table tiles, each showing the name, guest count, amount and open-time
 * text on a background chosen from the table's state and whether it is the selected table. Views
 * are recycled through a TableViewHolder stored as the view's tag. Every bind writes the table
 * into the holder, and the click handler created at inflation reads it back, so a tap reports the
 * table currently shown. The owner sets data and selection with updateDataSource and
 * updateSelectedTableInfo, which only store values.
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
import java.util.Locale;

import app.server.TableInfo;
import app.trade.SpanTextBuilder;
import app.util2.NumberUtils;
import app.util2.StringUtils;

/**
 * 桌位列表适配器
 */
public class TableListAdapter extends BaseAdapter {

    private Context context;
    private List<TableInfo> items;
    private OnItemClickListener listener;
    /**
     * Compared with each row by deskNo, so a different TableInfo object for the same desk still
     * shows as highlighted.
     */
    private TableInfo selectedTable;

    public TableListAdapter(Context context, OnItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TableInfo tableInfo = items.get(i);
        TableViewHolder tableViewHolder;
        // A null view means there is nothing to recycle: inflate the layout, look up the child
        // views once and attach the holder as the tag. Otherwise, reuse the existing tag.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.point_table_item, viewGroup, false);
            tableViewHolder = new TableViewHolder();
            tableViewHolder.root = view.findViewById(R.id.point_table_item);
            tableViewHolder.nameView = view.findViewById(R.id.point_table_item_name);
            tableViewHolder.seatView = view.findViewById(R.id.table_guest_count);
            tableViewHolder.amountView = view.findViewById(R.id.table_money);
            tableViewHolder.stateView = view.findViewById(R.id.table_state);
            TableViewHolder holder = tableViewHolder;
            tableViewHolder.root.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Reads holder.table at click time rather than the table from the first bind,
                    // so a recycled view reports its latest table.
                    TableListAdapter.getListener(TableListAdapter.this).onItemClick(holder.table);
                }

            });
            view.setTag(tableViewHolder);
        } else {
            tableViewHolder = (TableViewHolder) view.getTag();
        }

        // False when no table is selected. It picks the selected variant of each background below.
        boolean isCurrent = selectedTable != null && selectedTable.deskNo.equals(tableInfo.deskNo);

        //更新布局
        if (tableInfo.isOpen()) {
            // Every open-table branch sets a background, so a recycled tile never keeps one from
            // its previous table. Step-pay tables use the open look once totalAmt parses above 0
            // and the step look before that; unparsable text counts as 0.
            if (tableInfo.isStepPay()) {
                if (StringUtils.parseToDouble(tableInfo.totalAmt, 0) > 0) {
                    tableViewHolder.root.setBackgroundResource(isCurrent ? R.drawable.point_table_select_open_bg : R.drawable.point_table_open_bg);
                } else {
                    tableViewHolder.root.setBackgroundResource(isCurrent ? R.drawable.point_table_step_select_bg : R.drawable.point_table_step_bg);
                }
            } else {

                tableViewHolder.root.setBackgroundResource(isCurrent ? R.drawable.point_table_using_bg_s : R.drawable.point_table_using_bg);
            }
        } else {
            // Closed tables use the need-clean look when isDaiQing holds, and the none-using look
            // otherwise.
            if (tableInfo.isDaiQing()) {
                tableViewHolder.root.setBackgroundResource(isCurrent ? R.drawable.point_table_need_clean_bg_s : R.drawable.point_table_need_clean_bg);
            } else {
                tableViewHolder.root.setBackgroundResource(isCurrent ? R.drawable.point_table_none_using_bg_s : R.drawable.point_table_none_using_bg);
            }
        }

        if (tableInfo.isOpen()) {
            String openTime = tableInfo.getOpenDeskTimeDesc(context.getString(R.string.module_trade_kaitai),
                    context.getString(R.string.module_trade_xiaoshi),
                    context.getString(R.string.base_minute),
                    context.getString(R.string.module_trade_less_min));
            // The open-time description goes through StringUtils.notNullString, with the
            // base_order string as the alternative text.
            String showTxt = StringUtils.notNullString(openTime, context.getString(R.string.base_order));
            tableViewHolder.stateView.setText(showTxt);
        } else {
            // Clearing the text stops a recycled tile from showing the previous table's time.
            tableViewHolder.stateView.setText(StringUtils.emptyString());
        }

        tableViewHolder.table = tableInfo;
        tableViewHolder.nameView.setText(tableInfo.deskName);

        // Step-pay tables get a two-part span at size 14, yellow then black. For example,
        // custNumber 4 gives the step label followed by /4 and the people label. Other tables get
        // plain custNumber plus the people label.
        if (tableInfo.isStepPay()) {
            SpanTextBuilder.setText(context, tableViewHolder.seatView,
                    new String[]{
                            context.getString(R.string.module_trade_step),
                            String.format(Locale.CHINA, "/%s%s", tableInfo.custNumber, context.getString(R.string.base_people))
                    }, new int[]{14, 14}, new int[]{R.color.yellow_main, R.color.color_black_333333});
        } else {
            tableViewHolder.seatView.setText(String.format(Locale.CHINA, "%s%s", tableInfo.custNumber, context.getString(R.string.base_people)));
        }

        if (tableInfo.isDaiQing()) {
            tableViewHolder.seatView.setVisibility(View.INVISIBLE);
            tableViewHolder.amountView.setText(context.getString(R.string.module_trade_need_clean));
        } else {
            // Visibility is restored here because a recycled tile may have been hidden for an
            // earlier isDaiQing table.
            tableViewHolder.seatView.setVisibility(View.VISIBLE);
            if (tableInfo.isStepPay()) {
                // Step-pay tables show the money label with totalAmt once it is above 0, and the
                // step-pay label with stepPayAmt before that; both amounts are shortened by
                // NumberUtils.getShortString. Other tables show totalAmt unformatted.
                if (StringUtils.parseToDouble(tableInfo.totalAmt, 0) > 0) {
                    SpanTextBuilder.setText(context, tableViewHolder.amountView,
                            new String[]{
                                    context.getString(R.string.module_trade_money),
                                    String.format(Locale.CHINA, "%s%s", NumberUtils.getShortString(tableInfo.totalAmt), context.getString(R.string.module_trade_yuan))
                            }, new int[]{12, 13}, new int[]{R.color.red_fullpay, R.color.color_black_333333});
                } else {
                    SpanTextBuilder.setText(context, tableViewHolder.amountView,
                            new String[]{
                                    context.getString(R.string.module_trade_step_pay),
                                    String.format(Locale.CHINA, "%s%s", NumberUtils.getShortString(tableInfo.stepPayAmt), context.getString(R.string.module_trade_yuan))
                            }, new int[]{12, 13}, new int[]{R.color.red_fullpay, R.color.color_black_333333});
                }
            } else {
                tableViewHolder.amountView.setText(String.format(Locale.CHINA, "%s%s", tableInfo.totalAmt, context.getString(R.string.module_trade_yuan)));
            }
        }

        return view;
    }

    public void updateDataSource(List<TableInfo> newData) {
        items = newData;
    }

    public void updateSelectedTableInfo(TableInfo tableInfo) {
        this.selectedTable = tableInfo;
    }

    static class TableViewHolder {
        LinearLayout root;
        TextView nameView;
        TextView seatView;
        TextView amountView;
        TextView stateView;
        TableInfo table;
    }

    public interface OnItemClickListener {
        void onItemClick(TableInfo table);
    }
    /**
     * Static accessor that the anonymous click handler uses to reach its enclosing adapter's
     * listener.
     */
    static OnItemClickListener getListener(TableListAdapter adapter) {
        return adapter.listener;
    }
}

/*
 * Lists deposit flow records as rows of labelled values, followed by one footer row that asks for
 * more records when tapped. Callers feed records through updateDataSource or appendDataSource,
 * getItemCount adds the footer, and getItemViewType marks it as type 1 so the create and bind
 * methods pick the matching holder. Each record row stores its bound position, which its select
 * and take-out buttons pass to FlowItemListener; the footer calls onLoadMore. The record's JcFlag
 * decides which buttons and cost lines are shown, and its quantities decide whether taking out
 * stays enabled.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.cj.PosPluJcFlow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.trade.SpanTextBuilder;
import app.ui.adapter.ItemClickAdapter;
import app.util2.DateUtils;
import app.util2.NumberUtils;
import app.util2.StringUtils;

/**
 * 寄存流水列表数据适配器
 */
public class FlowAdapter extends ItemClickAdapter<FlowAdapter.FlowBaseViewHolder> {

    /**
     * Used for strings, colors and the span builder during binding.
     */
    private Context context;
    /**
     * Handed to every holder created; when null, taps do nothing.
     */
    private FlowItemListener listener;
    private List<PosPluJcFlow> dataSource;
    /**
     * Shared by the labelled lines; the size and color arrays line up by index with the two
     * strings passed to SpanTextBuilder, the label first and the value second.
     */
    private static final int[] TEXT_SIZES = new int[] { 14, 18 };
    /**
     * Default label and value colors; the two quantity lines pass their own second color instead.
     */
    private static final int[] COLORS = new int[] { R.color.text_theme, R.color.text_secondary };

    public FlowAdapter(Context context, FlowItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Creates the list on first use and then adds to it, so pages accumulate; after
     * updateDataSource has set the caller's list, new records go into that same list. Nothing here
     * notifies the view.
     */
    public void appendDataSource(List<PosPluJcFlow> datas) {
        if (dataSource == null) {
            dataSource = new ArrayList<PosPluJcFlow>();
        }
        dataSource.addAll(datas);
    }

    public void updateDataSource(List<PosPluJcFlow> datas) {
        // Keeps the caller's list itself rather than a copy and, like appendDataSource, leaves the
        // refresh to the caller.
        this.dataSource = datas;
    }

    @Override
    public int getItemCount() {
        // With no records there is no footer either, so an empty or null list shows nothing.
        if (dataSource == null || dataSource.isEmpty()) {
            return 0;
        }
        // One extra row for the footer: 20 records give 21 rows, with the footer at position 20.
        return dataSource.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the row just past the last record. RecyclerView asks only for rows that
        // getItemCount reports, so dataSource is set whenever this runs.
        if (position == dataSource.size()) {
            // 载入更多
            return 1;
        }
        return 0;
    }

    @Override
    public FlowBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the load-more layout; every other type gets the full record row.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_load_more, parent, false);
            return new FlowLoadMoreViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_flow, parent, false);
            return new FlowViewHolder(view, listener);
        }
    }

    @Override
    public void onBindViewHolder(FlowBaseViewHolder holder, int position) {
        // The holder's own adapter position drives the type check and the record lookup. It is
        // also stored on the holder for its click listeners.
        int pos = holder.getAbsoluteAdapterPosition();
        if (getItemViewType(pos) == 1) {
            FlowLoadMoreViewHolder loadMoreholder = (FlowLoadMoreViewHolder) holder;
            loadMoreholder.loadMoreText.setText(context.getText(R.string.lab_loading_more));
        } else {
            FlowViewHolder flowViewHolder = (FlowViewHolder) holder;
            flowViewHolder.position = pos;
            // Only reached for positions below the record count, since the footer position took
            // the other branch.
            PosPluJcFlow item = dataSource.get(pos);

            SpanTextBuilder.setText(context,
                    flowViewHolder.pluNoView,
                    new String[] { context.getString(R.string.lab_pluno), item.PluNo },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    flowViewHolder.pluNameView,
                    new String[] { context.getString(R.string.lab_plu_name), item.PluName },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    flowViewHolder.priceView,
                    new String[] { context.getString(R.string.lab_sale_price_text), NumberUtils.formatNum(item.SalePrice, 2, false) },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    flowViewHolder.unitView,
                    new String[] { context.getString(R.string.lab_unit_text), item.UnitName },
                    TEXT_SIZES,
                    COLORS);

            // The deposited and taken-out quantity lines keep the default label color but give the
            // value purple or mint to set them apart.
            SpanTextBuilder.setText(context,
                    flowViewHolder.qtyView,
                    new String[] { context.getString(R.string.lab_jc_qty), NumberUtils.formatNum(item.JcQty, 2, true) },
                    TEXT_SIZES,
                    new int[] { R.color.text_theme, R.color.purple_400 });


            SpanTextBuilder.setText(context,
                    flowViewHolder.tkQtyView,
                    new String[] { context.getString(R.string.lab_jc_tk_qty), NumberUtils.formatNum(item.JcTkQty, 2, true) },
                    TEXT_SIZES,
                    new int[] { R.color.text_theme, R.color.mint_500 });

            SpanTextBuilder.setText(context,
                    flowViewHolder.amountView,
                    new String[] { context.getString(R.string.lab_sale_amt), NumberUtils.formatNum(item.SaleAmt, 2, false) },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    flowViewHolder.costView,
                    new String[] { context.getString(R.string.lab_jc_cost), NumberUtils.formatNum(item.JcCost, 2, false) },
                    TEXT_SIZES,
                    COLORS);

            // JcFlag -1 is the not-yet-taken-out case: the buttons, quantity and cost lines are
            // shown and the real cost line is hidden, so the zero written into it is not seen. Any
            // other flag shows only the real cost, using JcCostReal, and hides both buttons. Each
            // branch sets every visibility it touches because a recycled holder may carry the
            // other state.
            if (item.JcFlag == -1) {
                //未取出
                SpanTextBuilder.setText(context,
                        flowViewHolder.realCostView,
                        new String[] { context.getString(R.string.lab_jc_cost_real), NumberUtils.formatNum(0.0F, 2, false) },
                        TEXT_SIZES,
                        COLORS);
                flowViewHolder.selectButton.setVisibility(View.VISIBLE);
                flowViewHolder.quChuButton.setVisibility(View.VISIBLE);

                flowViewHolder.qtyView.setVisibility(View.VISIBLE);
                flowViewHolder.costView.setVisibility(View.VISIBLE);
                flowViewHolder.realCostView.setVisibility(View.GONE);
                // The select text is set only here because the button is hidden in the other
                // branch.
                flowViewHolder.selectButton.setText(context.getString(R.string.btn_flow_select_sure));
                flowViewHolder.statusIcon.setImageResource(R.drawable.listitem_jc_status_icon);

            } else {
                //已经取出
                SpanTextBuilder.setText(context,
                        flowViewHolder.realCostView,
                        new String[] { context.getString(R.string.lab_jc_cost_real), NumberUtils.formatNum(item.JcCostReal, 2, false) },
                        TEXT_SIZES,
                        COLORS);

                flowViewHolder.selectButton.setVisibility(View.GONE);
                flowViewHolder.quChuButton.setVisibility(View.GONE);

                flowViewHolder.qtyView.setVisibility(View.GONE);
                flowViewHolder.costView.setVisibility(View.GONE);
                flowViewHolder.realCostView.setVisibility(View.VISIBLE);
                flowViewHolder.statusIcon.setImageResource(R.drawable.listitem_jc_status_icon_faded);
            }

            SpanTextBuilder.setText(context,
                    flowViewHolder.validDayView,
                    new String[] { context.getString(R.string.lab_jc_valid_day), NumberUtils.formatNum(item.JcValidDay, 0, true) },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    flowViewHolder.markView,
                    new String[] { context.getString(R.string.lab_remark), item.JcMark },
                    TEXT_SIZES,
                    COLORS);

            // Without a member number the line shows the name alone; with one it shows
            // name(number), for example A(M001).
            if (StringUtils.isNullOrTrimEmpty(item.MbNo)) {
                SpanTextBuilder.setText(context,
                        flowViewHolder.memberView,
                        new String[] { context.getString(R.string.lab_member_name), item.MbName },
                        TEXT_SIZES,
                        COLORS);
            } else {
                SpanTextBuilder.setText(context,
                        flowViewHolder.memberView,
                        new String[] { context.getString(R.string.lab_member_name), String.format(Locale.CHINA, "%s(%s)", item.MbName, item.MbNo) },
                        TEXT_SIZES,
                        COLORS);
            }

            SpanTextBuilder.setText(context,
                    flowViewHolder.operatorView,
                    new String[] { context.getString(R.string.lab_operator_text), item.OperId },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    flowViewHolder.operateDateView,
                    new String[] { context.getString(R.string.lab_operate_time_text), DateUtils.getDateFormatString(item.OperDate, "yyyy-MM-dd HH:mm:ss") },
                    TEXT_SIZES,
                    COLORS);

            // Once the taken-out quantity reaches the deposited quantity, the take-out button is
            // disabled and greyed. JcQty 5 with JcTkQty 5 disables it; JcQty 5 with JcTkQty 3
            // keeps it enabled in purple. Both states are set explicitly so a recycled row does
            // not keep the previous record's state.
            if (item.JcQty <= item.JcTkQty) {
                //寄存数量已全部取出
                flowViewHolder.quChuButton.setEnabled(false);
                flowViewHolder.quChuButton.setTextColor(context.getResources().getColor(R.color.text_disabled));
            } else {
                flowViewHolder.quChuButton.setEnabled(true);
                flowViewHolder.quChuButton.setTextColor(context.getResources().getColor(R.color.purple_400));
            }
        }
    }

    /**
     * 寄存流水项进行选中或取出操作的监听器
     */
    public interface FlowItemListener {
        /**
         * Receives the position stored by the row's last bind.
         */
        void onItemSelected(int position);

        /**
         * Same position source as onItemSelected, sent by the take-out button.
         */
        void onItemQuChu(int position);

        /**
         * Sent when the footer text is tapped; fetching and appending the next records is left to
         * the implementer.
         */
        void onLoadMore();
    }

    /**
     * 寄存流水中基本项视图保持器基类
     */
    static class FlowBaseViewHolder extends RecyclerView.ViewHolder {
        public FlowBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 寄存流水项载入更多视图保持器
     */
    static class FlowLoadMoreViewHolder extends FlowBaseViewHolder {
        TextView loadMoreText;

        public FlowLoadMoreViewHolder(View itemView, FlowItemListener listener) {
            super(itemView);
            this.loadMoreText = itemView.findViewById(R.id.txtLoadMore);
            // The listener is captured at construction, so the null check covers an adapter
            // created without one.
            this.loadMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            });
        }
    }

    /**
     * 寄存流水项视图保持器
     */
    static class FlowViewHolder extends FlowBaseViewHolder {
        /**
         * Written by onBindViewHolder and read by the click listeners at click time, so a tap
         * reports whichever record the holder was last bound to.
         */
        int position;
        TextView pluNoView;
        TextView pluNameView;
        TextView priceView;
        TextView unitView;
        TextView qtyView;
        TextView tkQtyView;
        TextView amountView;
        TextView costView;
        TextView realCostView;
        TextView validDayView;
        TextView markView;
        TextView memberView;
        TextView operatorView;
        TextView operateDateView;
        TextView selectButton;
        TextView quChuButton;
        ImageView statusIcon;

        public FlowViewHolder(View itemView, FlowItemListener listener) {
            super(itemView);
            this.pluNoView = itemView.findViewById(R.id.txtListItemFlowPluNo);
            this.pluNameView = itemView.findViewById(R.id.txtListItemFlowName);
            this.priceView = itemView.findViewById(R.id.txtListItemFlowPrice);
            this.unitView = itemView.findViewById(R.id.txtListItemFlowUnit);
            this.qtyView = itemView.findViewById(R.id.txtListItemFlowJcQty);
            this.tkQtyView = itemView.findViewById(R.id.txtListItemFlowJcTkQty);
            this.amountView = itemView.findViewById(R.id.txtListItemFlowSaleAmt);
            this.costView = itemView.findViewById(R.id.txtListItemFlowJcCost);
            this.realCostView = itemView.findViewById(R.id.txtListItemFlowJcCostReal);
            this.validDayView = itemView.findViewById(R.id.txtListItemFlowJcValidDays);
            this.markView = itemView.findViewById(R.id.txtListItemFlowJcMark);
            this.memberView = itemView.findViewById(R.id.txtListItemFlowJcMbCard);
            this.operatorView = itemView.findViewById(R.id.txtListItemOperator);
            this.operateDateView = itemView.findViewById(R.id.txtListItemOperateDate);
            this.selectButton = itemView.findViewById(R.id.btnListItemSelect);
            this.quChuButton = itemView.findViewById(R.id.btnListItemFlowJcQuChu);
            this.statusIcon = itemView.findViewById(R.id.imgListItemFlowStatus);

            // The anonymous listener reads the holder's position field when clicked, not a copy
            // taken here, so later rebinds take effect without reattaching listeners.
            this.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
            this.quChuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemQuChu(position);
                    }
                }
            });
        }
    }
}

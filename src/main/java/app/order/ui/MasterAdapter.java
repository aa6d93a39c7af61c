/*
 * Lists deposit master records with a load-more footer, built the same way as the flow list.
 * Records arrive through updateDataSource or appendDataSource, getItemCount adds one footer row,
 * and the footer holder calls onLoadMore. Each record row passes its stored position to
 * MasterItemListener for select or delete. Binding turns the numeric JcState into colored text and
 * resolves the location code to a name from the ware list set by updateWareDataSource.
 * deleteDataSourceAndRefreshList drops a record by position, and getOneMaster reads one back.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.cj.CjWareInfo;
import com.telvebex.core.domain.cj.PosPluJcMaster;

import java.util.ArrayList;
import java.util.List;

import app.trade.SpanTextBuilder;
import app.ui.adapter.ItemClickAdapter;
import app.util2.DateUtils;

/**
 * 寄存主项列表数据适配器
 */
public class MasterAdapter extends ItemClickAdapter<MasterAdapter.MasterBaseViewHolder> {

    private Context context;
    private MasterItemListener listener;
    private List<PosPluJcMaster> dataSource;
    /**
     * Lookup table for location names; while it is null or lacks a code, that code is shown as it
     * is.
     */
    private List<CjWareInfo> wareList;
    private static final int[] TEXT_SIZES = new int[] { 14, 18 };
    private static final int[] COLORS = new int[] { R.color.text_theme, R.color.text_secondary };

    public MasterAdapter(Context context, MasterItemListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * JcState 1 yields the lab_jc_state_0 string; every other value, including 0 or negatives,
     * yields lab_jc_state_1.
     */
    private String getJcStateText(int jcState) {
        if (jcState == 1) {
            return context.getString(R.string.lab_jc_state_0);
        }
        return context.getString(R.string.lab_jc_state_1);
    }

    /**
     * Linear search that returns the Name of the first entry whose No equals the code. With an
     * entry W01 named Main, W01 gives Main and W99 comes back unchanged. A null list or no match
     * returns the code itself, so a null code returns null.
     */
    private String resolveWareName(String wareNo) {
        if (this.wareList == null) return wareNo;
        for (CjWareInfo wi : this.wareList) {
            if (wi.No != null && wi.No.equals(wareNo)) {
                return wi.Name;
            }
        }
        return wareNo;
    }

    /**
     * Creates the list on first use and adds the page to it; after updateDataSource has set the
     * caller's list, the records go into that list. The view is not notified here.
     */
    public void appendDataSource(List<PosPluJcMaster> datas) {
        if (dataSource == null) {
            dataSource = new ArrayList<>();
        }
        dataSource.addAll(datas);
    }

    /**
     * Only the upper bound is checked, so pos must be zero or more. The range change rebinds rows
     * from pos onward so their stored positions follow the shift. Removing the last record empties
     * the list, and the footer row is removed with it.
     */
    public void deleteDataSourceAndRefreshList(int pos) {
        if (dataSource != null && dataSource.size() > pos) {
            dataSource.remove(pos);
            // With three records, removing position 1 removes one row; with one record, removing
            // it leaves none, so two rows go: the record and the footer.
            notifyItemRangeRemoved(pos, dataSource.isEmpty() ? 2 : 1);
            // Rebinds from pos for as many rows as records remain. Three records minus one at
            // position 1 rebinds rows 1 and 2, so those holders store their new positions.
            notifyItemRangeChanged(pos, dataSource.size());
        }
    }

    /**
     * Keeps the caller's list rather than a copy and leaves the refresh to the caller.
     */
    public void updateDataSource(List<PosPluJcMaster> datas) {
        this.dataSource = datas;
    }

    /**
     * Only stores the table; rows already shown keep their old location text until they are bound
     * again.
     */
    public void updateWareDataSource(List<CjWareInfo> warelist) {
        this.wareList = warelist;
    }

    @Override
    public int getItemCount() {
        // An empty list shows neither records nor the footer.
        if (dataSource == null || dataSource.isEmpty()) {
            return 0;
        }
        // Records plus one footer row: 10 records give 11 rows.
        return dataSource.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The row just past the last record is the footer. RecyclerView asks only for rows that
        // getItemCount reports, so dataSource is set here.
        if (position == dataSource.size()) {
            // 载入更多
            return 1;
        }
        return 0;
    }

    @Override
    public MasterBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_load_more, parent, false);
            return new MasterLoadMoreViewHolder(view, listener);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_master, parent, false);
            return new MasterViewHolder(view, listener);
        }
    }

    /**
     * Returns null when the list is empty or the position is at or past its end, which includes
     * the footer; for 10 records, position 10 gives null.
     */
    public PosPluJcMaster getOneMaster(int position) {
        if (dataSource == null || dataSource.isEmpty()) {
            return null;
        }
        if (position>=dataSource.size()){
            return null;
        }
        return dataSource.get(position);
    }

    @Override
    public void onBindViewHolder(MasterBaseViewHolder holder, int position) {
        // Uses the holder's current adapter position for the type check, the lookup and the stored
        // click position.
        int pos = holder.getAbsoluteAdapterPosition();
        if (getItemViewType(pos) == 1) {
            MasterLoadMoreViewHolder loadMoreholder = (MasterLoadMoreViewHolder) holder;
            loadMoreholder.loadMoreText.setText(context.getText(R.string.lab_loading_more));
        } else {
            MasterViewHolder masterViewHolder = (MasterViewHolder) holder;
            masterViewHolder.position = pos;
            PosPluJcMaster item = dataSource.get(pos);

            SpanTextBuilder.setText(context,
                    masterViewHolder.flowNoView,
                    new String[] { context.getString(R.string.lab_jc_flow_no), item.JcFlowNo },
                    TEXT_SIZES,
                    COLORS);

            // State 1 shows its text in cyan and every other state in mint; the label keeps the
            // theme color in both.
            if (item.JcState == 1) {
                //寄存状态
                SpanTextBuilder.setText(context,
                        masterViewHolder.stateView,
                        new String[] { context.getString(R.string.lab_state_text), getJcStateText(item.JcState) },
                        TEXT_SIZES,
                        new int[] { R.color.text_theme, R.color.cyan_500 });
            } else {
                //取出状态
                SpanTextBuilder.setText(context,
                        masterViewHolder.stateView,
                        new String[] { context.getString(R.string.lab_state_text), getJcStateText(item.JcState) },
                        TEXT_SIZES,
                        new int[] { R.color.text_theme, R.color.mint_500 });
            }
            // The resolved name is written back into the record, so the PosPluJcMaster returned by
            // getOneMaster carries it once the row has been bound.
            item.JcLocName = resolveWareName(item.JcLocNo);
            SpanTextBuilder.setText(context,
                    masterViewHolder.locView,
                    new String[] { context.getString(R.string.lab_jc_loc), item.JcLocName },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    masterViewHolder.custNameView,
                    new String[] { context.getString(R.string.lab_cust_name_text), item.CustName },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    masterViewHolder.custTelView,
                    new String[] { context.getString(R.string.lab_cust_tel_text), item.CustTel },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    masterViewHolder.custManIdView,
                    new String[] { context.getString(R.string.lab_cust_manid_text), item.CustManId },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    masterViewHolder.custAddrView,
                    new String[] { context.getString(R.string.lab_cust_addr_text), item.CustAddr },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    masterViewHolder.mbNoView,
                    new String[] { context.getString(R.string.lab_mbvip), item.MbNo },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    masterViewHolder.operIdView,
                    new String[] { context.getString(R.string.lab_operator_text), item.OperId },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    masterViewHolder.operDateView,
                    new String[] { context.getString(R.string.lab_operate_time_text), DateUtils.getDateFormatString(item.OperDate, "yyyy-MM-dd HH:mm:ss") },
                    TEXT_SIZES,
                    COLORS);

            SpanTextBuilder.setText(context,
                    masterViewHolder.remarkView,
                    new String[] { context.getString(R.string.lab_remark), item.Remark },
                    TEXT_SIZES,
                    COLORS);
        }
    }

    /**
     * 寄存主项选中或删除操作的监听器
     */
    public interface MasterItemListener {
        /**
         * Receives the position the row stored at its last bind; getOneMaster with that position
         * returns the record.
         */
        void onItemSelected(int position);

        /**
         * Same position source; deleteDataSourceAndRefreshList takes such a position to drop the
         * record and shift later rows.
         */
        void onItemDelete(int position);

        void onLoadMore();
    }

    /**
     * 寄存主项中基本项视图保持器基类
     */
    static class MasterBaseViewHolder extends RecyclerView.ViewHolder {
        public MasterBaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * 寄存主项载入更多视图保持器
     */
    static class MasterLoadMoreViewHolder extends MasterBaseViewHolder {
        TextView loadMoreText;

        public MasterLoadMoreViewHolder(View itemView, MasterItemListener listener) {
            super(itemView);
            this.loadMoreText = itemView.findViewById(R.id.txtLoadMore);
            // The null check covers an adapter created without a listener, in which case the
            // footer tap does nothing.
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
     * 寄存主项视图保持器
     */
    static class MasterViewHolder extends MasterBaseViewHolder {
        /**
         * Set in onBindViewHolder and read by both button listeners at click time, so rebinding
         * after a deletion updates what they report.
         */
        int position;
        TextView flowNoView;
        TextView stateView;
        TextView locView;
        TextView custNameView;
        TextView custTelView;
        TextView mbNoView;
        TextView operIdView;
        TextView operDateView;
        TextView remarkView;
        TextView deleteButton;
        TextView selectButton;
        TextView custManIdView;
        TextView custAddrView;

        public MasterViewHolder(View itemView, MasterItemListener listener) {
            super(itemView);
            flowNoView = itemView.findViewById(R.id.txtListItemMasterFlowNo);
            stateView = itemView.findViewById(R.id.txtListItemMasterJcState);
            locView = itemView.findViewById(R.id.txtListItemMasterJcLoc);
            custNameView = itemView.findViewById(R.id.txtListItemMasterCustName);
            custTelView = itemView.findViewById(R.id.txtListItemMasterCustTel);
            custManIdView = itemView.findViewById(R.id.txtListItemMasterCustManId);
            custAddrView = itemView.findViewById(R.id.txtListItemMasterCustAddr);
            mbNoView = itemView.findViewById(R.id.txtListItemMasterMbNo);
            operIdView = itemView.findViewById(R.id.txtListItemOperator);
            operDateView = itemView.findViewById(R.id.txtListItemOperateDate);
            remarkView = itemView.findViewById(R.id.txtListItemMasterRemark);
            deleteButton = itemView.findViewById(R.id.btnListItemMasterDelete);
            selectButton = itemView.findViewById(R.id.btnListItemSelect);
            // Delete and select both report the stored position; this tap removes nothing from the
            // adapter itself.
            this.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemDelete(position);
                    }
                }
            });
            this.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemSelected(position);
                    }
                }
            });
        }
    }
}

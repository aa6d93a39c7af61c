/*
 * Lays out a food's detail screen as a flat list of typed rows. Each row is an AdapterItemData
 * holding a ViewType, its data and an OrgPosition, and all rows share one layout; onBindViewHolder
 * shows the section that matches the row's type. Callers clear the rows and add them in display
 * order. The members of a suit group must follow their group title, because findDetailGroup
 * searches upward for that title. Clicks go to two optional listeners. Tastes without a quantity
 * are toggled here directly on both the view and the TasteInfo, while everything else is left for
 * the listener to apply. showPrintState, set by subclasses, adds a print-state button to chosen
 * suit rows.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.AdapterGridItemData;
import com.telvebex.fwyzl.model.AdapterItemData;
import com.telvebex.fwyzl.view.widget.CusTagTextView;

import java.util.ArrayList;
import java.util.List;

import app.trade.SpanTextBuilder;
import app.util2.NumberUtils;
import me.next.tagview.TagCloudView;
import tagselection.TagSelectionAdapter;
import tagselection.TagSelectionHelper;

/**
 * Rows of a food's detail screen, in the order they are added: titles, grids of three choices
 * (sizes), taste clouds, suit children and suit groups with their members.
 */
public class MenuDetailAdapter extends RecyclerView.Adapter<MenuDetailAdapter.RowHolder> {

    /**
     * parentRawPosition is the grid row's adapter position. parentChildIndex is the childIndexes
     * entry the cell was added with, and isChecked is the cell's state before the tap.
     */
    public interface GridItemClickListener {
        void onGridItemClick(int parentRawPosition, int parentChildIndex, boolean isChecked, int type, AdapterGridItemData gridItemData);
    }

    /**
     * rawIndexOfGroupItem is the row's adapter position, from which findDetailGroup looks back to
     * its group; rawIndexOfDetailItem is the position the row was added with.
     */
    public interface FoodDetailListItemListener {
        void onDetailAdd(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood);

        void onDetailCheck(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood);

        void onDetailRemove(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood);

        /**
         * Called for tastes that take a quantity. It receives the tapped tag and the tags and
         * tastes constrained with it, and the adapter leaves all state changes to the listener.
         */
        void onTasteQtyChanged(CusTagTextView tasteView, TasteInfo tasteInfo, List<CusTagTextView> tasteViews, List<TasteInfo> tasteInfos);

        void onDetailChange(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood);

        void onDetailTasteChoose(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood);

        /** Only rows of an adapter that shows print states offer this. */
        default void onDetailStateChanged(int rawIndexOfGroupItem, int rawIndexOfDetailItem, FoodInfo suitDetailFood) {
        }
    }

    private final Context context;
    /**
     * One entry per displayed row; adapter positions index it directly.
     */
    private final ArrayList<AdapterItemData> rows = new ArrayList<>();
    private GridItemClickListener gridItemClickListener;
    private FoodDetailListItemListener detailListener;
    /**
     * Protected so that a subclass can turn on the print-state button. While it is false, that
     * button stays hidden and onDetailStateChanged cannot be reached.
     */
    protected boolean showPrintState;

    public MenuDetailAdapter(Context context) {
        this.context = context;
    }

    public void setGridItemClickListener(GridItemClickListener listener) {
        this.gridItemClickListener = listener;
    }

    public void setFoodDetailListItemListener(FoodDetailListItemListener listener) {
        this.detailListener = listener;
    }

    /**
     * Clears the rows without notifying; the caller rebuilds the rows and then redraws.
     */
    public void clearAllData() {
        rows.clear();
    }

    /**
     * OrgPosition is what the listeners receive later as the row's raw or child index.
     */
    private void addRow(int viewType, Object data, int orgPosition) {
        AdapterItemData row = new AdapterItemData();
        row.ViewType = viewType;
        row.Data = data;
        row.OrgPosition = orgPosition;
        rows.add(row);
    }

    public void addTitleRowData(String title) {
        // rows.size() taken before the add is the index the new row gets. Example: the third row
        // added records 2.
        addRow(AdapterItemData.ViewTypeTitle, title, rows.size());
    }

    /** Slots with a null title are left out, so a last row may hold fewer than three. */
    public void addItemGridRowData(String[] items, int[] childIndexes, boolean[] checks, int type) {
        ArrayList<AdapterGridItemData> grid = new ArrayList<>();
        // childIndexes and checks must be at least as long as items, because they are read at the
        // same index.
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                AdapterGridItemData item = new AdapterGridItemData();
                item.Title = items[i];
                // Keeps the caller's child index, for example the index of a size, so a tap can
                // report which choice it was.
                item.OrgPosition = childIndexes[i];
                item.Checked = checks[i];
                item.Type = type;
                grid.add(item);
            }
        }
        addRow(AdapterItemData.ViewTypeGridArray, grid, rows.size());
    }

    public void addTasteData(List<TasteInfo> tastes) {
        // The list itself is copied, but the TasteInfo objects are shared, so taste toggles in
        // bindTastes change the caller's TasteInfo objects.
        addRow(AdapterItemData.ViewTypeTaste, new ArrayList<>(tastes), rows.size());
    }

    public void addSuitRowData(FoodInfo detail, int position) {
        addRow(AdapterItemData.ViewTypeSuit, detail, position);
    }

    public void addSuitGroupTitleRowData(FoodInfo group, int position) {
        addRow(AdapterItemData.ViewTypeSuitGroupTitle, group, position);
    }

    /** Members that may be taken several times get - and + buttons, the others a check. */
    public void addSuitGroupDetailRowData(FoodInfo member, int position) {
        // The member's own flag picks the row type once, when the row is added; adding the row
        // again is the way to change it.
        addRow(member.multipleChoose() ? AdapterItemData.ViewTypeSuitGroupAddRemove : AdapterItemData.ViewTypeSuitGroupCheck, member, position);
    }

    /**
     * Sets every grid cell of the given type in every grid row. It does not redraw anything.
     */
    public void updateItemGridData(int type, boolean checked) {
        for (AdapterItemData row : rows) {
            if (row.ViewType == AdapterItemData.ViewTypeGridArray) {
                for (AdapterGridItemData item : row.getViewTypeGridArrayVal()) {
                    if (item.Type == type) {
                        item.Checked = checked;
                    }
                }
            }
        }
    }

    /**
     * The group a member row belongs to: the nearest group title above rawIndex, provided the
     * member is one of its choices.
     */
    public FoodInfo findDetailGroup(FoodInfo detail, int rawIndex) {
        // Walks upward from rawIndex, clamped to the last row, and stops at the first group title
        // it finds. If that group's change list does not contain detail (by equals), the result is
        // null without searching any further. Example: for rows [title, groupA, m1, groupB, m2]
        // and rawIndex 4, the walk stops at groupB and returns it if m2 is one of its choices.
        for (int i = Math.min(rawIndex, rows.size() - 1); i >= 0; i--) {
            if (rows.get(i).ViewType == AdapterItemData.ViewTypeSuitGroupTitle) {
                FoodInfo group = rows.get(i).getViewTypeSuitVal();
                return group.SuitFoodChangeList != null && group.SuitFoodChangeList.contains(detail) ? group : null;
            }
        }
        return null;
    }

    /**
     * A member of the same group that can give up one unit (a required member keeps one),
     * another member first and the given one last.
     */
    public FoodInfo findDetailQtyCanSubtractOne(FoodInfo detail, int rawIndex) {
        FoodInfo group = findDetailGroup(detail, rawIndex);
        if (group == null) {
            return null;
        }
        for (FoodInfo member : group.SuitFoodChangeList) {
            // A required member must keep at least one unit and any other member may drop to zero.
            // Example: a required member with quantity 1 is skipped, and one with quantity 2 is
            // returned.
            if (member != detail && member.SuitGroupSaleQty > (member.requiredChoose() ? 1 : 0)) {
                return member;
            }
        }
        // Only when no other member can give up a unit is detail itself checked, using the same
        // threshold.
        return detail.SuitGroupSaleQty > (detail.requiredChoose() ? 1 : 0) ? detail : null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // One layout serves every row type, so any holder can be rebound to any type;
        // getItemViewType is left at its default.
        return new RowHolder(LayoutInflater.from(context).inflate(R.layout.item_menu_detail_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        AdapterItemData row = rows.get(position);
        int type = row.ViewType;
        // The visibility of every section is set on each bind, because a recycled holder may last
        // have shown another type.
        holder.titleView.setVisibility(type == AdapterItemData.ViewTypeTitle || type == AdapterItemData.ViewTypeSuitGroupTitle ? View.VISIBLE : View.GONE);
        holder.gridRow.setVisibility(type == AdapterItemData.ViewTypeGridArray ? View.VISIBLE : View.GONE);
        holder.tasteCloud.setVisibility(type == AdapterItemData.ViewTypeTaste ? View.VISIBLE : View.GONE);
        // This relies on the ViewType constants' numeric order: the suit section is shown for
        // every type from ViewTypeSuit up, except group titles and tastes.
        holder.suitRow.setVisibility(type >= AdapterItemData.ViewTypeSuit && type != AdapterItemData.ViewTypeSuitGroupTitle && type != AdapterItemData.ViewTypeTaste ? View.VISIBLE : View.GONE);
        if (type == AdapterItemData.ViewTypeTitle) {
            holder.titleView.setText(row.getViewTypeTitleVal());
        } else if (type == AdapterItemData.ViewTypeSuitGroupTitle) {
            FoodInfo group = row.getViewTypeSuitVal();
            // The group's remark follows its title on the same line, separated by two spaces.
            holder.titleView.setText(SpanTextBuilder.groupTitleForMenu(context, group).append("  ").append(SpanTextBuilder.groupRemarkForMenu(context, group)));
        } else if (type == AdapterItemData.ViewTypeGridArray) {
            bindGrid(holder, row.getViewTypeGridArrayVal());
        } else if (type == AdapterItemData.ViewTypeTaste) {
            bindTastes(holder, row.getTasteArrayVal());
        } else {
            // Every type not handled above comes here, and bindSuit reads the row's data as a
            // FoodInfo.
            bindSuit(holder, row);
        }
    }

    private void bindGrid(RowHolder holder, ArrayList<AdapterGridItemData> grid) {
        // There are always three cells. Cells beyond the grid's size are made INVISIBLE rather
        // than GONE, so the cells that are shown keep the same width and line up across rows.
        for (int i = 0; i < holder.cells.length; i++) {
            TextView cell = holder.cells[i];
            if (i >= grid.size()) {
                cell.setVisibility(View.INVISIBLE);
                continue;
            }
            final AdapterGridItemData item = grid.get(i);
            cell.setVisibility(View.VISIBLE);
            cell.setText(item.Title);
            cell.setBackgroundResource(item.Checked ? R.drawable.bg_tag_hl : R.drawable.bg_tag_normal);
            cell.setOnClickListener(v -> {
                if (gridItemClickListener != null) {
                    // The adapter does not flip Checked itself. The listener decides what the tap
                    // does, for example through updateItemGridData followed by a redraw.
                    gridItemClickListener.onGridItemClick(holder.getAdapterPosition(), item.OrgPosition, item.Checked, item.Type, item);
                }
            });
        }
    }

    /**
     * Same rules as the order list: a quantity taste asks for its quantity, any other taste
     * toggles, and a single-choice taste clears the others of its category.
     */
    private void bindTastes(RowHolder holder, final ArrayList<TasteInfo> tastes) {
        // Drops the constraints left from this holder's previous bind before new ones are added.
        holder.tagHelper.clearAll();
        List<String> tags = new ArrayList<>();
        for (TasteInfo taste : tastes) {
            tags.add(taste.nameWithPriceAndQty(context.getString(R.string.priceUnit)));
        }
        // Child i is then read as the tag of tastes[i], so the cloud's children must follow the
        // order of tags and must be CusTagTextView instances.
        holder.tasteCloud.setTags(tags);
        for (int i = 0; i < tastes.size(); i++) {
            CusTagTextView tagView = (CusTagTextView) holder.tasteCloud.getChildAt(i);
            tagView.setChoose(tastes.get(i).IsSelected);
            tagView.setRequired(tastes.get(i).IsRequired);
            tagView.setManual(tastes.get(i).IsManual);
            holder.tagHelper.addConstraintBetween(tagView, tastes.get(i));
        }
        // The helper hands back the tapped tag's taste along with the other tags and tastes
        // constrained with it.
        holder.tasteCloud.setOnTagClickListener(position -> holder.tagHelper.notifyChanged(0, (CusTagTextView) holder.tasteCloud.getChildAt(position),
                new TagSelectionAdapter.SelectionCallback<CusTagTextView, TasteInfo>() {
                    @Override
                    public void callback(TagSelectionAdapter adapter, CusTagTextView selectedView, TasteInfo selectedTaste, int flag, List<CusTagTextView> candidateViews, List<TasteInfo> candidateTastes, CusTagTextView constraintView, TasteInfo constraintTaste) {
                        // For a quantity taste, only the listener acts; neither the view nor the
                        // TasteInfo is changed here.
                        if (selectedTaste.QuantityEnable) {
                            if (detailListener != null) {
                                detailListener.onTasteQtyChanged(selectedView, selectedTaste, candidateViews, candidateTastes);
                            }
                            return;
                        }
                        // The view and the model are flipped together so that they stay in step.
                        selectedView.setChoose(!selectedView.isChoose());
                        selectedTaste.setTasteChoosedAndQty(!selectedTaste.IsSelected);
                        // When a single-choice taste becomes selected, every candidate is cleared.
                        // Deselecting one leaves the candidates as they are. Example: choosing one
                        // single-choice taste turns off the other tastes constrained with it.
                        if (selectedTaste.IsSelected && !selectedTaste.MultiCheck) {
                            for (CusTagTextView candidateView : candidateViews) {
                                candidateView.setChoose(false);
                            }
                            for (TasteInfo candidateTaste : candidateTastes) {
                                candidateTaste.setTasteChoosedAndQty(false);
                            }
                        }
                    }
                }));
    }

    private void bindSuit(RowHolder holder, final AdapterItemData row) {
        final FoodInfo food = row.getViewTypeSuitVal();
        int type = row.ViewType;
        // A fixed suit child always counts as chosen. A group member counts as chosen only while
        // its quantity is above zero.
        boolean chosen = type == AdapterItemData.ViewTypeSuit || food.SuitGroupSaleQty > 0;
        holder.nameView.setText(SpanTextBuilder.detailNameSpanForMenu(context, food));
        String tastes = food.getTastePrintContent(" ");
        // The taste text is added only when there is some, so a food without tastes shows just its
        // name.
        if (!tastes.isEmpty()) {
            holder.nameView.append(tastes);
        }
        holder.checkView.setVisibility(type == AdapterItemData.ViewTypeSuitGroupCheck ? View.VISIBLE : View.GONE);
        holder.checkView.setBackgroundResource(chosen ? R.drawable.def_answer_select : R.drawable.def_answer_unselect);
        int addRemove = type == AdapterItemData.ViewTypeSuitGroupAddRemove ? View.VISIBLE : View.GONE;
        holder.removeButton.setVisibility(addRemove);
        holder.qtyView.setVisibility(addRemove);
        holder.addButton.setVisibility(addRemove);
        // The quantity text is set even while hidden, so it is already correct if a recycled
        // holder later shows it.
        holder.qtyView.setText(NumberUtils.getShortString(food.SuitGroupSaleQty));
        // The change button is shown only on fixed suit children that allow changing and have at
        // least one alternative.
        holder.changeButton.setVisibility(type == AdapterItemData.ViewTypeSuit && food.CanChangeFoodDetail
                && food.SuitFoodChangeList != null && !food.SuitFoodChangeList.isEmpty() ? View.VISIBLE : View.GONE);
        holder.tasteButton.setVisibility(food.HasTasteInfo && chosen ? View.VISIBLE : View.GONE);
        holder.stateButton.setVisibility(showPrintState && chosen ? View.VISIBLE : View.GONE);
        // The print states are checked in order: BuChu first, then DengJiao, and JiQi for anything
        // else.
        holder.stateButton.setText(food.isPrintStateBuChu() ? R.string.printStateBuChu : food.isPrintStateDengJiao() ? R.string.printStateDengJiao : R.string.printStateJiQi);
        // Without a detail listener the rows only display data, so no click handlers are set.
        if (detailListener == null) {
            return;
        }
        // Only check rows react to a tap on the whole row. Null removes a handler that a recycled
        // holder may still carry from a check row.
        holder.suitRow.setOnClickListener(type == AdapterItemData.ViewTypeSuitGroupCheck
                ? v -> detailListener.onDetailCheck(holder.getAdapterPosition(), row.OrgPosition, food) : null);
        // The group index is the holder's adapter position, read at click time. The detail index
        // is the OrgPosition the row was added with.
        holder.addButton.setOnClickListener(v -> detailListener.onDetailAdd(holder.getAdapterPosition(), row.OrgPosition, food));
        holder.removeButton.setOnClickListener(v -> detailListener.onDetailRemove(holder.getAdapterPosition(), row.OrgPosition, food));
        holder.changeButton.setOnClickListener(v -> detailListener.onDetailChange(holder.getAdapterPosition(), row.OrgPosition, food));
        holder.tasteButton.setOnClickListener(v -> detailListener.onDetailTasteChoose(holder.getAdapterPosition(), row.OrgPosition, food));
        holder.stateButton.setOnClickListener(v -> detailListener.onDetailStateChanged(holder.getAdapterPosition(), row.OrgPosition, food));
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final View gridRow;
        final TextView[] cells;
        final TagCloudView tasteCloud;
        /**
         * Each holder has its own helper, and bindTastes resets it, so constraints never reach
         * across rows.
         */
        final TagSelectionHelper tagHelper = new TagSelectionHelper();
        final View suitRow;
        final TextView nameView;
        final TextView qtyView;
        final ImageView checkView;
        final Button addButton, removeButton, changeButton, tasteButton, stateButton;

        RowHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.row_title);
            gridRow = itemView.findViewById(R.id.row_grid);
            // Grid rows always have exactly three cells, which matches the three titles a grid row
            // is built from.
            cells = new TextView[]{itemView.findViewById(R.id.row_cell0), itemView.findViewById(R.id.row_cell1), itemView.findViewById(R.id.row_cell2)};
            tasteCloud = itemView.findViewById(R.id.row_tastes);
            suitRow = itemView.findViewById(R.id.row_suit);
            nameView = itemView.findViewById(R.id.row_suit_name);
            qtyView = itemView.findViewById(R.id.row_suit_qty);
            checkView = itemView.findViewById(R.id.row_suit_check);
            addButton = itemView.findViewById(R.id.row_suit_add);
            removeButton = itemView.findViewById(R.id.row_suit_remove);
            changeButton = itemView.findViewById(R.id.row_suit_change);
            tasteButton = itemView.findViewById(R.id.row_suit_taste);
            stateButton = itemView.findViewById(R.id.row_suit_state);
        }
    }
}

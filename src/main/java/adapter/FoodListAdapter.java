/*
 * Backs a sticky-header food menu list whose rows show each food and let the user change its order
 * quantity. The caller passes the food list and a category map through updateDataSource. getView
 * takes each row's ordered quantity from the application's order manager every time it binds, so a
 * row shows the order as it stood at its last redraw. Rows that share a CurrCateClientIndex share
 * one sticky header, and the header's text is resolved through the category map. The row buttons
 * only report a position to the listener, which changes the order and must then have the list
 * redrawn.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.trade.SpanTextBuilder;
import app.util2.NumberUtils;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Foods under sticky category headers, each row with its sold-out mark, the quantity already
 * ordered and - / + buttons. Positions reported to the listener index the list last given to
 * updateDataSource.
 */
public class FoodListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Each callback gets the row's position as it was when the row was bound, and that position
     * indexes the list from the last updateDataSource.
     */
    public interface OnFoodChangeListener {
        void onAdd(int position);

        void onChange(int position);

        void onRemove(int position);
    }

    private final Context context;
    private final FWYZLApplication application;
    private final OnFoodChangeListener listener;
    /**
     * Starts out as an empty list so that getCount returns 0 and nothing fails before the first
     * updateDataSource.
     */
    private List foods = new ArrayList();
    /**
     * Category objects keyed by category number; while this is null, every header falls back to
     * the food's own CurrCateName.
     */
    private Map cateMap;

    public FoodListAdapter(Context context, FWYZLApplication application, OnFoodChangeListener listener) {
        this.context = context;
        this.application = application;
        this.listener = listener;
    }

    /**
     * Keeps both references as given and does not notify, so the list changes on screen only after
     * the caller calls notifyDataSetChanged.
     */
    public void updateDataSource(List foods, Map cateMap) {
        this.foods = foods;
        this.cateMap = cateMap;
    }

    @Override
    public int getCount() {
        return foods.size();
    }

    @Override
    public Object getItem(int position) {
        return foods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled row is reused as it is; a new row is inflated only when the list has none to
        // offer.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_food_list, parent, false);
        }
        FoodInfo food = (FoodInfo) foods.get(position);
        ((TextView) view.findViewById(R.id.food_name)).setText(SpanTextBuilder.foodNameWithSpellAndNoForMenu(context, food));
        ((TextView) view.findViewById(R.id.food_price)).setText(SpanTextBuilder.foodPriceWithUnitSpanForMenu(context, food));
        view.findViewById(R.id.food_sold_out).setVisibility(food.IsSellout ? View.VISIBLE : View.GONE);
        // Read from the order manager on every bind rather than cached, so a redraw after onAdd or
        // onRemove shows the new quantity.
        double qty = application.getOrderManager().getFoodTotalSaleQty(food.FoodNo);
        TextView qtyView = view.findViewById(R.id.food_qty);
        qtyView.setText(NumberUtils.getShortString(qty));
        // INVISIBLE rather than GONE keeps the minus button's space, so the quantity and plus
        // button stay in place as the quantity crosses zero.
        view.findViewById(R.id.food_remove).setVisibility(qty > 0 ? View.VISIBLE : View.INVISIBLE);
        // Click listeners are set again on each bind because a recycled view may still carry
        // lambdas that captured another row's position.
        view.findViewById(R.id.food_add).setOnClickListener(v -> listener.onAdd(position));
        view.findViewById(R.id.food_remove).setOnClickListener(v -> listener.onRemove(position));
        qtyView.setOnClickListener(v -> listener.onChange(position));
        return view;
    }

    /** The header names the food's small category, else its big one, as the menu lists them. */
    @Override
    public View getHeaderView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_food_list_header, parent, false);
        }
        FoodInfo food = (FoodInfo) foods.get(position);
        // The small category wins whenever its key is present, even when its value is null, and in
        // that case the text falls back to CurrCateName. Example: when SCateNo is missing from the
        // map, BCateNo is looked up instead; when that also gives null, CurrCateName is shown.
        Object cate = cateMap == null ? null : cateMap.containsKey(food.SCateNo) ? cateMap.get(food.SCateNo) : cateMap.get(food.BCateNo);
        ((TextView) view).setText(cate != null ? ((CateWithFood) cate).Name : food.CurrCateName);
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // StickyListHeaders starts a new header each time this id changes between neighbouring
        // rows, so each category's foods must lie next to each other in the list.
        return ((FoodInfo) foods.get(position)).CurrCateClientIndex;
    }
}

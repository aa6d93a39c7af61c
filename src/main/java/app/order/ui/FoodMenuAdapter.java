/*
 * Feeds a list widget with one row per FoodInfo, each showing only a styled name built by
 * SpanTextBuilder. Rows are reused through the view's tag, which holds a MenuItemViewHolder, and
 * data arrives through updateDataSource, which neither copies the list nor notifies observers.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

import app.trade.SpanTextBuilder;

public class FoodMenuAdapter extends BaseAdapter {
	private final Context context;
	private List items;
	
	public FoodMenuAdapter(Context context) {
		this.context = context;
	}
	
	/**
	 * Stored in the row view's tag so findViewById runs once per inflated row rather than on every
	 * getView.
	 */
	static class MenuItemViewHolder {
		TextView nameView;
		LinearLayout rowLayout;
		
		public MenuItemViewHolder(View view) {
			rowLayout = (LinearLayout)view.findViewById(R.id.ll_row);
			nameView = (TextView)view.findViewById(R.id.tv_foodName);
		}
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects updateDataSource to have been called first; while items is still null this call
		// throws.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final FoodInfo food = (FoodInfo)items.get(position);
		MenuItemViewHolder holder = null;
		
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.food_order_menu_item, parent, false);
			holder = new MenuItemViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (MenuItemViewHolder)view.getTag();
		}
		
		holder.nameView.setText(SpanTextBuilder.detailNameSpanForMenu(context, food));
		
		return view;
	}

	public void updateDataSource(List<FoodInfo> foods) {
		// Null becomes an empty list so getCount and getView always see a non-null list.
		if (foods == null)
			foods = new ArrayList<>();
		
		items = foods;
	}
}

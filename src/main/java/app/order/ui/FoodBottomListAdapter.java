/*
 * Backs a RecyclerView of ordered foods in a bottom list, binding each FoodInfo to a row with
 * photo, name, price and quantity plus add and remove buttons. The caller supplies the list
 * through updateDataSource and must then refresh the view itself, since that method raises no
 * change notification. Each view holder keeps the food and position from its last bind, and its
 * click handlers pass those to the BottomListListener given at construction, so a tap reports
 * whatever row the holder last showed.
 */
package app.order.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.config.AppConfig;

import java.util.ArrayList;

import app.trade.SpanTextBuilder;
import app.util2.NumberUtils;
import app.util2.StringUtils;

public class FoodBottomListAdapter extends RecyclerView.Adapter<FoodBottomListAdapter.BottomViewHolder> {
	private final Context context;
	private final AppConfig config;
	/**
	 * Passed to getSmallFoodPictureUrl to choose which picture URL a food yields.
	 */
	private final boolean smallPicEnabled;
	private BottomListListener listener;
	/**
	 * Raw list of FoodInfo that stays null until updateDataSource is first called; getCount-style
	 * callers see that as zero rows.
	 */
	private ArrayList items;

	/**
	 * Callbacks for the three tappable controls of a row; each receives the food and adapter
	 * position recorded on the holder at bind time.
	 */
	public interface BottomListListener {
		void onItemAdd(FoodInfo food, int position);
		void onItemQtyChange(FoodInfo food, int position);
		void onItemRemove(FoodInfo food, int position);
	}

	public FoodBottomListAdapter(Context context, AppConfig config, boolean smallPicEnabled, BottomListListener listener) {
		this.context = context;
		this.config = config;
		this.smallPicEnabled = smallPicEnabled;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return items == null ? 0 : items.size();
	}
	
	@Override
	public long getItemId(int i) {
		// Ids are just positions, so an id follows its slot, not the food in it.
		return i;
	}

	/**
	 * A null argument becomes an empty list, so after any call items is non-null; the list is kept
	 * by reference, not copied.
	 */
	public void updateDataSource(ArrayList<FoodInfo> foods) {
		if (foods == null)
			foods = new ArrayList<>();
		items = foods;
	}

	@Override
	public void onBindViewHolder(BottomViewHolder holder, int position) {
		// The row index comes from the holder rather than the position argument, and it is also
		// stored on the holder for the click handlers.
		final int itemPosition = holder.getAbsoluteAdapterPosition();
		FoodInfo food = (FoodInfo)items.get(itemPosition);

		holder.position = itemPosition;
		holder.food = food;

		// A recycled holder may still carry INVISIBLE buttons from a coupon or gift food, so every
		// view is reset to visible before the per-food rules hide any.
		holder.nameView.setVisibility(View.VISIBLE);
		holder.priceView.setVisibility(View.VISIBLE);
		holder.photoView.setVisibility(View.VISIBLE);
		holder.qtyView.setVisibility(View.VISIBLE);
		holder.addButton.setVisibility(View.VISIBLE);
		holder.removeButton.setVisibility(View.VISIBLE);

		// Coupon foods hide only the add button; gift foods hide both buttons and lose the
		// quantity border, while other foods get the border set again because a recycled view may
		// have had it removed.
		if (food.IsCouponFood)
			holder.addButton.setVisibility(View.INVISIBLE);
		if (food.IsGiftFoodInfo) {
			holder.addButton.setVisibility(View.INVISIBLE);
			holder.removeButton.setVisibility(View.INVISIBLE);
			holder.qtyView.setBackgroundResource(0);
		} else {
			holder.qtyView.setBackgroundResource(R.drawable.corner_surround_rectangle_border);
		}
		
		holder.nameView.setText(SpanTextBuilder.foodNameWithSizeForBottomList(context, food));
		holder.priceView.setText(SpanTextBuilder.foodPriceForBottomList(context, food));
		
		if (config.shouldDownFoodPic()) {
			if (StringUtils.isNullOrTrimEmpty(food.getSmallFoodPictureUrl(smallPicEnabled)))
				holder.photoView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.img_default_food));
			else
				SpanTextBuilder.loadGifImage(food.getSmallFoodPictureUrl(smallPicEnabled), holder.photoView);
		} else {
			holder.photoView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.img_default_food));
		}
		
		holder.qtyView.setText(NumberUtils.formatNum(food.SaleQty, 2, true));
	}

	@Override
	public BottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.food_order_bottom_list, parent, false);
		return new BottomViewHolder(view, listener);
	}

	/**
	 * Holds the row's child views plus the food and position from the most recent bind, which its
	 * click listeners read when tapped.
	 */
	static class BottomViewHolder extends RecyclerView.ViewHolder {
		private SimpleDraweeView photoView;
		private TextView nameView;
		private TextView priceView;
		private TextView qtyView;
		private Button addButton;
		private Button removeButton;
		private FoodInfo food;
		private int position;

		public BottomViewHolder(View view, FoodBottomListAdapter.BottomListListener listener) {
			super(view);

			photoView = (SimpleDraweeView)view.findViewById(R.id.sdv_photo);
			nameView = (TextView)view.findViewById(R.id.tv_foodName);
			priceView = (TextView)view.findViewById(R.id.tv_price);
			qtyView = (TextView)view.findViewById(R.id.tv_qty);
			addButton = (Button)view.findViewById(R.id.btn_add);
			removeButton = (Button)view.findViewById(R.id.btn_remove);

			// Listeners are attached once per holder, not per bind; they read food and position
			// through the holder, so each rebind's values are what they report.
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onItemAdd(BottomViewHolder.this.food, BottomViewHolder.this.position);
				}
			});

			qtyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemQtyChange(BottomViewHolder.this.food, BottomViewHolder.this.position);
				}
			});

			removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onItemRemove(BottomViewHolder.this.food, BottomViewHolder.this.position);
				}
			});
		}
	}
}

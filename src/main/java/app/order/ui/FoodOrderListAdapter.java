/*
 * Renders an order as one flat list mixing three row kinds chosen per FoodInfo: category headers,
 * set-meal detail lines and ordinary foods. getView picks the type, reuses a row only when its tag
 * holder has exactly the matching class, otherwise inflates that type's layout, then stores the
 * position on the holder and binds it. Food and set-detail rows share TagViewHolder, which lays
 * the selected tastes out as tags in a TagCloudView and routes tag taps through a
 * TagSelectionHelper. User actions leave through one FoodOrderListener: print-state taps, edit,
 * delete and taste changes.
 */
package app.order.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusTagTextView;

import java.util.ArrayList;
import java.util.List;

import app.trade.SpanTextBuilder;
import app.util2.StringUtils;
import tagselection.TagSelectionAdapter;
import tagselection.TagSelectionHelper;
import me.next.tagview.TagCloudView;

public class FoodOrderListAdapter extends BaseAdapter {
	private final Context context;
	private final FoodOrderListener listener;
	/**
	 * Raw list of FoodInfo, set by updateDataSource with no null check; getCount treats null as
	 * empty, but getItem, getItemViewType and getView need it set.
	 */
	private ArrayList items;
	
	/**
	 * Positions passed here are those stored on the holder at its last bind.
	 */
	public interface FoodOrderListener {
		void onCatPrintStateChanged(int position);
		void onEdit(int position);
		void onDelete(int position);
		void onTasteQtyChanged(CusTagTextView tagView, TasteInfo tasteInfo, List<CusTagTextView> candidateViews, List<TasteInfo> candidateTastes);
		void onTasteChooseChanged();
	}
	
	public FoodOrderListAdapter(Context context, FoodOrderListener listener) {
		this.context = context;
		this.listener = listener;
	}
	
	static class CategoryViewHolder {
		TextView catNameView;
		TextView printStateView;
		/**
		 * Refreshed on every bind so the print-state click reports the current row.
		 */
		int position;

		public CategoryViewHolder(View view, final FoodOrderListener listener) {
			catNameView = (TextView)view.findViewById(R.id.tv_foodName);
			printStateView = (TextView)view.findViewById(R.id.tv_printState);
			printStateView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onCatPrintStateChanged(CategoryViewHolder.this.position);
				}
			});
		}
	}
	
	/**
	 * Base for rows that show tastes; subclasses must assign tagCloud and tagHelper in their
	 * constructors before setupTagView is called.
	 */
	static abstract class TagViewHolder {
		TagCloudView tagCloud;
		int position;
		
		protected TagSelectionHelper tagHelper;
		
		/**
		 * Rebuilds the taste tags from scratch: the helper's constraints and the cloud's children
		 * are cleared first, so a recycled row keeps no tags from its previous food. Only tastes
		 * with IsSelected get a tag, and a null or empty list leaves the cloud empty.
		 */
		public void setupTagView(final Context context, final FoodOrderListener listener, ArrayList<TasteInfo> tastes) {
			tagHelper.clearAll();
			tagCloud.removeAllViews();

			if (tastes == null || tastes.isEmpty())
				return;

			List<String> tagTextList = new ArrayList<>();
			for (int i = 0; i < tastes.size(); i++) {
				if (tastes.get(i).IsSelected)
				tagTextList.add(tastes.get(i).nameWithPriceAndQty(context.getString(R.string.priceUnit)));
			}
			tagCloud.setTags(tagTextList);

			// index walks the cloud's children in the order setTags created them, so the nth
			// selected taste pairs with the nth tag view; for tastes A (selected), B (not) and C
			// (selected), A maps to child 0 and C to child 1.
			int index = 0;
			for (final TasteInfo taste : tastes) {
				if (!taste.IsSelected)
					continue;

				CusTagTextView tagView = (CusTagTextView)tagCloud.getChildAt(index);
				// Tag views flagged by isAddMoreTag get no taste state and no constraint.
				if (tagView.isAddMoreTag())
					continue;

				tagView.setChoose(taste.IsSelected);
				tagView.setRequired(taste.IsRequired);
				tagView.setManual(taste.IsManual);

				// Registers the pairing of view and taste with the helper, which hands both back
				// in the selection callback.
				tagHelper.addConstraintBetween(tagView, taste);

				// The handler looks up the tapped tag view by its position in the cloud and passes
				// it to the helper, which answers with the matching taste and the other candidate
				// tags and tastes.
				tagCloud.setOnTagClickListener(new TagCloudView.OnTagClickListener() {
					@Override
					public void onTagClick(int position) {
						final CusTagTextView tagView = (CusTagTextView)tagCloud.getChildAt(position);

						tagHelper.notifyChanged(0, tagView, new TagSelectionAdapter.SelectionCallback<CusTagTextView, TasteInfo>() {
							@Override
							public void callback(TagSelectionAdapter adapter, CusTagTextView selectedTagView, TasteInfo selectedTaste, int selectedPosition, List<CusTagTextView> candidateViews, List<TasteInfo> candidateTastes, CusTagTextView constraintTagView, TasteInfo constraintTaste) {
								// Tastes with QuantityEnable are not toggled here; the listener
								// receives the views and tastes to handle quantity itself, and
								// onTasteChooseChanged is not called for them.
								if (selectedTaste.QuantityEnable) {
									if (listener != null)
										listener.onTasteQtyChanged(selectedTagView, selectedTaste, candidateViews, candidateTastes);
									return;
								}

								//切换口味选中状态
								selectedTagView.setChoose(!selectedTagView.isChoose());
								selectedTaste.setTasteChoosedAndQty(!selectedTaste.IsSelected);

								//单选口味，清除其他口味的选中状态
								if (selectedTaste.IsSelected && !selectedTaste.MultiCheck) {
									for (CusTagTextView candidateView : candidateViews)
										candidateView.setChoose(false);
									for (TasteInfo candidateTaste : candidateTastes)
										candidateTaste.setTasteChoosedAndQty(false);
								}

								if (listener != null) {
									listener.onTasteChooseChanged();
								}
							}
						});
					}
				});

				index++;
			}
		}
		
	}
	
	/**
	 * Set-meal detail row showing a name and tastes only, with no delete or edit controls.
	 */
	static class SuitDetailViewHolder extends TagViewHolder {
		View container;
		TextView nameView;
		TextView infoView;

		public SuitDetailViewHolder(View view, FoodOrderListener listener) {
			container = view.findViewById(R.id.container);
			nameView = (TextView)view.findViewById(R.id.tv_foodName);
			infoView = (TextView)view.findViewById(R.id.tv_info);
			tagCloud = (TagCloudView)view.findViewById(R.id.tcv_tastes);
			tagHelper = new TagSelectionHelper();
		}
	}
	
	static class FoodViewHolder extends TagViewHolder {
		ImageView deleteIcon;
		ImageView editIcon;
		View rowDivider;
		TextView nameText;
		TextView infoText;
		
		/**
		 * Delete goes to onDelete, while both the edit icon and the info text go to onEdit, each
		 * with the holder's current position.
		 */
		public FoodViewHolder(View view, final FoodOrderListener listener) {
			deleteIcon = (ImageView)view.findViewById(R.id.iv_delete);
			editIcon = (ImageView)view.findViewById(R.id.iv_edit);
			rowDivider = view.findViewById(R.id.view_rowDivider);

			nameText = (TextView)view.findViewById(R.id.tv_foodName);
			infoText = (TextView)view.findViewById(R.id.tv_info);

			tagCloud = (TagCloudView)view.findViewById(R.id.tcv_tastes);

			tagHelper = new TagSelectionHelper();
			
			deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onDelete(position);
				}
			});
			
			editIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onEdit(position);
				}
			});
			
			infoText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onEdit(position);
				}
			});
		}
	}
	
	/**
	 * The print-state checks run in the order BuChu, DengJiao, JiQi, and the first that holds
	 * decides the label text and its background drawable.
	 */
	private void bindCategory(CategoryViewHolder catHolder, FoodInfo food) {
		if (catHolder == null)
			return;
		
		catHolder.catNameView.setText(food.getFoodCatInfo().CatName);
		
		if (food.isPrintStateBuChu()) {
			catHolder.printStateView.setText(context.getString(R.string.printStateBuChu));
			catHolder.printStateView.setBackground(context.getResources().getDrawable(R.drawable.corner_surround_rectangle_warning));
		} else if (food.isPrintStateDengJiao()) {
			catHolder.printStateView.setText(context.getString(R.string.printStateDengJiao));
			catHolder.printStateView.setBackground(context.getResources().getDrawable(R.drawable.corner_surround_rectangle_success));
		} else if (food.isPrintStateJiQi()) {
			catHolder.printStateView.setText(context.getString(R.string.printStateJiQi));
			catHolder.printStateView.setBackground(context.getResources().getDrawable(R.drawable.corner_surround_rectangle_primary));
		}
	}
	
	private void bindSuitDetail(SuitDetailViewHolder suitHolder, FoodInfo suitDetail) {
		if (suitHolder == null)
			return;
		
		suitHolder.nameView.setText(SpanTextBuilder.foodNameSpanForOrderDetail(context, suitDetail));
		// Info text is cleared explicitly so a reused holder shows no text from an earlier row.
		suitHolder.infoView.setText(StringUtils.emptyString());
		suitHolder.setupTagView(context, listener, suitDetail.TasteList);
	}
	
	private void bindFood(FoodViewHolder foodHolder, FoodInfo food) {
		if (foodHolder == null)
			return;

		foodHolder.nameText.setText(SpanTextBuilder.foodNameWithSizeForOrder(context, food));
		foodHolder.infoText.setText(SpanTextBuilder.foodInfoSpanForOrder(context, food));
		foodHolder.setupTagView(context, listener, food.TasteList);
	}
	
	@Override
	public int getCount() {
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
	
	/**
	 * Type codes are 0 for a category header, 2 for a set detail and 1 for anything else;
	 * IsCatPlaceHolder wins when both flags are set.
	 */
	@Override
	public int getItemViewType(int position) {
		FoodInfo food = (FoodInfo)items.get(position);
		
		if (food.IsCatPlaceHolder)
			return 0;
		else if (food.IsSuitDetail)
			return 2;
	
		return 1;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		int type = getItemViewType(i);
		FoodInfo food = (FoodInfo)items.get(i);

		CategoryViewHolder catHolder = null;
		FoodViewHolder foodHolder = null;
		SuitDetailViewHolder suitHolder = null;
		
		if (type == 0) {
			// Reuse requires the tag's class to be exactly this type's holder class; a null view,
			// a null tag or another holder class leads to a fresh inflation.
			if (view != null && view.getTag() != null && view.getTag().getClass() == CategoryViewHolder.class) {
				catHolder = (CategoryViewHolder)view.getTag();
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.food_order_category, viewGroup, false);
				catHolder = new CategoryViewHolder(view, listener);
				view.setTag(catHolder);
			}
		} else if (type == 1) {
			if (view != null && view.getTag() != null && view.getTag().getClass() == FoodViewHolder.class) {
				foodHolder = (FoodViewHolder)view.getTag();
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.food_item_main, viewGroup, false);
				foodHolder = new FoodViewHolder(view, listener);
				view.setTag(foodHolder);
			}			
		} else if (type == 2) {
			if (view != null && view.getTag() != null && view.getTag().getClass() == SuitDetailViewHolder.class) {
				suitHolder = (SuitDetailViewHolder)view.getTag();
			} else {
				view = LayoutInflater.from(context).inflate(R.layout.food_item_suit_detail, viewGroup, false);
				suitHolder = new SuitDetailViewHolder(view, listener);
				view.setTag(suitHolder);
			}
		}
		
		// The position is stored before binding so the holder's click handlers report this row.
		if (type == 0) {
			catHolder.position = i;
			bindCategory(catHolder, food);
		} else if (type == 1) {
			foodHolder.position = i;
			bindFood(foodHolder, food);
		} else if (type == 2) {
			suitHolder.position = i;
			bindSuitDetail(suitHolder, food);
		}
		
		return view;
	}
	
	/**
	 * Stores the list as given, null included, and raises no change notification.
	 */
	public void updateDataSource(ArrayList<FoodInfo> foods) {
		items = foods;
	}
}

/*
 * Runs a two-pane ordering screen: categories on the left, the foods of the selected category on
 * the right, both filled from one category/food list fetched through HttpApiManager when the
 * activity is created. Both adapters read the shared fields listFood and selectedCateIndex, so any
 * change to either is followed by notifyDataSetChanged on both lists. Adding and removing food
 * goes through the application's order manager. Some adds happen directly; others first stage a
 * food with prepareOrderFood and open a detail or quantity screen for result, and onActivityResult
 * commits or discards it. updateOrderUI then redraws the total, the per-category amounts and the
 * per-food counts.
 */
package com.telvebex.fwyzl.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.FWYZLUpdater;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.CateAndFoodInfoHandler;
import com.telvebex.fwyzl.ui.common.UIHelper;
import com.telvebex.fwyzl.activity.MenuDetailActivity;
import com.telvebex.fwyzl.activity.OrderListActivity;
import com.telvebex.fwyzl.activity.share.PopEditSaleQtyActivity;
import com.telvebex.fwyzl.activity.share.HomeBaseActivity;

import java.util.ArrayList;

public class MenuKuaiCanActivity extends HomeBaseActivity {

	/**
	 * Request codes that onActivityResult matches to tell which started screen or confirmation
	 * returned. The clear-list confirmation is started with RQ_ClearOrderList, and its OK answer
	 * clears the order in onActivityResult.
	 */
	private static final int RQ_ChangeSaleQtyActivity = 10;
	private static final int RQ_MenuDetailActivity = 11;
	private static final int RQ_ClearOrderList = 12;
	private static final int RQ_ClearOrderListAndFinish = 13;

	private TextView tvTitle;

	private RecyclerView leftListView;
	private LeftListAdapter leftListAdapter;

	/**
	 * Categories, each with its own FoodList. It starts empty, so both adapters report zero rows
	 * until the load succeeds, and it is then replaced as a whole by the loaded list.
	 */
	private ArrayList<CateWithFood> listFood;
	/**
	 * Index into listFood of the category shown on the right. It defaults to 0 and is not reset
	 * when data reloads, which is why RightListAdapter.getItemCount checks it against the list
	 * size.
	 */
	private int selectedCateIndex = 0;

	private RecyclerView rightListView;
	private RightListAdapter rightListAdapter;

	private TextView tvOrderNumber;
	private ImageView imgOrderNumber;

	/**
	 * Back never closes the screen directly because false is always returned. With the share menu
	 * open it calls refreshAfterResult; otherwise it hands off to application.exitAppDelay.
	 */
	@Override
	protected boolean isBackAllowed() {
		if (shareHelper.menuOpen) {
			refreshAfterResult();
		} else {
			application.exitAppDelay();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_kuaican);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listFood = new ArrayList<CateWithFood>();
		Toolbar toolbar = setupToolbar(null);
		toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareSecondary();
			}
		});

		findViewById(R.id.tvClearOrderList).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showConfirm(R.string.clear_order_list_confirm, RQ_ClearOrderList);
			}
		});

		// The adapters must exist before loadData and before onStart, because the load callback
		// and updateOrderUI both call notifyDataSetChanged on them.
		setupLeftListAdapter();
		setupRightListAdapter();
		loadData();
		startActionWith(null);
		sharePrimaryInfo();

		FWYZLUpdater.checkNewVersion(this);
		shareText(getAppConfig().DogNo);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-read on every resume so the title follows the current table, which may change while
		// another screen is in front.
		tvTitle.setText(application.getTableManager().getCurrTableNoAndName());
	}

	/**
	 * Requests categories with their foods for the configured DogNo. On success it swaps in the
	 * new list and refreshes both panes. On failure it shows the returned message, with
	 * R.string.loading_failed given to notNullString as the fallback text.
	 */
	private void loadData() {
		final HttpApiManager apiManager = new HttpApiManager();
		apiManager.getCateAndFoodInfo(this,
				application.getConfig().DogNo, new CateAndFoodInfoHandler() {
					@Override
					public void onSuccess(ArrayList<CateWithFood> data) {
						listFood = data;
						leftListAdapter.notifyDataSetChanged();
						rightListAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(String message) {
						showShortToast(StringUtil.notNullString(message, getString(R.string.loading_failed)));
					}
				});
	}

	/**
	 * Both adapters are notified: the left one to move the highlight, the right one to rebind rows
	 * for the new category. The right list then scrolls back to its first row so the new category
	 * starts at the top.
	 */
	private void selectedCate(int position) {
		selectedCateIndex = position;
		leftListAdapter.notifyDataSetChanged();
		rightListAdapter.notifyDataSetChanged();
		rightListView.smoothScrollToPosition(0);
	}

	private void selectedFood(int position) {
		FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList
				.get(position);
	}

	private void setupLeftListAdapter() {
		leftListView = (RecyclerView) findViewById(R.id.leftListView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		leftListView.setLayoutManager(linearLayoutManager);
		leftListAdapter = new LeftListAdapter();
		leftListView.setAdapter(leftListAdapter);
	}

	private void setupRightListAdapter() {
		rightListView = (RecyclerView) findViewById(R.id.rightListView);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		rightListView.setLayoutManager(linearLayoutManager);
		rightListAdapter = new RightListAdapter();
		rightListView.setAdapter(rightListAdapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		updateOrderUI();
	}

	/**
	 * The order views are looked up and their listeners attached only on the first call, while
	 * tvOrderNumber is still null. Later calls only refresh the text and both lists. Both lists
	 * are refreshed because the left rows show per-category amounts and the right rows show
	 * per-food counts.
	 */
	private void updateOrderUI() {
		if (tvOrderNumber == null) {
			tvOrderNumber = (TextView) findViewById(R.id.tvOrderNumber);
			imgOrderNumber = (ImageView) findViewById(R.id.imgOrderNumber);
			tvOrderNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToOrderList();
				}
			});
			imgOrderNumber.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goToOrderList();
				}
			});
		}
		tvOrderNumber.setText(getString(R.string.str_yidian) + " : "
				+ application.getOrderManager().getOrderListTotalQtyDesc());
		leftListAdapter.notifyDataSetChanged();
		rightListAdapter.notifyDataSetChanged();
	}

	private void goToOrderList() {
		OrderListActivity.actionStartForResult(this, 0);
	}

	/**
	 * Reached by tapping a row's count. The food is staged with prepareOrderFood first, because
	 * both follow-up screens work on that staged food. Suits and foods with taste info, shi-jia or
	 * temp status go to MenuDetailActivity; plain foods open PopEditSaleQtyActivity. The quantity
	 * result is applied in onActivityResult.
	 */
	private void addFood(int pos) {
		FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList.get(pos);
		application.getOrderManager().prepareOrderFood(foodInfo);
		if (foodInfo.IsSuit) {
			MenuDetailActivity
					.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
		} else if (foodInfo.HasTasteInfo) {
			MenuDetailActivity
					.actionStartForResult(this, 0, 1 , RQ_MenuDetailActivity);
		} else if (foodInfo.isShiJia()) {
			MenuDetailActivity
					.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
		} else if (foodInfo.isTempFood()) {
			MenuDetailActivity
					.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
		} else {
			PopEditSaleQtyActivity.actionStartForResult(this,
					foodInfo.FoodName, 0, 1 , RQ_ChangeSaleQtyActivity);
		}
	}

	/**
	 * Reached by the add button. It branches the same way as addFood for foods needing details,
	 * but a plain food is committed at once with quantity 1 and no dialog.
	 */
	private void addOneFood(int pos) {
		FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList.get(pos);
		application.getOrderManager().prepareOrderFood(foodInfo);
		if (foodInfo.IsSuit) {
			MenuDetailActivity
					.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
		} else if (foodInfo.HasTasteInfo) {
			MenuDetailActivity
					.actionStartForResult(this, 0, 1 , RQ_MenuDetailActivity);
		} else if (foodInfo.isShiJia()) {
			MenuDetailActivity
					.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
		} else if (foodInfo.isTempFood()) {
			MenuDetailActivity
					.actionStartForResult(this, 0, 1, RQ_MenuDetailActivity);
		} else {
			// SaleQty must be set on the staged food before addPreOrderFood commits it into the
			// order list.
			application.getOrderManager().getPreOrderFood().SaleQty = 1;
			application.getOrderManager().addPreOrderFood();
			updateOrderUI();
		}
	}

	/**
	 * Asks the order manager to remove by the row's FoodNo, then refreshes the total and the
	 * counts.
	 */
	private void removeFood(int pos) {
		FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList.get(pos);
		application.getOrderManager().simpleRemoveOneByFoodNo(
				foodInfo.FoodNo);
		updateOrderUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RQ_ChangeSaleQtyActivity) {
			if (resultCode == RESULT_OK) {
				float oldNumber = (float) PopEditSaleQtyActivity.getOldNumber(data);
				float newNumber = (float) PopEditSaleQtyActivity.getNewNumber(data);
				// A result with both numbers 0 changes nothing and is skipped. A negative new
				// number returns without touching the order. Otherwise the staged food takes the
				// new quantity: for example, old 0 and new 2 gives SaleQty 2, which is then
				// committed and the counts redrawn.
				if (oldNumber != 0 || newNumber != 0) {
					if (newNumber < 0) {
						return;
					} else {
						application.getOrderManager().getPreOrderFood()
								.SaleQty = newNumber;
						application.getOrderManager().addPreOrderFood();
					}
					updateOrderUI();
				}
			}
		} else if (requestCode == RQ_MenuDetailActivity) {
			// The detail screen's OK result only triggers a redraw here; no order change is made
			// in this branch.
			if (resultCode == RESULT_OK) {
				updateOrderUI();
			}
		} else if (requestCode == RQ_ClearOrderList) {
			if (resultCode == RESULT_OK) {
				application.getOrderManager().clearOrderList();
				updateOrderUI();
			}
		} else if (requestCode == RQ_ClearOrderListAndFinish) {
			// Same clearing as RQ_ClearOrderList, but the activity finishes instead of redrawing.
			if (resultCode == RESULT_OK) {
				application.getOrderManager().clearOrderList();
				finish();
			}
		}
	}

	/**
	 * One row per category; the row at selectedCateIndex gets the gridtable_hl background and
	 * every other row gets white.
	 */
	private class LeftListAdapter extends
			RecyclerView.Adapter<LeftListAdapter.CateHolder> {
		@Override
		public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(MenuKuaiCanActivity.this).inflate(
					R.layout.menu_cate_cell, parent, false);
			com.telvebex.fwyzl.ui.MenuKuaiCanActivity.LeftListAdapter.CateHolder holder = new CateHolder(
					view);
			return holder;
		}

		@Override
		public void onBindViewHolder(CateHolder holder, int position) {
			CateWithFood cateWithFood = listFood.get(position);
			// The bound position is stored on the holder because its click listener is created
			// once in the constructor and must use whatever row it currently shows.
			holder.position = position;
			if (position == selectedCateIndex) {
				holder.menuCateCell.setBackgroundColor(getResources().getColor(
						R.color.gridtable_hl));
			} else {
				holder.menuCateCell.setBackgroundColor(getResources().getColor(
						R.color.white));
			}

			// A null or empty FoodList shows a count of 0. A category with 5 foods shows " (5)"
			// after its name and "(5)" in the count view.
			if (cateWithFood.FoodList == null
					|| cateWithFood.FoodList.size() == 0) {
				UIHelper.setCateName(MenuKuaiCanActivity.this, holder.tvTitle,
						cateWithFood.getName(), " (0)", 14);
				holder.tvCatFoodCount.setText("(" + 0 + ")");
			} else {
				UIHelper.setCateName(MenuKuaiCanActivity.this, holder.tvTitle,
						cateWithFood.getName(), " ("
								+ cateWithFood.FoodList.size() + ")", 14);
				holder.tvCatFoodCount.setText("("
						+ cateWithFood.FoodList.size() + ")");
			}
			String cateOrderAmount = application.getOrderManager()
					.getCateAmountDesc(cateWithFood.getNo(),
							cateWithFood.isBigCate);
			// A category amount of "0" is shown as empty text, so only categories that have
			// ordered food show an amount.
			if (cateOrderAmount.equals("0")) {
				holder.tvCateOrderAmount.setText(StringUtil.emptyString());
			} else {
				holder.tvCateOrderAmount.setText(cateOrderAmount);
			}
		}

		@Override
		public int getItemCount() {
			return listFood.size();
		}

		class CateHolder extends RecyclerView.ViewHolder {
			int position;
			RelativeLayout menuCateCell;
			TextView tvTitle;
			TextView tvCatFoodCount;
			TextView tvCateOrderAmount;

			public CateHolder(View itemView) {
				super(itemView);
				menuCateCell = (RelativeLayout) itemView
						.findViewById(R.id.menuCateCell);
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvCatFoodCount = (TextView) itemView
						.findViewById(R.id.tvCatFoodCount);
				tvCateOrderAmount = (TextView) itemView
						.findViewById(R.id.tvCateOrderAmount);
				menuCateCell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedCate(position);
					}
				});
			}
		}
	}

	private class RightListAdapter extends
			RecyclerView.Adapter<RightListAdapter.CellHolder> {
		@Override
		public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(MenuKuaiCanActivity.this).inflate(
					R.layout.menu_food_cell, parent, false);
			CellHolder holder = new CellHolder(view);
			return holder;
		}

		/**
		 * Rows come from the FoodList of the selected category, so this relies on getItemCount
		 * having returned 0 whenever that list is missing.
		 */
		@Override
		public void onBindViewHolder(CellHolder holder, int position) {
			FoodInfo foodInfo = listFood.get(selectedCateIndex).FoodList
					.get(position);
			holder.position = position;

			holder.tvName.setText(foodInfo.FoodName);
			// Shi-jia and temp foods show a label instead of a price. In every case "/" and the
			// UnitName are appended afterwards, so a row reads as the price or label, then "/",
			// then the unit.
			if (foodInfo.isShiJia()) {
				holder.tvPrice.setText(getString(R.string.shi_jia));
			} else if (foodInfo.isTempFood()) {
				holder.tvPrice.setText(getString(R.string.temp_food));
			} else {
				UIHelper.setFoodPrice(MenuKuaiCanActivity.this, holder.tvPrice,
						foodInfo.getDisplaySalePrice(), 12, 16);
			}
			UIHelper.appendFoodUnit(MenuKuaiCanActivity.this, holder.tvPrice,
					"/", 12);
			UIHelper.appendFoodUnit(MenuKuaiCanActivity.this, holder.tvPrice,
					foodInfo.UnitName, 12);
			if (application.getConfig().shouldDownFoodPic()) {
				if (StringUtil.isEmptyString(foodInfo
						.getSmallFoodPictureUrl(false))) {
					holder.imgFood
							.setImageURI(Uri
									.parse("res://"
											+ MenuKuaiCanActivity.this
													.getPackageName()
											+ "/"
											+ R.drawable.placeholder_disk_210));
				} else {
					holder.imgFood.setImageURI(Uri.parse(foodInfo
							.getSmallFoodPictureUrl(false)));
				}
			} else {
				holder.imgFood.setImageURI(Uri.parse("res://"+
						MenuKuaiCanActivity.this.getPackageName() + "/"
						+ R.drawable.placeholder_disk_210));
			}
			holder.tvCount
					.setText(application.getOrderManager().getFoodAmountDesc(
							foodInfo.FoodNo));
			// The button style is chosen from the count text just set: an exact "0" gets the plain
			// background and border colour, and any other text gets the second background and dark
			// red.
			if(holder.tvCount.getText().toString().equals("0"))
			{
				holder.btnAdd.setBackground(getResources().getDrawable(
				
				R.drawable.bg_button_add_remove));
				holder.btnRemove.setBackground(getResources().getDrawable(
						R.drawable.bg_button_add_remove));
				holder.btnAdd.setTextColor(getResources().getColor(
						
						R.color.gridtable_border_nor));
				holder.btnRemove.setTextColor(getResources().getColor(
						R.color.gridtable_border_nor));
			}else
			{
				holder.btnAdd.setBackground(getResources().getDrawable(
					
					R.drawable.bg_button_add_remove2));
				holder.btnRemove.setBackground(getResources().getDrawable(
						R.drawable.bg_button_add_remove2));
				holder.btnAdd.setTextColor(getResources().getColor(
						
						R.color.red_dark));
				holder.btnRemove.setTextColor(getResources().getColor(
						R.color.red_dark));
			}
		}

		@Override
		public int getItemCount() {
			// Returns 0 when the selected index is beyond the list or its FoodList is null, which
			// covers the empty list before loading and a shorter list after it.
			return listFood.size() > selectedCateIndex
					&& listFood.get(selectedCateIndex).FoodList != null ? listFood.get(
					selectedCateIndex).FoodList.size() : 0;
		}

		/**
		 * Each row's controls map to separate actions: the add button adds one at once, tapping
		 * the count opens the quantity or detail flow, and the remove button removes by FoodNo.
		 * The position field is updated on every bind so these listeners act on the current row.
		 */
		class CellHolder extends RecyclerView.ViewHolder {
			int position;
			RelativeLayout menuFoodCell;
			SimpleDraweeView imgFood;
			TextView tvName;
			TextView tvPrice;
			TextView tvCount;
			Button btnAdd;
			Button btnRemove;

			public CellHolder(View itemView) {
				super(itemView);
				menuFoodCell = (RelativeLayout) itemView
						.findViewById(R.id.menuFoodCell);
				imgFood = (SimpleDraweeView) itemView.findViewById(R.id.imgFood);
				tvName = (TextView) itemView.findViewById(R.id.tvName);
				tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
				tvCount = (TextView) itemView.findViewById(R.id.tvCount);
				btnAdd = (Button) itemView.findViewById(R.id.btnAdd);
				btnRemove = (Button) itemView.findViewById(R.id.btnRemove);

				imgFood.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectedFood(position);
					}
				});
				btnAdd.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addOneFood(position);
					}
				});
				tvCount.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addFood(position);
					}
				});
				btnRemove.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						removeFood(position);
					}
				});
			}
		}

	}

}

/*
 * Lets the user pick a restaurant table and returns the table's name and number to the calling
 * activity. A pull-to-refresh frame drives loading: it auto-refreshes shortly after creation,
 * fetches rooms, then fetches tables, and filters the tables by the launch type (all, open or
 * empty). Rooms appear in a paged two-row horizontal strip, and tables in a grid below it. Tapping
 * a room narrows the grid to that room's tables, and tapping a table finishes the activity with
 * the result. The isLoading flag blocks both kinds of tap while a fetch chain is running.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.ServerResult;
import com.telvebex.core.domain.RoomInfo;
import com.telvebex.core.domain.TableInfo;
import com.telvebex.core.ui.RecyclerView.PagedRecyclerView;
import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

import cz.msebera.android.httpclient.Header;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class TableChooseActivity extends BaseActivity {

	/* 全部 */
	public static final int TYPE_ALL_TABLE = 0;

	/* 开始的桌台 */
	public static final int TYPE_OPEN_TABLE = 1;

	/* 空桌台 */
	public static final int TYPE_EMPTY_TABLE = 2;

	/**
	 * Filter chosen at launch; one of the TYPE_ constants, and it stays fixed for the activity's
	 * lifetime.
	 */
	private int type;
	/**
	 * When true, the picked table also becomes the table manager's current table.
	 */
	private boolean updateCurrentTableInfo;

	/**
	 * Maps an adapter position in the room strip to an index in listRoomInfo, so the horizontal
	 * grid shows rooms in page order.
	 */
	private int[] positionTable;

	private PtrClassicFrameLayout mPtrFrame;
	private PagedRecyclerView rvRoom;
	private GridView gridTable;

	private RoomAdapter rvRoomAdapter;
	private TableGridAdapter tableGridAdapter;

	private List<RoomInfo> listRoomInfo;
	private List<TableInfo> listTableInfo;
	/**
	 * Tables shown in the grid. It may be the same list object as listTableInfo when the "全部" room
	 * is selected.
	 */
	private List<TableInfo> listCurrRoomTableInfo;

	/**
	 * Room number of the highlighted room; "全部" means no room filter. It survives refreshes, so a
	 * reload keeps the user's room choice.
	 */
	private String selRoomNo;

	/**
	 * Set when a room fetch starts and cleared when the chain ends, on success or failure; the
	 * click handlers ignore taps while it is set.
	 */
	private boolean isLoading;

	/**
	 * The context must be an Activity, because the cast below fails otherwise; the result arrives
	 * in its onActivityResult.
	 */
	public static void actionStartForResult(Context context, int type, int requestCode, boolean updateCurrentTableInfo) {
		Intent intent = new Intent(context, TableChooseActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("updateCurrentTableInfo", updateCurrentTableInfo);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private void initIntent() {
		Intent intent = getIntent();
		// A missing extra defaults to 0, which is TYPE_ALL_TABLE.
		type = intent.getIntExtra("type", 0);
		updateCurrentTableInfo = intent.getBooleanExtra("updateCurrentTableInfo", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		listRoomInfo = new ArrayList<>();
		listTableInfo = new ArrayList<>();
		listCurrRoomTableInfo = new ArrayList<>();
		selRoomNo = "全部";

		setContentView(R.layout.activity_table_choose);
		initNavBackToolbar(null);
		initIntent();

		rvRoom = (PagedRecyclerView) findViewById(R.id.rvRoom);
		gridTable = (GridView) findViewById(R.id.gridTable);

		// Two rows that scroll horizontally; with each cell a quarter of the width, one screen
		// holds a page of 8 rooms.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
		rvRoom.setLayoutManager(layoutManager);

		rvRoomAdapter = new RoomAdapter();
		rvRoom.setAdapter(rvRoomAdapter);

		tableGridAdapter = new TableGridAdapter();
		gridTable.setAdapter(tableGridAdapter);

		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.container);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateRoomInfo();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the table grid is scrolled to its top, not when
				// the room strip is.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridTable, header);
			}
		});
		// The short delay starts the first load after the layout is in place; autoRefresh calls
		// onRefreshBegin, which starts updateRoomInfo.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}

	/**
	 * Puts tableName and tableNo into the result as RESULT_OK, then closes the screen.
	 */
	private void selectedTable(TableInfo tableInfo) {
		Intent intent = new Intent();
		intent.putExtra("tableName", tableInfo.getName());
		intent.putExtra("tableNo", tableInfo.getNo());
		setResult(Activity.RESULT_OK, intent);
		if (updateCurrentTableInfo) {
			application.getTableManager().setCurrTableInfo(tableInfo);
		}
		finish();
	}

	/**
	 * Rebuilds the grid's list from listTableInfo for the selected room, then redraws both
	 * adapters so the room highlight moves too.
	 */
	private void selectedRoom() {
		if (selRoomNo.equals("全部")) {
			listCurrRoomTableInfo = listTableInfo;
		} else {
			listCurrRoomTableInfo = new ArrayList<>();
			for (TableInfo tableInfo : listTableInfo) {
				if (selRoomNo.equals(tableInfo.getRoomNo())) {
					listCurrRoomTableInfo.add(tableInfo);
				}
			}
		}
		rvRoomAdapter.notifyDataSetChanged();
		tableGridAdapter.notifyDataSetChanged();
	}

	/**
	 * First step of the refresh chain. On success it continues with updateTableInfo, which ends
	 * the pull-to-refresh; on any error it ends the refresh here.
	 */
	private void updateRoomInfo() {
		isLoading = true;
		application.getTableManager().getRoomInfo(this, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				ServerResult result = ServerResult.parseResult(responseBody);
				if (result.isSuccess()) {
					List<RoomInfo> list = RoomInfo.parseRoomInfo(result.getReturnList());

					// 横索引列表布局方式
					rvRoom.setTotalPage((int) Math.ceil(list.size() / 8.0));

					// Blank rooms pad the list to fill the last page. They have empty numbers, so
					// the click handler ignores them.
					int paddingCount = CommonUtil.computeRecyclerViewHorizontalGridlayoutPaddingCount(list.size(), 2, 4);
					for (int i = 0; i < paddingCount; i++) {
						RoomInfo roomInfo = new RoomInfo();
						roomInfo.setNo(StringUtil.emptyString());
						roomInfo.setName(StringUtil.emptyString());
						list.add(roomInfo);
					}

					// Computed after padding so the mapping covers every item the adapter will
					// report.
					positionTable = CommonUtil.computeRecyclerViewHorizontalGridlayoutRealPostion(list.size(), 2, 4);

					listRoomInfo = list;
					rvRoomAdapter.notifyDataSetChanged();
					// Tables are fetched only after the rooms arrive, so the filter and the
					// highlight use the new room list.
					updateTableInfo();
				} else {
					showShortToast(result.getReturnMsg());
					mPtrFrame.refreshComplete();
					isLoading = false;
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showShortToast(R.string.loading_failed);
				mPtrFrame.refreshComplete();
				isLoading = false;
			}
		});
	}

	private void updateTableInfo() {
		// Completes the refresh whatever the outcome, and clears isLoading on every path.
		application.getTableManager().getTableInfo(this, StringUtil.emptyString(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				mPtrFrame.refreshComplete();

				ServerResult result = ServerResult.parseResult(responseBody);
				if (result.isSuccess()) {
					List<TableInfo> list = TableInfo.parseTableInfo(result.getReturnList());

					// For TYPE_ALL_TABLE the fetched list is used as is. The other two types
					// refill the existing list, keeping only tables whose isOpen matches.
					if (type == TYPE_ALL_TABLE) {
						listTableInfo = list;
					} else if (type == TYPE_EMPTY_TABLE) {
						listTableInfo.clear();
						for (TableInfo tableInfo : list) {
							if (!tableInfo.isOpen()) {
								listTableInfo.add(tableInfo);
							}
						}
					} else if (type == TYPE_OPEN_TABLE) {
						listTableInfo.clear();
						for (TableInfo tableInfo : list) {
							if (tableInfo.isOpen()) {
								listTableInfo.add(tableInfo);
							}
						}
					}

					selectedRoom();
				} else {
					showShortToast(result.getReturnMsg());
				}
				isLoading = false;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				showShortToast(R.string.loading_failed);
				mPtrFrame.refreshComplete();
				isLoading = false;
			}
		});
	}

	private class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomHolder> {

		@Override
		public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(TableChooseActivity.this).inflate(R.layout.room_info_gridcell, parent, false);
			RoomHolder holder = new RoomHolder(view);
			ViewGroup.LayoutParams params = holder.roomCell.getLayoutParams();
			// Each cell takes a quarter of the strip's width, so four columns fill the visible
			// page.
			params.width = parent.getWidth() / 4;
			holder.roomCell.setLayoutParams(params);
			return holder;
		}

		@Override
		public void onBindViewHolder(RoomHolder holder, int position) {

			// Reads through positionTable rather than using the position directly, so rooms appear
			// in page order. Binding happens only after a load has set positionTable, because the
			// item count is zero before that.
			RoomInfo roomInfo = listRoomInfo.get(positionTable[position]);
			if (selRoomNo.equals(roomInfo.getNo())) {
				holder.roomCell.setBackgroundResource(R.drawable.room_grid_border_hl);
			} else {
				holder.roomCell.setBackgroundResource(R.drawable.room_grid_border_nor);
			}
			holder.roomNo.setText(roomInfo.getNo());
			holder.roomName.setText(roomInfo.getName());
		}

		@Override
		public int getItemCount() {
			return listRoomInfo.size();
		}

		class RoomHolder extends RecyclerView.ViewHolder {
			LinearLayout roomCell;
			TextView roomNo;
			TextView roomName;

			public RoomHolder(View itemView) {
				super(itemView);
				roomCell = (LinearLayout) itemView.findViewById(R.id.roomCell);
				roomNo = (TextView) itemView.findViewById(R.id.roomNo);
				roomName = (TextView) itemView.findViewById(R.id.roomName);
				roomCell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The room number is read back from the cell's text. Blank padding cells
						// and the already selected room cause no re-filter.
						if (!isLoading) {

							String tmp = roomNo.getText().toString();
							if (StringUtil.isEmptyString(tmp)) {
								return;
							}

							if (selRoomNo.equals(tmp)) {
								return;
							}

							selRoomNo = tmp;
							selectedRoom();
						}
					}
				});
			}
		}
	}

	private class TableGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listCurrRoomTableInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return listCurrRoomTableInfo.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;

			final TableInfo tableInfo = listCurrRoomTableInfo.get(position);

			TableGridCellHolder holder;
			if (view == null) {
				view = LayoutInflater.from(TableChooseActivity.this).inflate(R.layout.table_info_gridcell, parent, false);
				holder = new TableGridCellHolder();
				holder.tableCell = (LinearLayout) view.findViewById(R.id.tableCell);
				holder.tableName = (TextView) view.findViewById(R.id.tableName);
				holder.cusCount = (TextView) view.findViewById(R.id.cusCount);
				holder.amount = (TextView) view.findViewById(R.id.amount);
				final TableGridCellHolder cellHolder = holder;
				// The listener is attached once per inflated cell and reads cellHolder.tableInfo
				// when tapped. A recycled cell therefore selects whichever table it currently
				// shows.
				holder.tableCell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isLoading) {
							selectedTable(cellHolder.tableInfo);
						}
					}
				});
				view.setTag(holder);
			} else {
				holder = (TableGridCellHolder) view.getTag();
			}

			// Open tables get a different background selector from free ones.
			if (tableInfo.isOpen()) {
				holder.tableCell.setBackgroundResource(R.drawable.table_grid_selector_open);
			} else {
				holder.tableCell.setBackgroundResource(R.drawable.table_grid_selector);
			}

			// Must be refreshed on every bind, because the click listener created above depends on
			// it.
			holder.tableInfo = tableInfo;
			holder.tableName.setText(tableInfo.getName());
			holder.cusCount.setText(tableInfo.getCustNumber() + getString(R.string.unit_man));
			holder.amount.setText(tableInfo.getTotalAmt() + getString(R.string.unit_coin));
			return view;
		}

		/**
		 * Caches one grid cell's views together with the table it currently shows.
		 */
		class TableGridCellHolder {
			LinearLayout tableCell;
			TextView tableName;
			TextView cusCount;
			TextView amount;
			TableInfo tableInfo;
		}
	}
}

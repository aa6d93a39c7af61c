/*
 * Shows a popup for picking a table: a paged strip of rooms along the top and a grid of the
 * selected room's tables below. A pull-to-refresh, started 100 ms after creation, first loads the
 * rooms, then loads all tables, filters them by the launch type, and narrows them to the selected
 * room. Tapping a room reruns that narrowing. Tapping a table returns its name and number as the
 * result and closes the popup. The isLoading flag stays set across both requests, and both grids
 * ignore taps until it is cleared.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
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

/**
 * 弹出的选择桌台页面
 *
 */
public class PopTableChooseActivity extends BaseActivity {
	
	/**
	 * Launch types read from the "type" extra: updateTableInfo keeps every table, only open
	 * tables, or only tables that are not open.
	 */
	public static final int TYPE_ALL_TABLE = 0;
	public static final int TYPE_OPEN_TABLE = 1;
	public static final int TYPE_EMPTY_TABLE = 2;
	
	private PagedRecyclerView rvRoom;
	private RoomAdapter rvRoomAdapter;
	private List<RoomInfo> listRoomInfo;
	/**
	 * Room number whose tables are shown; the literal "全部" selects every table and is also the
	 * initial value.
	 */
	private String selRoomNo;
	/**
	 * Maps each room adapter position to an index in listRoomInfo; it is rebuilt after every room
	 * load.
	 */
	private int[] positionTable;
	
	private List<TableInfo> listTableInfo;
	/**
	 * Tables of the selected room that the table grid displays; it is either the same list object
	 * as listTableInfo or a filtered copy.
	 */
	private List<TableInfo> listCurrRoomTableInfo;
	private GridView gridTable;
	private TableGridAdapter tableGridAdapter;
	
	private PtrClassicFrameLayout mPtrFrame;
	
	/**
	 * Set from the start of updateRoomInfo until the refresh finishes or fails; the click handlers
	 * in both grids do nothing while it is true.
	 */
	private boolean isLoading;
	
	private int type;
	/**
	 * When true, the chosen table also becomes the table manager's current table.
	 */
	private boolean updateCurrentTableInfo;

	/**
	 * Starts the popup for a result. The context must be an Activity because it is cast for
	 * startActivityForResult. The result carries "tableName" and "tableNo" extras.
	 */
	public static void actionStartForResult(Context context, int type, int requestCode, boolean updateCurrentTableInfo){
		Intent intent = new Intent(context, PopTableChooseActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("updateCurrentTableInfo", updateCurrentTableInfo);
		((Activity)context).startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView so the window is created without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		// The lists start empty so both adapters can report a count of zero before the first load
		// completes.
		listRoomInfo = new ArrayList<>();
		listTableInfo = new ArrayList<>();
		listCurrRoomTableInfo = new ArrayList<>();
		selRoomNo = "全部";
		
		setContentView(R.layout.activity_pop_table_choose);
		initIntent();
		rvRoom = (PagedRecyclerView)findViewById(R.id.rvRoom);
		gridTable = (GridView)findViewById(R.id.gridTable);
		
		// Two rows scroll horizontally, and each cell is a quarter of the width, so each screen
		// holds 2 × 4 = 8 rooms, matching the page size used in updateRoomInfo.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2, LinearLayoutManager.HORIZONTAL, false);
		rvRoom.setLayoutManager(layoutManager);

		rvRoomAdapter = new RoomAdapter();
		rvRoom.setAdapter(rvRoomAdapter);
		
		tableGridAdapter = new TableGridAdapter();
		gridTable.setAdapter(tableGridAdapter);
		
		Button btnClose = (Button)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//初始化刷新
		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.container);
		mPtrFrame.setLastUpdateTimeRelateObject(this);
		mPtrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateRoomInfo();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// Pull-down is allowed only when the table grid, not the frame content, can no
				// longer scroll up.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						gridTable, header);
			}
		});

		// The first load is triggered as a refresh, which reaches updateRoomInfo through
		// onRefreshBegin.
		mPtrFrame.postDelayed(new Runnable() {
			@Override
			public void run() {
				mPtrFrame.autoRefresh();
			}
		}, 100);
	}
	
	private void initIntent(){
		Intent recvIntent = getIntent();
		// Missing extras default to all tables and to leaving the current table unchanged.
		type = recvIntent.getIntExtra("type", TYPE_ALL_TABLE);
		updateCurrentTableInfo = recvIntent.getBooleanExtra("updateCurrentTableInfo", false);
	}
	
	/**
	 * Hands the tapped table back with RESULT_OK. setResult comes before finish so the caller
	 * receives the extras.
	 */
	private void selectedTable(TableInfo tableInfo){
		Intent outIntent = new Intent();
		outIntent.putExtra("tableName", tableInfo.getName());
		outIntent.putExtra("tableNo", tableInfo.getNo());
		this.setResult(RESULT_OK, outIntent);
		
		if(updateCurrentTableInfo){
			application.getTableManager().setCurrTableInfo(tableInfo);
		}
		finish();
	}
	
	/**
	 * Rebuilds listCurrRoomTableInfo from listTableInfo for selRoomNo, then redraws both grids;
	 * the room strip is redrawn so the highlight follows the new selection. With "全部" the grid
	 * shares listTableInfo itself. Otherwise a new list keeps only the tables whose room number
	 * equals selRoomNo, so a room with no tables gives an empty grid.
	 */
	private void selectedRoom(){
	
		if(selRoomNo.equals("全部")){
			listCurrRoomTableInfo = listTableInfo;
		}else{
			listCurrRoomTableInfo = new ArrayList<TableInfo>();
			for(TableInfo tableInfo : listTableInfo){
				if(selRoomNo.equals(tableInfo.getRoomNo())){
					listCurrRoomTableInfo.add(tableInfo);
				}
			}
		}
		rvRoomAdapter.notifyDataSetChanged();
		tableGridAdapter.notifyDataSetChanged();
	}
	
	/**
	 * First of two chained requests. On success it stores the rooms and calls updateTableInfo,
	 * which ends the refresh. On a server error or a failed request it ends the refresh and clears
	 * isLoading here.
	 */
	private void updateRoomInfo(){
		isLoading =  true;
		
		application.getTableManager().getRoomInfo(this, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				ServerResult serverResult = ServerResult.parseResult(responseBody);
				if(serverResult.isSuccess()){
					List<RoomInfo> list = RoomInfo.parseRoomInfo(serverResult.getReturnList());
					// Page count at 8 rooms per page, rounded up: 17 rooms give ceil(2.125) = 3
					// pages.
					rvRoom.setTotalPage((int)Math.ceil(list.size()/8.0));
					// Blank rooms with an empty number and name are appended. Their empty number
					// makes RoomHolder ignore taps on them.
					int paddingCount = CommonUtil.computeRecyclerViewHorizontalGridlayoutPaddingCount(list.size(),2,4);
					for(int i=0; i<paddingCount; i++){
						RoomInfo roomInfo = new RoomInfo();
						roomInfo.setNo(StringUtil.emptyString());
						roomInfo.setName(StringUtil.emptyString());
						list.add(roomInfo);
					}
					// Computed after padding, so it covers the padded list size, which is also
					// what getItemCount returns.
					positionTable = CommonUtil.computeRecyclerViewHorizontalGridlayoutRealPostion(list.size(),2,4);
					listRoomInfo = list;
					rvRoomAdapter.notifyDataSetChanged();
					updateTableInfo();
				}else{
					showShortToast(serverResult.getReturnMsg());
					mPtrFrame.refreshComplete();
					isLoading = false;
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showShortToast(R.string.loading_failed);
				mPtrFrame.refreshComplete();
				isLoading = false;
			}
		});
	}
	
	/**
	 * Second request of the refresh; it fetches tables with an empty string as the argument. On
	 * success refreshComplete runs first, so the pull header closes even when the server reports
	 * an error.
	 */
	private void updateTableInfo(){
		
		application.getTableManager().getTableInfo(this, StringUtil.emptyString(), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mPtrFrame.refreshComplete();
				
				ServerResult serverResult = ServerResult.parseResult(responseBody);
				if(serverResult.isSuccess()){
					List<TableInfo> list = TableInfo.parseTableInfo(serverResult.getReturnList());
					// For all tables the parsed list replaces listTableInfo. The other two types
					// clear and refill the existing list with only the tables whose isOpen
					// matches.
					if(type == TYPE_ALL_TABLE){
						listTableInfo = list;
					}else if(type == TYPE_EMPTY_TABLE){
						listTableInfo.clear();
						for(TableInfo tableInfo : list){
							if(!tableInfo.isOpen()){
								listTableInfo.add(tableInfo);
							}
						}
					}else if(type == TYPE_OPEN_TABLE){
						listTableInfo.clear();
						for(TableInfo tableInfo : list){
							if(tableInfo.isOpen()){
								listTableInfo.add(tableInfo);
							}
						}
					}
					// Reapplies the current room selection, so a refresh keeps the chosen room.
					selectedRoom();
				}else{
					showShortToast(serverResult.getReturnMsg());
				}
				isLoading = false;
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showShortToast(R.string.loading_failed);
				mPtrFrame.refreshComplete();
				isLoading = false;
			}
		});
	}
	
	/**
	 * Adapter for the room strip. Each bound position is looked up through positionTable, and the
	 * selected room gets the highlighted border.
	 */
	private class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomHolder> {
		
		@Override
		public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			
			LayoutInflater inflater = LayoutInflater.from(PopTableChooseActivity.this);
			View view = inflater.inflate(R.layout.room_info_gridcell, parent, false);
			RoomHolder roomHolder = new RoomHolder(view);
			ViewGroup.LayoutParams lp = roomHolder.roomCell.getLayoutParams();  
			// Makes each cell a quarter of the RecyclerView's width, so four columns fit on a
			// page.
			lp.width = parent.getWidth()/4;
			roomHolder.roomCell.setLayoutParams(lp);
			return roomHolder;
		}

		@Override
		public void onBindViewHolder(RoomHolder holder, int position) {
			RoomInfo item = listRoomInfo.get(positionTable[position]);
			if(selRoomNo.equals(item.getNo())){
				holder.roomCell.setBackgroundResource(R.drawable.room_simple_grid_border_hl);
			}else{
				holder.roomCell.setBackgroundResource(R.drawable.room_simple_grid_border_nor);
			}
			holder.roomNo.setText(item.getNo());
			holder.roomName.setText(item.getName());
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
	            
	            roomCell = (LinearLayout)itemView.findViewById(R.id.roomCell);
	            roomNo = (TextView)itemView.findViewById(R.id.roomNo);
	            roomName = (TextView)itemView.findViewById(R.id.roomName);
	            
	            roomCell.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// Reads the room number from the cell's text rather than from a stored
						// item. Padded blank rooms (empty number) and the already-selected room
						// therefore change nothing.
						if(!isLoading){
							String tmpNo = roomNo.getText().toString();
							if(!StringUtil.isEmptyString(tmpNo)){
								if(!selRoomNo.equals(tmpNo)){
									selRoomNo = tmpNo;
									selectedRoom();
								}
							}
						}
					}
				});
	        }
	    }
	}
	
	/**
	 * Adapter for the table grid over listCurrRoomTableInfo; it recycles cells through a
	 * TableGridCellHolder stored as the view tag.
	 */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view;
            final TableGridCellHolder holder;
            final TableInfo tableInfo = listCurrRoomTableInfo.get(position);

            if (convertView == null) {
                view = LayoutInflater.from(PopTableChooseActivity.this).inflate(R.layout.table_info_gridcell_simple, parent, false);
                holder = new TableGridCellHolder();
                
                holder.tableCell = (LinearLayout) view.findViewById(R.id.tableCell);
                holder.tableNo = (TextView) view.findViewById(R.id.tableNo);
                holder.tableName = (TextView) view.findViewById(R.id.tableName);
                
                // The listener is attached once per new cell and reads holder.tableInfo at click
                // time, so a recycled cell selects the table most recently bound to it.
                holder.tableCell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!isLoading){
							selectedTable(holder.tableInfo);
						}
					}
				});

                view.setTag(holder);
            } else {
                view = convertView;
                holder = (TableGridCellHolder) view.getTag();
            }

            // Open tables get a different background selector from other tables.
            if(tableInfo.isOpen()){
            	holder.tableCell.setBackgroundResource(R.drawable.table_grid_selector_open);
            }else{
            	holder.tableCell.setBackgroundResource(R.drawable.table_grid_selector);
            }
            
            holder.tableInfo = tableInfo;
            holder.tableNo.setText(tableInfo.getNo());
            holder.tableName.setText(tableInfo.getName());
            return view;
        }

        class TableGridCellHolder {
              LinearLayout tableCell;
              TextView tableNo;
              TextView tableName;
              TableInfo tableInfo;
        }
    }
}

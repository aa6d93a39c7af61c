/*
 * Shows rooms and tables in a dialog and returns the table the user taps. Loading goes through the
 * table manager, and its callback feeds onTablesLoaded. That method narrows the table list by the
 * type from the intent, and applyFilter then narrows it again by the selected room. The loading
 * flag is set when a fetch starts and cleared when results arrive, so room and table taps do
 * nothing in between. A chosen table's name and number go back in the result intent, and the table
 * manager's current table is replaced only when the caller asked for that.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.order.ui.RoomAdapter;
import app.order.ui.TableAdapter;
import app.server.RoomInfo;
import app.server.ServerResult;
import app.server.TableInfo;
import app.util2.StringUtils;

import com.telvebex.core.ui.RecyclerView.PagedRecyclerView;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PopTableChooseActivity extends BaseDialogTableManagerActivity {
    private PagedRecyclerView roomList;
    private GridView tableGrid;

    private SwipeRefreshLayout refreshLayout;

    // 桌台类型
    private int tableFilterType;
    /**
     * Values of the type extra. readIntentExtras defaults to TABLE_TYPE_All when the extra is
     * absent.
     */
    public static final int TABLE_TYPE_All = 0;   //所有桌台
    public static final int TABLE_TYPE_OPEN = 1;  //已开台桌台
    public static final int TABLE_TYPE_EMPTY = 2; //未开台桌台

    // 是否更新当前桌台信息
    private boolean updateCurrentTable;

    /**
     * True from fetchTables until onTablesLoaded; room and table taps are ignored while it is set.
     */
    private boolean loading;

    // ====================================================

    private RoomAdapter roomAdapter;
    /**
     * Number of the room whose tables are shown. Null or the prompt_all string means every table.
     */
    private String selectedRoom;
    private List rooms;
    /**
     * allTables holds the tables left after the type filter. filteredTables is the subset for
     * selectedRoom and is what the table adapter shows.
     */
    private List allTables;
    private List filteredTables;
    private TableAdapter tableAdapter;

    // ====================================================

    private void readIntentExtras() {
        Intent intent = this.getIntent();
        tableFilterType = intent.getIntExtra("type", 0);
        updateCurrentTable = intent.getBooleanExtra("updateCurrentTableInfo", false);
    }

    // ====================================================

    public static void actionStartForResult(Context context, int tableFilterType, int resultSuccessCode, boolean updateCurrentTableInfoWhenSelect) {
        Intent intent = new Intent(context, PopTableChooseActivity.class);
        intent.putExtra("type", tableFilterType);
        intent.putExtra("updateCurrentTableInfo", updateCurrentTableInfoWhenSelect);
        ((Activity) context).startActivityForResult(intent, resultSuccessCode);
    }

    public static String getTableName(Intent resultIntent) {
        return resultIntent.getStringExtra("tableName");
    }

    public static String getTableNo(Intent resultIntent) {
        return resultIntent.getStringExtra("tableNo");
    }

    /**
     * The keys match getTableName and getTableNo, which callers use to read the choice from the
     * result intent.
     */
    private void putResultExtras(TableInfo tableInfo) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("tableName", tableInfo.deskName);
        resultIntent.putExtra("tableNo", tableInfo.deskNo);
        this.setResult(RESULT_OK, resultIntent);
    }

    private void finishWithTable(TableInfo tableInfo) {
        putResultExtras(tableInfo);

        // Only when the caller passed true does the choice also become the table manager's current
        // table.
        if (updateCurrentTable) {
            this.application.getTableManager().setCurrTableInfo(tableInfo);
        }

        this.finish();
    }

    private void loadInitialData() {
        refreshTables();
    }

    private void refreshTables() {
        refreshLayout.setRefreshing(true);

        fetchTables();
    }

    private void fetchTables() {
        loading = true;
        // The database is passed only when retainState is true; otherwise null goes in its place.
        // The login account and password come from the logged-in user.
        this.tableManager.getAllRoomsAndTables(
                this.retainState,
                this.getAppConfig().DogNo,
                this.getAppConfig().DogPwd,
                this.getFWYZLApplication().getLoginUser().getAccount(),
                this.getFWYZLApplication().getLoginUser().getPassword(),
                (this.retainState ? this.application.getDatabase() : null));
    }

    // ====================================================

    @Override
    public void getAllRoomsAndTablesCallback(boolean isOk, String msg, ServerResult serverResult, List<RoomInfo> roomList, List<TableInfo> tableList) {
        // A failure is reported, but the lists are still handed on, so the spinner stops and
        // loading clears either way. A null list leaves its current data as it is.
        if (!isOk) {
            showToastOrMsgBox(msg);
        }
        PopTableChooseActivity.this.runOnUiThread(() -> onTablesLoaded(roomList, tableList));
    }

    private void onTablesLoaded(List<RoomInfo> roomList, List<TableInfo> tableList) {
        loading = false;
        refreshLayout.setRefreshing(false);

        if (roomList != null) {
            this.roomList.setHorizontalGridTotalPage(roomList.size(), 2, 4);

            if (!roomList.isEmpty()) {
                // Every load resets the selection to the first room. A room whose number equals
                // the prompt_all string shows every table in applyFilter.
                selectedRoom = roomList.get(0).getNo();
                roomAdapter.updateSelectedRoomNo(selectedRoom);
            }

            this.rooms = roomAdapter.updateDataSource(roomList);
        }

        if (tableList != null) {
            // TABLE_TYPE_All takes the received list itself. The other two types clear allTables
            // and refill it. With tables A open, B closed, and C not open but isDaiQing,
            // TABLE_TYPE_EMPTY keeps only B and TABLE_TYPE_OPEN keeps only A. Any other type value
            // leaves allTables as it was.
            if (tableFilterType == TABLE_TYPE_All) // 所有
            {
                allTables = tableList;
            } else if (tableFilterType == TABLE_TYPE_EMPTY) // 未开台桌台
            {
                allTables.clear();
                Iterator iterator = tableList.iterator();
                while (iterator.hasNext()) {
                    TableInfo tableInfo = (TableInfo) iterator.next();
                    if (!tableInfo.isOpen() && !tableInfo.isDaiQing()) {
                        allTables.add(tableInfo);
                    }
                }
            } else if (tableFilterType == TABLE_TYPE_OPEN) // 已开台桌台
            {
                allTables.clear();
                Iterator iterator = tableList.iterator();
                while (iterator.hasNext()) {
                    TableInfo tableInfo = (TableInfo) iterator.next();
                    if (tableInfo.isOpen()) {
                        allTables.add(tableInfo);
                    }
                }
            }

            applyFilter();
        }
    }

    private void applyFilter() {
        // With selectedRoom R2 and tables in rooms R1, R2 and R2, the filter keeps the two R2
        // tables. A null room or the prompt_all room keeps all of them.
        if (this.selectedRoom == null || this.selectedRoom.equals(this.getString(R.string.prompt_all))) {
            this.filteredTables = allTables;
        } else {
            this.filteredTables = new ArrayList<TableInfo>();

            Iterator<TableInfo> iterator = allTables.iterator();
            while (iterator.hasNext()) {
                TableInfo tableInfo = iterator.next();
                if (this.selectedRoom.equals(tableInfo.roomNo)) {
                    this.filteredTables.add(tableInfo);
                }
            }
        }

        // roomAdapter is notified too, so the newly selected room is redrawn along with the table
        // grid.
        roomAdapter.notifyDataSetChanged();
        tableAdapter.updateDataSource(this.filteredTables);
        tableAdapter.notifyDataSetChanged();
    }

    // ======================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists start empty before any view is built, so the adapters and onTablesLoaded never
        // see null.
        rooms = new ArrayList();
        allTables = new ArrayList();
        filteredTables = new ArrayList();
        setContentView(R.layout.pop_table_choose);
        readIntentExtras();

        initTableManager();

        roomList = (PagedRecyclerView) findViewById(R.id.roomList);
        tableGrid = (GridView) findViewById(R.id.tableList);

        roomList.setHorizontalGridLayout(this, 2);

        roomAdapter = new RoomAdapter(this, new RoomAdapter.RoomSelectListener() {
            @Override
            public void onRoomSelected(String roomNo) {
                // Taps during a load, on a blank room number, or on the room already selected are
                // ignored; only a real change refilters.
                if (loading) {
                    return;
                }
                if (StringUtils.isNullOrTrimEmpty(roomNo)) {
                    return;
                }
                if (!selectedRoom.equals(roomNo)) {
                    selectedRoom = roomNo;
                    roomAdapter.updateSelectedRoomNo(selectedRoom);
                    applyFilter();
                }
            }
        });
        roomList.setAdapter(roomAdapter);

        tableAdapter = new TableAdapter(this, new TableAdapter.TableClickListener() {
            @Override
            public void onItemClick(TableInfo tableInfo) {
                // A table tap ends the dialog at once with that table as the result.
                if (loading) {
                    return;
                }

                finishWithTable(tableInfo);
            }
        });
        tableAdapter.updateDataSource(filteredTables);
        tableGrid.setAdapter(tableAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes without setting a result.
                finish();
            }
        });

        refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTables();
            }
        });

        // The first load is posted so that it runs once the layout is ready and the spinner can
        // show.
        refreshLayout.post(() -> loadInitialData());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the table manager obtained in onCreate.
        releaseTableManager();
    }
}

/*
 * Home screen that shows rooms in a paged horizontal grid above a grid of tables, refreshed by
 * pull-to-refresh. A refresh first asks the application's table manager for rooms, pads and
 * indexes them for the paged room grid, then requests tables and filters them by the selected room
 * into listCurrRoomTableInfo, which backs the table grid. Tapping a table slides up a bottom menu.
 * Each of its buttons stores the chosen table as the table manager's current table and starts a
 * child activity for result. An OK result from any of the ten table actions triggers another
 * refresh. isLoading is shared by both request callbacks and both grids' click listeners, so that
 * taps are ignored while a load is in flight.
 */
package com.telvebex.fwyzl.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.ServerResult;
import com.telvebex.core.domain.RoomInfo;
import com.telvebex.core.domain.TableInfo;
import com.telvebex.core.ui.RecyclerView.PagedRecyclerView;
import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.FWYZLUpdater;
import com.telvebex.fwyzl.ui.share.HomeBaseActivity;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends HomeBaseActivity {

    // 房间栅格列表
    private PagedRecyclerView rvRoom;
    /**
     * Pull-to-refresh container whose handler starts the room-then-table load chain; every path
     * that ends a load calls refreshComplete on it.
     */
    private PtrClassicFrameLayout mPtrFrame;
    private RoomAdapter rvRoomAdapter;
    /**
     * Rooms from the server plus blank padding entries; onBindViewHolder reads it only through
     * positionTable, never by adapter position directly.
     */
    private List<RoomInfo> listRoomInfo = new ArrayList<RoomInfo>();
    /**
     * Maps an adapter position to the index in listRoomInfo to display; it stays null until the
     * first successful room load, which is harmless because listRoomInfo is empty until then, so
     * nothing is bound.
     */
    private int[] positionTable;
    /**
     * Set when updateRoomInfo starts and cleared only when the table request finishes or either
     * request fails; room and table clicks are ignored while it is true.
     */
    private boolean isLoading;
    // 桌台数据列表
    private List<TableInfo> listTableInfo = new ArrayList<TableInfo>();
    /**
     * Either the very same list object as listTableInfo, when the initial selRoomNo value is
     * selected, or a freshly filtered copy; the table grid adapter reads this field on every call.
     */
    private List<TableInfo> listCurrRoomTableInfo = new ArrayList<TableInfo>();
    // 当前选择的房间编号
    private String selRoomNo = "\u5168\u90e8";
    // 桌台View列表
    private GridView gridTable;
    // 桌台桌位设置菜单
    private LinearLayout bottomMenu;
    private TextView tvBottomMenuTitle;
    private Button btnOpenTable;
    // 是否显示了下方工具栏
    private boolean isBottomMenuShow;
    // 当前选择的桌位信息
    private TableInfo selTableInfo;
    // Activity请求码
    private static final int RQ_TableOpenActivity = 14,
            RQ_TableChangeActivity = 15,
            RQ_TableMergeActivity = 16,
            RQ_TableEditActivity = 17,
            RQ_TableCancelActivity = 18,
            RQ_TableReturnFoodActivity = 19,
            RQ_TableHurryActivity = 20,
            RQ_TableWakeActivity = 21,
            RQ_TableConfirmQtyActivity = 22,
            RQ_TableBillActivity = 23;

    /*
        ---------------------------
        返回事件
        ---------------------------
     */
    @Override
    protected boolean onBackTap() {
        // Back handling peels off one layer at a time: the left navigation first, then the bottom
        // menu (with a grid redraw to drop the selected highlight), and only then the
        // application's delayed exit.
        if (isShowLefNav) {
            hideLeftNav();
        } else {
            if (isBottomMenuShow) {
                hideBottomMenu(true);
            } else {
                application.exitAppDelay();
            }
        }
        // Returns false on every branch.
        return false;
    }

    /*
        ---------------------------
        Activity生命周期
        ---------------------------
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the EventBus registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化界面
        setContentView(R.layout.activity_home);
        // The toolbar from the base class gets a menu icon, and its navigation click opens the
        // left navigation instead of going back.
        Toolbar toolbar = initNavBackToolbar(null);
        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeftNav();
            }
        });

        // The inherited listNavMenu field is looked up before setupNavMenu and buildNavMenu run.
        listNavMenu = (ListView) findViewById(R.id.listNavMenu);
        setupNavMenu();
        // 初始化桌台列表
        setupBottomMenu();
        // setupTableGrid must run before setupPtrFrame, because the refresh handler's
        // checkCanDoRefresh reads gridTable, and selectedRoom uses the tableGridAdapter that
        // setupTableGrid creates.
        setupRoomGrid();
        setupTableGrid();
        setupPtrFrame();

        buildNavMenu();
        EventBus.getDefault().register(this);
        // 检查版本更新
        FWYZLUpdater.checkNewVersion(this);
        checkHasFailedPaySubmitInfo();
        // 下拉刷新
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 100L);

    }

    /*
        ---------------------------
        房间之间切换
        ---------------------------
     */
    private void selectedRoom() {
        // With the initial selRoomNo value, the grid shows every table by sharing the list
        // reference. Any other value keeps only the tables whose room number matches it. For
        // example, selecting room "A1" over tables in rooms A1, B2 and A1 leaves two tables.
        if (selRoomNo.equals("\u5168\u90e8")) {
            listCurrRoomTableInfo = listTableInfo;
        } else {
            listCurrRoomTableInfo = new ArrayList<TableInfo>();
            for (TableInfo tbiItem : listTableInfo) {
                if (selRoomNo.equals(tbiItem.getRoomNo())) {
                    listCurrRoomTableInfo.add(tbiItem);
                }
            }
        }
        // The room adapter is notified too, so the highlight moves to the newly selected room.
        rvRoomAdapter.notifyDataSetChanged();
        tableGridAdapter.notifyDataSetChanged();
        // Passes false because the table grid was already notified just above; any open menu is
        // closed since its table may no longer be listed.
        hideBottomMenu(false);
    }

    /*
        ---------------------------
        左侧导航菜单
        ---------------------------
     */

    @Override
    protected void onLeftNavMenuItemClickListener(AdapterView<?> parent, View view, int position, long id) {
        // Choosing a left-nav item also closes the table menu without a grid redraw.
        super.onLeftNavMenuItemClickListener(parent, view, position, id);
        // 隐藏桌台设置
        hideBottomMenu(false);
    }

    /*
        -----------------------------
        桌位设置
        -----------------------------
     */
    private void showBottomMenu(TableInfo tableInfo) {
        // Hiding first resets isBottomMenuShow, so the block below always runs. Tapping another
        // table while the menu is open therefore reselects it and replays the slide-in.
        hideBottomMenu(false);
        if (!isBottomMenuShow) {
            isBottomMenuShow = true;
            selTableInfo = tableInfo;
            tableGridAdapter.notifyDataSetChanged();
            bottomMenu.setVisibility(View.VISIBLE);
            // Title is the current-table label followed by the table's name and, in parentheses,
            // its number.
            tvBottomMenuTitle.setText(getString(R.string.tb_curr) + ":" + tableInfo.getName() + "(" + tableInfo.getNo() + ")");
            // The same isOpen test is repeated in the button's click handler to choose between the
            // change-table and open-table activities.
            if (selTableInfo != null && selTableInfo.isOpen()) {
                btnOpenTable.setText(getString(R.string.tb_change));
            } else {
                btnOpenTable.setText(getString(R.string.tb_open));
            }
            // 显示菜单
            Animation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 1,
                    Animation.RELATIVE_TO_PARENT, 0);
            // The menu slides from one full parent height below (fromY 1, relative to parent) up
            // to its laid-out position over 300 ms.
            ta.setDuration(300);
            ta.setInterpolator(AnimationUtils.loadInterpolator(this,
                    android.R.anim.accelerate_decelerate_interpolator));
            bottomMenu.startAnimation(ta);
        }
    }

    /**
     * Does nothing when the menu is already hidden. refreshTable asks for a grid redraw so the
     * selected-table background is replaced; callers pass false when they notify the grid
     * themselves or, as during scrolling, skip the redraw.
     */
    private void hideBottomMenu(boolean refreshTable) {
        if (isBottomMenuShow) {
            isBottomMenuShow = false;
            selTableInfo = null;
            tvBottomMenuTitle.setText(StringUtil.emptyString());
            bottomMenu.setVisibility(View.GONE);
            if (refreshTable) {
                tableGridAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setupBottomMenu() {
        bottomMenu = (LinearLayout) findViewById(R.id.bottomMenu);
        tvBottomMenuTitle = (TextView) findViewById(R.id.tvBottomMenuTitle);
        btnOpenTable = (Button) findViewById(R.id.btnOpenTable);

        // 拦截点击，避免穿透到下方的桌台列表
        findViewById(R.id.bottomMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The close icon redraws the grid so the highlighted table loses its selected background.
        findViewById(R.id.imgCloseBottomMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideBottomMenu(true);
            }
        });

        // 开台
        btnOpenTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every menu button repeats this step: selTableInfo is copied into the table
                // manager before the child starts. selTableInfo is non-null here because only
                // showBottomMenu sets it and hideBottomMenu hides the menu when clearing it. Each
                // title is the action label plus the table's number and name in parentheses.
                application.getTableManager().setCurrTableInfo(selTableInfo);
                // The open state is read back from the table manager to choose between changing
                // and opening the table.
                if (application.getTableManager().getCurrTableInfo().isOpen()) {
                    // 换台
                    TableChangeActivity.actionStartForResult(HomeActivity.this,
                            getString(R.string.tb_change) + "(" + selTableInfo.getNoAndName() + ")",
                            RQ_TableChangeActivity);
                } else {
                    // 开台
                    TableOpenActivity.actionStartForResult(HomeActivity.this,
                            getString(R.string.tb_open) + "(" + selTableInfo.getNoAndName() + ")",
                            RQ_TableOpenActivity);
                }
            }
        });
        // 标准菜单
        findViewById(R.id.btnTableMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prepares the order pack for this table: its number, a table lock flag, and a
                // customer count parsed from the table's text with 0 as the fallback. Request code
                // 110 is not among onActivityResult's cases, so returning from the menu does not
                // refresh.
                application.getTableManager().setCurrTableInfo(selTableInfo);
                application.getOrderPackManager().setTableNo(selTableInfo.getNo());
                application.getOrderPackManager().setIsLockTable(true);
                application.getOrderPackManager().setCusCount(StringUtil.parseToInt(selTableInfo.getCustNumber(), 0));
                MenuActivity.actionStartForResult(HomeActivity.this, 110);
            }
        });
        // 快餐菜单
        findViewById(R.id.btnTableQucikMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order pack preparation as the standard menu; request code 111 likewise
                // leaves the table list unrefreshed on return.
                application.getTableManager().setCurrTableInfo(selTableInfo);
                application.getOrderPackManager().setTableNo(selTableInfo.getNo());
                application.getOrderPackManager().setIsLockTable(true);
                application.getOrderPackManager().setCusCount(StringUtil.parseToInt(selTableInfo.getCustNumber(), 0));
                MenuSimpleActivity.actionStartForResult(HomeActivity.this, 111);
            }
        });
        // 合并桌台
        findViewById(R.id.btnMergeTable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Merge, edit, cancel, return, hurry, wake, quantity and bill below all follow the
                // same pattern, each with its own request code handled in onActivityResult.
                application.getTableManager().setCurrTableInfo(selTableInfo);
                TableMergeActivity.actionStartForResult(HomeActivity.this,
                        getString(R.string.tb_combie) + "(" + selTableInfo.getNoAndName() + ")",
                        RQ_TableMergeActivity);
            }
        });
        // 编辑桌台
        findViewById(R.id.btnEditTable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTableManager().setCurrTableInfo(selTableInfo);
                TableEditActivity.actionStartForResult(HomeActivity.this,
                        getString(R.string.tb_edit) + "(" + selTableInfo.getNoAndName() + ")",
                        RQ_TableEditActivity);
            }
        });
        // 撤台
        findViewById(R.id.btnCancelTable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTableManager().setCurrTableInfo(selTableInfo);
                TableCancelActivity.actionStartForResult(HomeActivity.this,
                        getString(R.string.tb_cancel) + "(" + selTableInfo.getNoAndName() + ")",
                        RQ_TableCancelActivity);
            }
        });
        // 退菜
        findViewById(R.id.btnReturnFood).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTableManager().setCurrTableInfo(selTableInfo);
                TableReturnFoodActivity.actionStartForResult(HomeActivity.this,
                        getString(R.string.tb_return_food) + "(" + selTableInfo.getNoAndName() + ")",
                        RQ_TableReturnFoodActivity);
            }
        });
        // 催菜
        findViewById(R.id.btnHurryFood).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTableManager().setCurrTableInfo(selTableInfo);
                TableHurryActivity.actionStartForResult(HomeActivity.this,
                        getString(R.string.tb_hurry_food) + "(" + selTableInfo.getNoAndName() + ")",
                        RQ_TableHurryActivity);
            }
        });
        // 唤菜
        findViewById(R.id.btnWakeFood).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTableManager().setCurrTableInfo(selTableInfo);
                TableWakeActivity.actionStartForResult(HomeActivity.this,
                        getString(R.string.tb_wake_food) + "(" + selTableInfo.getNoAndName() + ")",
                        RQ_TableWakeActivity);
            }
        });
        // 确认数量
        findViewById(R.id.btnConfirmQty).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTableManager().setCurrTableInfo(selTableInfo);
                TableConfirmQtyActivity.actionStartForResult(HomeActivity.this,
                        getString(R.string.tb_confirm_food_qty) + "(" + selTableInfo.getNoAndName() + ")",
                        RQ_TableConfirmQtyActivity);
            }
        });
        // 获取账单
        findViewById(R.id.btnGetDeskPaymentInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                application.getTableManager().setCurrTableInfo(selTableInfo);
                TableBillActivity.actionStartForResult(HomeActivity.this,
                        getString(R.string.bill) + "(" + selTableInfo.getNoAndName() + ")",
                        RQ_TableBillActivity);
            }
        });
    }

    /*
        -----------------------------
        初始化房间栅格列表
        -----------------------------
     */

    private void setupRoomGrid() {
        rvRoom = (PagedRecyclerView) findViewById(R.id.rvRoom);
        // Any drag over the room grid closes the table menu without a grid redraw. Returning false
        // leaves scrolling and clicks to the RecyclerView.
        rvRoom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        hideBottomMenu(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    default:
                        break;
                }
                return false;
            }
        });
        // Two horizontal rows, combined with cells one quarter of the parent's width in
        // onCreateViewHolder, give pages of 2 by 4 = 8 rooms, which matches the divisor of 8.0
        // used for the page count.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
        rvRoom.setLayoutManager(layoutManager);

        rvRoomAdapter = new RoomAdapter();
        rvRoom.setAdapter(rvRoomAdapter);

    }

    // 读取房间数据
    private void updateRoomInfo() {
        isLoading = true;
        application.getTableManager().getRoomInfo(this, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The response body is parsed into a ServerResult whose success flag picks the
                // branch; only the success branch continues the load chain.
                ServerResult result = ServerResult.parseResult(responseBody);
                if (result.isSuccess()) {
                    List<RoomInfo> list = RoomInfo.parseRoomInfo(result.getReturnList());
                    // The page count is taken before padding is added; for example, 11 rooms give
                    // ceil(11 / 8.0) = 2 pages.
                    rvRoom.setTotalPage((int) Math.ceil(list.size() / 8.0));
                    // Blank rooms with empty number and name are appended to fill out the 2-row,
                    // 4-column layout; clicks on them are ignored because RoomHolder skips empty
                    // room numbers.
                    int addRoomInfoCount = CommonUtil.computeRecyclerViewHorizontalGridlayoutPaddingCount(list.size(), 2, 4);
                    for (int i = 0; i < addRoomInfoCount; i++) {
                        RoomInfo tmp = new RoomInfo();
                        tmp.setNo(StringUtil.emptyString());
                        tmp.setName(StringUtil.emptyString());
                        list.add(tmp);
                    }
                    // Computed from the padded length, so every adapter position up to
                    // getItemCount has an entry.
                    positionTable = CommonUtil.computeRecyclerViewHorizontalGridlayoutRealPostion(list.size(), 2, 4);
                    listRoomInfo = list;
                    // Tables are fetched only after rooms succeed; refreshComplete and clearing
                    // isLoading are left to updateTableInfo's callbacks.
                    updateTableInfo();
                } else {
                    // On a server-reported error, the message is shown and the refresh ends here,
                    // keeping the previous room and table lists.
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
        // refreshComplete is called first on success whatever the result. selRoomNo is kept, so
        // selectedRoom reapplies the current room filter to the new table list.
        application.getTableManager().getTableInfo(this, StringUtil.emptyString(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                mPtrFrame.refreshComplete();
                ServerResult result = ServerResult.parseResult(responseBody);
                if (result.isSuccess()) {
                    List<TableInfo> list = TableInfo.parseTableInfo(result.getReturnList());
                    listTableInfo = list;
                    selectedRoom();
                } else {
                    showShortToast(result.getReturnMsg());
                }
                // Cleared on both branches, so the grids accept taps again even when the server
                // reports an error.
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

    /*
        -----------------------------
        切换桌台
        -----------------------------
     */
    private void selectedTable(TableInfo tableInfo) {
        // The only effect of selecting a table is opening the bottom menu for it.
        showBottomMenu(tableInfo);
    }

    /*
        -----------------------------
        初始化桌台栅格列表
        -----------------------------
     */
    private void setupTableGrid() {
        gridTable = (GridView) findViewById(R.id.gridTable);
        // Like the room grid, any drag closes the menu without a redraw, and returning false keeps
        // normal GridView scrolling and clicks.
        gridTable.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        hideBottomMenu(false);
                        break;
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    default:
                        break;
                }
                return false;
            }
        });
        // Assigned here, before any refresh can call selectedRoom or showBottomMenu, both of which
        // notify it.
        tableGridAdapter = new TableGridAdapter();
        gridTable.setAdapter(tableGridAdapter);
    }

    private TableGridAdapter tableGridAdapter;
    /**
     * Reads listCurrRoomTableInfo on every call, so after selectedRoom reassigns that field,
     * notifyDataSetChanged is enough to show the new list.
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
            final TableInfo tableInfo = listCurrRoomTableInfo.get(position);
            TableGridCellHolder tmpCellHolder;
            View tmpView;
            // Holder pattern: the click listener is attached once per inflated cell. It reads
            // cellHolder.tableInfo at click time, and that field is rebound on every getView, so a
            // recycled cell always selects the table it currently shows.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                tmpView = inflater.inflate(R.layout.table_info_gridcell, parent, false);
                tmpCellHolder = new TableGridCellHolder();
                tmpCellHolder.tableCell = (LinearLayout) tmpView.findViewById(R.id.tableCell);
                tmpCellHolder.tableName = (TextView) tmpView.findViewById(R.id.tableName);
                tmpCellHolder.cusCount = (TextView) tmpView.findViewById(R.id.cusCount);
                tmpCellHolder.amount = (TextView) tmpView.findViewById(R.id.amount);
                final TableGridCellHolder cellHolder = tmpCellHolder;
                // 单击事件
                tmpCellHolder.tableCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLoading) {
                            selectedTable(cellHolder.tableInfo);
                        }
                    }
                });
                tmpView.setTag(tmpCellHolder);
            } else {
                tmpView = convertView;
                tmpCellHolder = (TableGridCellHolder) tmpView.getTag();
            }
            // Background priority is selected, then open, then normal; the selected table is
            // matched by table number, not by object identity, so it is still found after a
            // refresh replaces the objects.
            if (selTableInfo != null && selTableInfo.getNo().equals(tableInfo.getNo())) {
                tmpCellHolder.tableCell.setBackgroundResource(R.drawable.table_grid_selector_sel);
            } else if (tableInfo.isOpen()){
                tmpCellHolder.tableCell.setBackgroundResource(R.drawable.table_grid_selector_open);
            } else {
                tmpCellHolder.tableCell.setBackgroundResource(R.drawable.table_grid_selector);
            }
            tmpCellHolder.tableInfo = tableInfo;
            tmpCellHolder.tableName.setText(tableInfo.getName());
            // The customer count and total amount are shown as raw text followed by the unit
            // strings.
            tmpCellHolder.cusCount.setText(tableInfo.getCustNumber() + getString(R.string.unit_man));
            tmpCellHolder.amount.setText(tableInfo.getTotalAmt() + getString(R.string.unit_coin));
            return tmpView;

        }

        /**
         * Caches the cell's views and the table it is currently bound to.
         */
        class TableGridCellHolder {
            LinearLayout tableCell;
            TextView tableName, cusCount, amount;
            TableInfo tableInfo;

        }

    }

    private void setupPtrFrame() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.container);
        // The last-update time label is tied to this activity.
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                updateRoomInfo();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the table grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, gridTable, header);
            }
        });
    }

    /*
        -----------------------------
        刷新桌台列表事件
        -----------------------------
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the ten table-action request codes are handled here, and only an OK result
        // refreshes; cancelled actions leave the list as it is.
        switch (requestCode) {
            case RQ_TableOpenActivity:
            case RQ_TableChangeActivity:
            case RQ_TableMergeActivity:
            case RQ_TableEditActivity:
            case RQ_TableCancelActivity:
            case RQ_TableReturnFoodActivity:
            case RQ_TableHurryActivity:
            case RQ_TableWakeActivity:
            case RQ_TableConfirmQtyActivity:
            case RQ_TableBillActivity:
                if (resultCode == RESULT_OK) {
                    // 若桌台有更变的话，刷新桌台列表
                    mPtrFrame.autoRefresh();
                }
                break;
        }
    }

    /*
        -----------------------------
        房间栅格列表
        -----------------------------
     */
    private class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomHolder> {
        @Override
        public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(HomeActivity.this).inflate(R.layout.room_info_gridcell, parent, false);
            RoomHolder vh = new RoomHolder(v);
            ViewGroup.LayoutParams lp = vh.roomCell.getLayoutParams();
            // Each cell's width is set to a quarter of the RecyclerView's width, so four columns
            // fill one page.
            lp.width = parent.getWidth() / 4;
            vh.roomCell.setLayoutParams(lp);
            return vh;
        }

        @Override
        public void onBindViewHolder(RoomHolder holder, int position) {
            // positionTable translates the adapter position into a list index. A cell is
            // highlighted when its room number equals selRoomNo; padding rooms have empty numbers
            // and so never match a non-empty selection.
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
            // The count includes the padding rooms, so it matches the length positionTable was
            // computed for.
            return listRoomInfo.size();
        }

        class RoomHolder extends RecyclerView.ViewHolder {
            LinearLayout roomCell;
            TextView roomNo, roomName;

            public RoomHolder(View itemView) {
                super(itemView);
                roomCell = (LinearLayout) itemView.findViewById(R.id.roomCell);
                roomNo = (TextView) itemView.findViewById(R.id.roomNo);
                roomName = (TextView) itemView.findViewById(R.id.roomName);
                // The room number is read from the cell's displayed text. Taps during a load, on
                // padding cells with empty text, or on the already selected room are ignored, so
                // selectedRoom runs only when the selection actually changes.
                roomCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isLoading) {
                            String tmp = roomNo.getText().toString();
                            if (!StringUtil.isEmptyString(tmp) && !selRoomNo.equals(tmp)) {
                                selRoomNo = tmp;
                                selectedRoom();
                            }
                        }
                    }
                });
            }
        }
    }

}

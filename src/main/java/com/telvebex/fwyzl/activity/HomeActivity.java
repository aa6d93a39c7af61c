/*
 * Runs a waiter's home screen: a paged room grid filters a grid of tables, and tapping a table
 * slides up an action panel whose buttons each open a table screen for a result. Room and table
 * data come from tableManager.getAllRoomsAndTables. Its callback is moved to the UI thread and
 * handed to onRoomsLoaded, which selects the first room and filters tables through
 * updateTableList. While the screen is resumed and retainState is set, a Handler polls the
 * unconfirmed-desk list every 10 seconds through the waiter presenter, logging in again when the
 * server asks for it and showing a count badge. onActivityResult reloads rooms after most table
 * operations and chains table opening into the menu screens, while the loadingRooms flag blocks
 * room and table taps during a load.
 */
package com.telvebex.fwyzl.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telvebex.core.domain.waiter.WaitingConfirmDesk;
import com.telvebex.core.ui.RecyclerView.PagedRecyclerView;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.HomeBaseActivity;
import com.telvebex.fwyzl.model.WaiterLoginResp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.order.ui.RoomAdapter;
import app.order.ui.TableListAdapter;
import app.coupon.pay.BillQueryService;
import pay.mvp.BillPresenter;
import pay.mvp.BillView;
import pos.server.PosServerApi;
import pos.server.PosServerCallback;
import app.server.BillItem;
import app.server.PayAmounts;
import app.server.RoomInfo;
import app.server.ServerResult;
import app.server.StoreInfo;
import app.server.TableInfo;
import app.util2.StringUtils;
import waiter.WaiterPresenterImpl;

import telvebex.model.system.ActionWith;

/**
 * Receives callbacks both as BillView and as PosServerCallback. Both presenters are built in
 * onCreate with this activity passed twice, so their results come back into the Callback methods
 * below rather than being returned from the calls.
 */
public class HomeActivity extends
        HomeBaseActivity implements BillView, PosServerCallback {
    /**
     * Bar that holds the unconfirmed-order label. Both the empty state and the counted state make
     * it visible, so it stays shown once any poll has succeeded.
     */
    private RelativeLayout unconfirmPanel;
    private TextView unconfirmText;
    /**
     * When there are no unconfirmed desks the badge is set INVISIBLE rather than GONE, so it keeps
     * its space in the panel layout.
     */
    private View unconfirmBadge;

    // 房间主网格管理
    private PagedRecyclerView roomGrid;
    /**
     * The adapter owns the selected-room highlight; onRoomsLoaded and the room-select listener
     * push selectedRoomNo into it.
     */
    private RoomAdapter roomAdapter;

    private GridView tableGrid;// 桌台网格管理
    private TableListAdapter tableAdapter;

    /**
     * Holds the list returned by roomAdapter.updateDataSource, so it is whatever the adapter now
     * displays rather than the raw callback list.
     */
    private List rooms = new ArrayList<>();
    /**
     * Complete table list from the last non-null load. updateTableList always filters from this
     * list, never from shownTables.
     */
    private List allTables = new ArrayList<>();
    /**
     * The tables handed to tableAdapter. This is either the same list object as allTables, when no
     * room filter applies, or a fresh filtered list.
     */
    private List shownTables = new ArrayList<>();
    /**
     * Room number used as the table filter. It is null until the first non-empty room list
     * arrives, and when it equals the localized prompt_all text no filter is applied.
     */
    private String selectedRoomNo;
    /**
     * The table whose panel is showing. selectTableInfo sets it and hideTableInfo clears it;
     * hiding leaves the table manager's current table unchanged.
     */
    private TableInfo selectedTableInfo;// 已选择桌台操作管理
    private LinearLayout tableInfoPanel;
    private TextView tableInfoText;
    private Button tableActionButton;
    /**
     * True while the action panel is visible. It gates the work in hideTableInfo and decides what
     * the back key does.
     */
    private boolean tableInfoShown;
    /**
     * Keeps fetchUnconfirmDesks from overlapping with itself. It is set before each request and
     * cleared by onUnconfirmDesksLoaded or, after a re-login, by saasLoginCallback.
     */
    private boolean unconfirmLoading = false;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True from loadRoomsAndTables until onRoomsLoaded. The room and table click listeners ignore
     * taps in that window, so a selection cannot act on lists that are about to be replaced.
     */
    private boolean loadingRooms;

    private BillPresenter billPresenter;
    private PosServerApi waiterPresenter;
    /**
     * startRefreshTimer creates this once and keeps it for the activity's life, so
     * stopRefreshTimer can remove the same Runnable it posted.
     */
    private Handler refreshHandler;
    private Runnable refreshTask;

    /**
     * 销毁账单业务
     */
    private void destroyBillPresenter() {
        if (billPresenter != null) {
            billPresenter.onDestroy();
        }
    }

    /**
     * 销毁服务员业务
     */
    private void destroyWaiterPresenter() {
        if (waiterPresenter != null) {
            waiterPresenter.onDestroy();
        }
    }

    /**
     * 获取未确认桌台列表
     */
    private void fetchUnconfirmDesks() {
        // While a poll is still in flight, later ticks return here, so the 10-second timer never
        // stacks requests.
        if (unconfirmLoading) {
            return;
        }
        unconfirmLoading = true;
        // The result comes back through getUnConfirmDeskListCallback. The token sent here is the
        // one that saasLoginCallback replaces after a re-login.
        waiterPresenter.getUnConfirmDeskList(
                getAppConfig().DogNo,
                getAppConfig().Account,
                application.getLoginUser().getMcToken());
    }

    /**
     * 完成账单支付
     */
    private void finishBillPayment() {
        // finishBillStepPayCallback hides this loading indicator again.
        showLoading();
        // Settles the step payment for the table manager's current table using the logged-in
        // user's account and password. It is reached only from onActivityResult's request 24
        // branch, after the user confirms.
        billPresenter.finishBillStepPay(
                retainState,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                application.getTableManager().getCurrTableNo());
    }

    /**
     * 重新加载房间和桌台数据
     */
    private void loadRoomsAndTables() {
        // Set before the request so that table and room taps stay blocked until onRoomsLoaded
        // clears the flag.
        loadingRooms = true;
        // The database argument is passed only when retainState is true and is null otherwise.
        // Results arrive through getAllRoomsAndTablesCallback.
        tableManager.getAllRoomsAndTables(
                retainState,
                getAppConfig().DogNo,
                getAppConfig().DogPwd,
                getFWYZLApplication().getLoginUser().getAccount(),
                getFWYZLApplication().getLoginUser().getPassword(),
                retainState ? application.getDatabase() : null);
    }

    /**
     * 隐藏已选择桌台操作面板
     */
    private void hideTableInfo(boolean unselect) {
        // Does nothing when the panel is already hidden, so the frequent calls from touch-move
        // events leave the views and the adapter untouched.
        if (tableInfoShown) {
            tableInfoShown = false;
            tableInfoText.setText(StringUtils.emptyString());
            tableInfoPanel.setVisibility(View.GONE);
            selectedTableInfo = null;
            // With unselect false the grid keeps its highlight even though selectedTableInfo is
            // now null; only true also clears the adapter's selection and redraws it.
            if (unselect) {
                tableAdapter.updateSelectedTableInfo(null);
                tableAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示空的未确认面板
     */
    private void showEmptyUnconfirmPanel() {
        // Used when a poll returns an empty list: the panel stays visible with the plain label and
        // without the badge.
        unconfirmPanel.setVisibility(View.VISIBLE);
        unconfirmBadge.setVisibility(View.INVISIBLE);
        unconfirmText.setText(getString(R.string.label_order_unconfirmed));
    }

    /**
     * 确保账单业务可用
     */
    private void ensureBillPresenter() {
        // Creates the presenter only once. onCreate calls this, and any later call reuses the same
        // instance.
        if (billPresenter == null) {
            billPresenter = new BillQueryService(this, this, getAppConfig());
        }
    }

    /**
     * 确保服务员业务可用
     */
    private void ensureWaiterPresenter() {
        if (waiterPresenter == null) {
            waiterPresenter = new WaiterPresenterImpl(this, this);
        }
    }

    /**
     * 处理房间和桌台加载结果
     */
    private void onRoomsLoaded(List rooms, List allTables) {
        // Cleared first so that a failed load, which delivers null lists, still re-enables taps
        // and stops the spinner.
        loadingRooms = false;
        refreshLayout.setRefreshing(false);
        // A null room list leaves the current rooms, page count and selection unchanged.
        if (rooms != null) {
            roomGrid.setHorizontalGridTotalPage(rooms.size(), 2, 4);
            // Each load with rooms resets the filter to the first room. For example, rooms [R1,
            // R2] select R1's number even if R2 was chosen before the reload.
            if (!rooms.isEmpty()) {
                selectedRoomNo = ((RoomInfo) rooms.get(0)).getNo();
                roomAdapter.updateSelectedRoomNo(selectedRoomNo);
            }
            this.rooms = roomAdapter.updateDataSource(rooms);
        }
        if (allTables != null) {
            this.allTables = allTables;
            // An empty table list is stored, but updateTableList is not called, so the grid is not
            // re-filtered and only a toast is shown.
            if (allTables.isEmpty()) {
                showLongOrShortToast(getString(R.string.prompt_no_table));
            } else {
                // Filters allTables by the room just chosen above and closes any open panel.
                updateTableList();
            }
        }
    }

    /**
     * 打开桌台账单页面
     */
    private void startBillScreen() {
        // Uses the same title format and request code 23 as the table_action_btn_9 button. The
        // "%s(%s)" format puts the current table number and name in parentheses after the bill
        // title.
        TableBillActivity.actionStartForResult(
                this,
                String.format(Locale.getDefault(),
                        "%s(%s)", getString(R.string.title_table_bill),
                        application.getTableManager().getCurrTableNoAndName()),
                StringUtils.emptyString(), 23);
    }

    /**
     * 处理未确认桌台加载结果
     */
    private void onUnconfirmDesksLoaded(boolean isSuccessful,
                                        List waitingConfirmDeskList,
                                        boolean shouldLogin) {
        // A failed call or a null list only releases the guard and leaves the panel as it was.
        if (!isSuccessful || waitingConfirmDeskList == null) {
            unconfirmLoading = false;
            return;
        }
        // The server needs a new token, so log in again. unconfirmLoading stays set until
        // saasLoginCallback, which keeps the timer from polling with the old token in the
        // meantime; the next tick after login uses the new one.
        if (shouldLogin) {
            waiterPresenter.saasLogin(
                    getAppConfig().DogNo,
                    getAppConfig().Account,
                    getAppConfig().Password,
                    0);
            return;
        }
        // A non-empty list shows the count, e.g. two waiting desks give a count of 2.
        if (waitingConfirmDeskList.isEmpty()) {
            showEmptyUnconfirmPanel();
        } else {
            showUnconfirmCount(waitingConfirmDeskList.size());
        }
        unconfirmLoading = false;
    }

    /**
     * 页面启动后刷新数据
     */
    private void refreshOnStart() {
        refreshRooms();
    }

    /**
     * 打开点菜页面
     */
    private void openCustomerCountScreen(String customerNumber,
                                         String waiterId) {
        // Reads the current table that selectTableInfo stored in the table manager. The customer
        // number is written back onto that shared TableInfo before the order manager copies the
        // desk number and count from it.
        TableInfo tableInfo = application.getTableManager()
                .getCurrTableInfo();
        tableInfo.custNumber = customerNumber;
        application.getOrderManager()
                .setTableNo(tableInfo.deskNo);
        // The lock flag is the inverse of supportNewKaiTai: false when it holds, true otherwise.
        if (ServerResult.supportNewKaiTai()) {// 新版开台
            application.getOrderManager().setIsLockTable(false);
        } else {// 旧版开台
            application.getOrderManager().setIsLockTable(true);
        }
        // parseToInt is given 0 as the fallback for a customer number string it cannot parse.
        application.getOrderManager().setCusCount(
                StringUtils.parseToInt(tableInfo.custNumber, 0));
        application.getOrderManager().setWaiterManId(waiterId);
        // Request code 110 has no branch in onActivityResult, so returning from this screen does
        // not trigger a reload here.
        MenuActivity.actionStartForResult(this, 110);
    }

    /**
     * 打开简约菜单页面
     */
    private void openSimpleMenuScreen(String customerNumber,
                                      String waiterId) {
        // Prepares the order manager exactly as openCustomerCountScreen does and differs only in
        // opening MenuSimpleActivity with request code 111.
        TableInfo tableInfo = application.getTableManager()
                .getCurrTableInfo();
        tableInfo.custNumber = customerNumber;
        application.getOrderManager()
                .setTableNo(tableInfo.deskNo);
        if (ServerResult.supportNewKaiTai()) {// 新版开台
            application.getOrderManager().setIsLockTable(false);
        } else {// 旧版开台
            application.getOrderManager().setIsLockTable(true);
        }
        application.getOrderManager().setCusCount(
                StringUtils.parseToInt(tableInfo.custNumber, 0));
        application.getOrderManager().setWaiterManId(waiterId);
        MenuSimpleActivity.actionStartForResult(this, 111);
    }

    /**
     * 刷新房间数据
     */
    private void refreshRooms() {
        // Programmatic reloads turn the spinner on themselves. Pull-to-refresh skips this method
        // because the swipe gesture already shows the spinner.
        refreshLayout.setRefreshing(true);
        loadRoomsAndTables();
    }

    private void updateTableList() {
        // Until the first non-empty room list arrives, selectedRoomNo is null and all tables are
        // shown. The "all" room is matched against the localized prompt_all text, not a room
        // code.
        if (selectedRoomNo == null || selectedRoomNo.equals(getString(R.string.prompt_all))) {
            shownTables = allTables;
        } else {
            shownTables = new ArrayList<>();
            // Example: with selectedRoomNo "A" and tables in rooms A, B, A, the result holds the
            // two A tables in their original order.
            for (TableInfo tableInfo : (List<TableInfo>) allTables) {
                if (selectedRoomNo.equals(tableInfo.roomNo)) {
                    shownTables.add(tableInfo);
                }
            }
        }
        // The room adapter is redrawn as well, so its highlight follows the current
        // selectedRoomNo.
        roomAdapter.notifyDataSetChanged();
        tableAdapter.updateDataSource(shownTables);
        tableAdapter.notifyDataSetChanged();
        // Every re-filter closes the open panel but leaves the adapter's table selection as it was
        // set.
        hideTableInfo(false);
    }

    /**
     * Adapter taps reach here through dispatchTableSelected, after the loadingRooms check in the
     * grid listener.
     */
    private void onTableSelected(TableInfo tableInfo) {
        selectTableInfo(tableInfo);
    }

    private void initTableButtons() {
        this.tableInfoPanel = ((LinearLayout) findViewById(R.id.section_layout));
        this.tableInfoText = ((TextView) findViewById(R.id.prompt_text));
        this.tableActionButton = ((Button) findViewById(R.id.table_info_action_btn));
        // The empty listener makes the panel clickable, so taps on the panel itself are consumed
        // there instead of reaching the views beneath it.
        findViewById(R.id.section_layout).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        findViewById(R.id.bill_area_close_btn)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hideTableInfo(false);
                    }
                });
        // selectTableInfo labels this button as change or open. The click re-reads the table
        // manager's current table, so the branch follows the table's isOpen state at the moment of
        // the tap.
        tableActionButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableInfo currTableInfo = application
                                .getTableManager().getCurrTableInfo();
                        if (currTableInfo != null) {
                            // An open table goes to the change screen (request 15); otherwise the
                            // open screen is launched with false and request 14.
                            if (currTableInfo.isOpen()) {// 若已开台
                                TableChangeActivity.actionStartForResult(
                                        HomeActivity.this,
                                        getString(R.string.title_table_change)
                                                + "("
                                                + application
                                                .getTableManager()
                                                .getCurrTableNoAndName()
                                                + ")", 15);
                            } else {
                                TableOpenActivity.actionStartForResult(
                                        HomeActivity.this, getString(
                                                R.string.title_table_open)
                                                + "("
                                                + application
                                                .getTableManager()
                                                .getCurrTableNoAndName()
                                                + ")", false, 14);
                            }
                        }
                    }
                });
        // Order button. A table in the DaiQing state is refused. An open table goes straight to
        // the menu; otherwise the table is opened first with request 141, and its RESULT_OK
        // continues into the menu from onActivityResult.
        findViewById(R.id.table_action_btn_1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableInfo currTableInfo = application.getTableManager()
                                .getCurrTableInfo();
                        if (currTableInfo != null && currTableInfo.isDaiQing()) {
                            showToastOrMsgBox(R.string.prompt_daiqing);
                            return;
                        }
                        if (currTableInfo != null && currTableInfo.isOpen()) {// 若已开台
                            openCustomerCountFrom(HomeActivity.this,
                                    currTableInfo.custNumber,
                                    application.getLoginUser().getAccount());
                        } else {
                            // Passes true here, unlike the panel's open button, and uses request
                            // code 141 so the menu follows once the table is open.
                            TableOpenActivity.actionStartForResult(
                                    HomeActivity.this,
                                    getString(R.string.title_table_open)
                                            + "("
                                            + application.getTableManager()
                                            .getCurrTableNoAndName() + ")",
                                    true, 141);
                            return;
                        }
                    }
                });
        // Works like the order button but for the simple menu, continuing through request code
        // 142.
        findViewById(R.id.table_action_btn_simple_menu).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableInfo currTableInfo = application.getTableManager()
                                .getCurrTableInfo();
                        if (currTableInfo != null && currTableInfo.isDaiQing()) {
                            showToastOrMsgBox(R.string.prompt_daiqing);
                            return;
                        }
                        if (currTableInfo != null && currTableInfo.isOpen()) {// 若已开台
                            openSimpleMenuFrom(HomeActivity.this,
                                    currTableInfo.custNumber,
                                    application.getLoginUser().getAccount());
                        } else {
                            TableOpenActivity.actionStartForResult(
                                    HomeActivity.this,
                                    getString(R.string.title_table_open)
                                            + "("
                                            + application.getTableManager()
                                            .getCurrTableNoAndName() + ")",
                                    true,
                                    142);
                            return;
                        }
                    }
                });
        // Each remaining button opens one table operation with the current table's number and name
        // in its title. Their request codes 16 through 23 all lead to a room reload on RESULT_OK.
        findViewById(R.id.table_action_btn_2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableMergeActivity.actionStartForResult(
                                HomeActivity.this,
                                getString(R.string.title_table_merge)
                                        + "("
                                        + application.getTableManager()
                                        .getCurrTableNoAndName() + ")",
                                16);
                    }
                });
        findViewById(R.id.table_action_btn_3).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableEditActivity.actionStartForResult(
                                HomeActivity.this,
                                getString(R.string.title_table_modify)
                                        + "("
                                        + application.getTableManager()
                                        .getCurrTableNoAndName() + ")",
                                17);
                    }
                });
        findViewById(R.id.table_action_btn_4).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableCancelActivity.actionStartForResult(
                                HomeActivity.this,
                                getString(R.string.title_table_cancel)
                                        + "("
                                        + application.getTableManager()
                                        .getCurrTableNoAndName() + ")",
                                18);
                    }
                });
        findViewById(R.id.table_action_btn_5).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableReturnFoodActivity.actionStartForResult(
                                HomeActivity.this,
                                getString(R.string.title_table_retreat)
                                        + "("
                                        + application.getTableManager()
                                        .getCurrTableNoAndName() + ")",
                                19);
                    }
                });
        findViewById(R.id.table_action_btn_6).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableHurryActivity.actionStartForResult(
                                HomeActivity.this,
                                getString(R.string.btn_pressed_meal)
                                        + "("
                                        + application.getTableManager()
                                        .getCurrTableNoAndName() + ")",
                                20);
                    }
                });
        findViewById(R.id.table_action_btn_7).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableWakeActivity.actionStartForResult(
                                HomeActivity.this,
                                getString(R.string.title_table_weakup)
                                        + "("
                                        + application.getTableManager()
                                        .getCurrTableNoAndName() + ")",
                                21);
                    }
                });
        findViewById(R.id.table_action_btn_8).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableConfirmQtyActivity
                                .actionStartForResult(
                                        HomeActivity.this,
                                        getString(R.string.title_table_confirm_no)
                                                + "("
                                                + application
                                                .getTableManager()
                                                .getCurrTableNoAndName()
                                                + ")",
                                        22);
                    }
                });
        findViewById(R.id.table_action_btn_9).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TableBillActivity.actionStartForResult(
                                HomeActivity.this,
                                String.format(Locale.getDefault(),
                                        "%s(%s)",
                                        getString(R.string.title_table_bill),
                                        application.getTableManager()
                                                .getCurrTableNoAndName()),
                                StringUtils.emptyString(), 23);
                    }
                });
    }

    private void initRoomGrid() {
        this.roomGrid = ((PagedRecyclerView) findViewById(R.id.room_rv));
        // Returning false leaves the grid's own scrolling intact; the listener only closes the
        // panel once the user starts dragging.
        this.roomGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    hideTableInfoFrom(HomeActivity.this, false);
                }
                return false;
            }
        });
        roomGrid.setHorizontalGridLayout(this, 2);
        this.roomAdapter = new RoomAdapter(
                this,
                new RoomAdapter.RoomSelectListener() {
                    @Override
                    public void onRoomSelected(String roomNo) {
                        // Taps are ignored during a load and for blank room numbers, and choosing
                        // the room that is already selected changes nothing.
                        if (isLoadingRooms(HomeActivity.this)) {
                            return;
                        }
                        if (StringUtils.isNullOrTrimEmpty(roomNo)) {
                            return;
                        }
                        if (!getSelectedRoomNo(HomeActivity.this)
                                .equals(roomNo)) {
                            // The filter, the highlight and the table list are updated together,
                            // so the adapter never highlights a room other than the one being
                            // filtered.
                            setSelectedRoomNo(
                                    HomeActivity.this, roomNo);
                            getRoomAdapter(HomeActivity.this)
                                    .updateSelectedRoomNo(
                                            getSelectedRoomNo(
                                                    HomeActivity.this));
                            updateTableListFrom(HomeActivity.this);
                        }
                    }
                });
        this.roomGrid.setAdapter(roomAdapter);
    }

    private void initRefreshLayout() {
        this.refreshLayout = ((SwipeRefreshLayout) findViewById(R.id.bill_swipe_layout));
        this.refreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Calls loadRoomsAndTables directly because the swipe gesture has already
                        // turned the spinner on; onRoomsLoaded turns it off.
                        reloadRooms(HomeActivity.this);
                    }
                });
    }

    private void initTableGrid() {
        this.tableGrid = (GridView) findViewById(R.id.table_rv);
        this.tableGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Same drag-to-dismiss rule as the room grid, again keeping the table
                    // highlight.
                    hideTableInfoFrom(HomeActivity.this, false);
                }
                return false;
            }
        });
        this.tableAdapter = new TableListAdapter(this,
                new TableListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(TableInfo tableInfo) {
                        // Taps during a load are dropped because onRoomsLoaded may replace the
                        // list this item came from.
                        if (isLoadingRooms(HomeActivity.this)) {
                            return;
                        }
                        dispatchTableSelected(HomeActivity.this, tableInfo);
                    }
                });
        // The adapter starts with the current lists, which are still empty when this runs from
        // onCreate.
        tableAdapter.updateDataSource(shownTables);
        tableAdapter.updateSelectedTableInfo(selectedTableInfo);
        tableGrid.setAdapter(tableAdapter);
    }

    /**
     * 选择桌台
     */
    private void selectTableInfo(TableInfo tableInfo) {
        // Hiding first resets tableInfoShown, so the block below runs on every non-null selection
        // and replays the slide animation even when switching straight from one table to another.
        hideTableInfo(false);
        // Every panel button and menu opener reads the table manager's current table, so it is
        // updated here even when the selection is null.
        application.getTableManager().setCurrTableInfo(tableInfo);
        tableAdapter.updateSelectedTableInfo(tableInfo);
        selectedTableInfo = tableInfo;
        // A null table leaves the panel hidden and asks the user to pick a table first.
        if (tableInfo == null) {
            showToastOrMsgBox(R.string.prompt_select_table_first);
        } else {
            if (!tableInfoShown) {
                tableInfoShown = true;
                tableAdapter.notifyDataSetChanged();
                tableInfoPanel.setVisibility(View.VISIBLE);
                // Renders the section label, then the desk name, then the desk number in
                // parentheses, as label:name(no).
                this.tableInfoText
                        .setText(String.format(Locale.CHINA,
                                "%s:%s(%s)",
                                getString(R.string.section_table),
                                tableInfo.deskName, tableInfo.deskNo));
                if (tableInfo.isOpen()) {// 若已开台
                    this.tableActionButton
                            .setText(getString(R.string.title_table_change));
                } else {
                    tableActionButton
                            .setText(getString(R.string.title_table_open));
                }
                // The panel starts one parent height below its resting place and moves up to it
                // with no sideways movement, so it slides up over the 180 ms set below.
                TranslateAnimation translateAnimation = new TranslateAnimation(
                        Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F,
                        Animation.RELATIVE_TO_PARENT, 1.0F,
                        Animation.RELATIVE_TO_PARENT, 0.0F);
                translateAnimation.setDuration(180L);
                translateAnimation.setInterpolator(
                        AnimationUtils.loadInterpolator(this,
                                android.R.anim.accelerate_decelerate_interpolator));
                tableInfoPanel.startAnimation(translateAnimation);
            }
        }
    }

    private void showUnconfirmCount(int count) {
        unconfirmPanel.setVisibility(View.VISIBLE);
        unconfirmBadge.setVisibility(View.VISIBLE);
        // The sound plays on every poll that finds desks, because nothing compares the count with
        // the previous one.
        bridge.playNewUnconfirmOrderSound();
        // For example, a count of 3 shows the count label followed by "(3)".
        this.unconfirmText.setText(String.format(Locale.CHINA,
                "%s(%d)", getString(R.string.label_order_unconfirmed_count),
                count));
    }

    /**
     * 启动刷新计时器
     */
    private void startRefreshTimer() {
        // Polling runs only when retainState is set, so without it onResume starts nothing.
        if (!retainState) return;
        // The Handler and Runnable are built once and reused on later resumes, so stopRefreshTimer
        // removes them by identity.
        if (refreshHandler == null) {
            refreshHandler = new Handler();
            refreshTask = new Runnable() {
                @Override
                public void run() {
                    // The task reschedules itself after each tick, so polling repeats every 10
                    // seconds until stopRefreshTimer removes it.
                    tickUnconfirmPoll(HomeActivity.this);
                    getRefreshHandler(HomeActivity.this)
                            .postDelayed(this, 10_000);
                }
            };
        }
        // The first poll runs 10 seconds after resume, not immediately: a resume at t=0 polls at
        // 10 s, 20 s and so on. A poll that finds one still in flight skips without blocking the
        // next tick.
        refreshHandler.postDelayed(refreshTask, 10_000);
    }

    /**
     * 停止刷新计时器
     */
    private void stopRefreshTimer() {
        // Removing the pending callback also ends the self-rescheduling chain, since a task that
        // never runs does not post itself again.
        if (refreshHandler != null && refreshTask != null) {
            refreshHandler.removeCallbacks(refreshTask);
        }
    }

    /**
     * 处理返回事件
     */
    @Override
    protected boolean isBackAllowed() {
        // Every path returns false, so the default back handling never runs. An open menu is
        // closed through refreshAfterResult, an open panel is hidden, and otherwise polling stops
        // and exitAppDelay is asked to close the app.
        if (shareHelper.menuOpen) {
            refreshAfterResult();
            return false;
        }
        if (tableInfoShown) {
            hideTableInfo(false);
            return false;
        }
        stopRefreshTimer();
        application.exitAppDelay();
        return false;
    }

    /**
     * 处理服务检查回调
     */
    @Override
    public void checkServerStatusCallback(boolean isSuccessful, String message, String stateCode, String serverTime, StoreInfo storeInfo) {

    }

    /**
     * 处理连接客户端回调
     */
    @Override
    public void connectToClientCallback(boolean isSuccessful, String orderNo, String message, String regNo, String deskNo) {

    }

    /**
     * 处理分步支付完成回调
     */
    @Override
    public void finishBillStepPayCallback(boolean isSuccessful, boolean canRetain, String message) {
        // Pairs with the showLoading in finishBillPayment.
        hideLoading();
        if (isSuccessful) {
            showToastOrMsgBox(message);
            return;
        }
        // A failure that can be retained shows a message box with request code 25, which
        // onActivityResult handles like a table operation by reloading rooms on RESULT_OK.
        if (canRetain) {
            showMessageBox(message, true, true, 5, 25);
        } else {
            showToastOrMsgBox(message);
        }
    }

    /**
     * 获取房间和桌台基础数据
     */
    @Override
    public void getAllRoomsAndTablesCallback(boolean isSuccessful, String message, ServerResult serverResult, final List<RoomInfo> roomList, final List<TableInfo> tableList) {
        // The failure branch only shows the message. Both outcomes still reach onRoomsLoaded, so
        // loadingRooms and the spinner are always reset.
        if (!isSuccessful) {
            showToastOrMsgBox(message);
        }
        // Views may only be touched on the UI thread; runOnUiThread posts the work there, or runs
        // it at once if the callback is already on that thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRoomsLoaded(roomList, tableList);
            }
        });
    }

    /**
     * 获取账单列表
     */
    @Override
    public void getBillListCallback(boolean isSuccessful, boolean canRetain, boolean canCancel, String message, String cardNo, String discountAmount, String discountCount, String disFeeAmount, List<BillItem> itemList, String takeMode, String billCode, String mainPayCode, double totalAmount) {

    }

    /**
     * 获取票据付款信息
     */
    @Override
    public void getBillPaymentInfoCallback(boolean isSuccessful, boolean isOpen, String message, boolean canRetain, final PayAmounts payAmounts) {
        // Loading is hidden before any branch, so every outcome clears it.
        hideLoading();
        if (isSuccessful) {
            showToastOrMsgBox(message);
            return;
        }
        // A closed bill stops here with a message box, before payAmounts is read.
        if (!isOpen) {// 若账单未打开，直接弹出错误提示
            showMessageBox(message, true, true, 5, 0);
            return;
        }
        // The checks run in order: an amount still to pay opens the bill screen; otherwise a step
        // payment asks for confirmation; anything else is reported as a failed edit.
        if (payAmounts.needPay()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startBillScreen();
                }
            });
        } else if (payAmounts.isStepPay()) {
            // The confirmation uses request code 24, whose RESULT_OK in onActivityResult calls
            // finishBillPayment.
            showConfirm(getString(R.string.prompt_pre_pay), getString(R.string.title_finish_step_pay), getString(com.sunmi.paylib.R.string.cancel), getString(com.sunmi.paylib.R.string.confirm), 24);
        } else {
            showMessageBox(getString(R.string.message_edit_finish_failed), true, true, 5, 0);
        }
    }

    /**
     * 获取未确认桌台列表
     */
    @Override
    public void getUnConfirmDeskListCallback(boolean isSuccessful, String message, final boolean shouldLogin, final List<WaitingConfirmDesk> waitingConfirmDeskList) {
        // Hands the result to the UI thread, where onUnconfirmDesksLoaded updates the views and
        // releases the poll guard.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUnconfirmDesksLoaded(isSuccessful, waitingConfirmDeskList, shouldLogin);
            }
        });
    }

    /**
     * 处理 Activity 返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent inIntent) {
        super.onActivityResult(requestCode, resultCode, inIntent);
        // Codes 14 through 23 come from the panel and bill screens, and 25 from the retain message
        // box. All of them simply reload rooms when the result is RESULT_OK.
        if (requestCode == 14
                || requestCode == 15
                || requestCode == 16
                || requestCode == 17
                || requestCode == 18
                || requestCode == 19
                || requestCode == 20
                || requestCode == 21
                || requestCode == 22
                || requestCode == 23
                || requestCode == 25) {
            if (resultCode == RESULT_OK) {// 若操作成功
                refreshRooms();
            }
        } else if (requestCode == 141) {
            // The open screen's result carries the customer number and waiter id for the menu.
            // Rooms reload afterwards whether or not the table was opened.
            if (resultCode == RESULT_OK) {
                openCustomerCountFrom(
                        this,
                        TableOpenActivity.getCusNo(inIntent),
                        TableOpenActivity.getWaiterId(inIntent));
            }
            refreshRooms();
        } else if (requestCode == 142) {
            if (resultCode == RESULT_OK) {
                openSimpleMenuFrom(
                        this,
                        TableOpenActivity.getCusNo(inIntent),
                        TableOpenActivity.getWaiterId(inIntent));
            }
            refreshRooms();
        } else if (requestCode == 24) {// 确认分步支付
            // Only a confirmed step payment goes on to finishBillPayment; a cancel does nothing.
            if (resultCode == RESULT_OK) {
                finishBillPayment();
            }
        } else if (requestCode == 26) {
            // Request 26 comes from the unconfirmed-orders page opened by tapping unconfirmText.
            // On RESULT_OK it polls again at once instead of waiting for the next tick.
            if (resultCode == RESULT_OK) {// 待确认桌台操作完成
                fetchUnconfirmDesks();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        this.unconfirmPanel = ((RelativeLayout) findViewById(R.id.unconfirm_layout));
        this.unconfirmText = ((TextView) findViewById(R.id.unconfirm_text));
        this.unconfirmBadge = findViewById(R.id.unconfirm_icon);
        Toolbar toolbar = setupToolbar(null);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareSecondary();
            }
        });
        this.unconfirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the unconfirmed-orders page with request code 26; the page name string is
                // passed through unchanged.
                SaasMcActivity.actionStartForResult(
                        HomeActivity.this,
                        "WaiterOrderDashboardForApp",
                        getString(R.string.label_inquire_order),
                        26);
            }
        });
        initTableManager();
        startActionWith(new ActionWith<View>() {
            @Override
            public void doAction(View view) {
                // Also closes the panel through the startActionWith hook, keeping the highlight.
                // Like the touch listeners, it always passes false.
                hideTableInfoFrom(HomeActivity.this, false);
            }
        });
        initTableButtons();
        initRoomGrid();
        initTableGrid();
        initRefreshLayout();
        sharePrimaryInfo();
        shareText(getAppConfig().DogNo);
        // Both presenters must exist before the first posted load and before onResume starts
        // polling, which calls into waiterPresenter.
        ensureBillPresenter();
        ensureWaiterPresenter();
        // Posted to the view's message queue so the first load starts after onCreate returns and
        // the layout is attached. refreshLayout must already be set by initRefreshLayout.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshOnStart();
            }
        });
    }

    /**
     * 页面销毁时释放所有业务资源
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Presenters and the table manager are released after super.onDestroy; the refresh timer
        // has already been stopped in onPause.
        destroyBillPresenter();
        destroyWaiterPresenter();
        releaseTableManager();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not in the foreground; onResume restarts it.
        stopRefreshTimer();
    }

    /**
     * 恢复后继续轮询未确认桌台
     */
    @Override
    public void onResume() {
        super.onResume();
        startRefreshTimer();
    }

    @Override
    public void saasLoginCallback(boolean isSuccessful, String message, int state, WaiterLoginResp resp) {
        // Releases the poll guard left set by the re-login branch of onUnconfirmDesksLoaded,
        // whether or not login succeeded. On success the new token is used by the next
        // fetchUnconfirmDesks.
        unconfirmLoading = false;
        if (isSuccessful) {
            application.getLoginUser().setMcToken(resp.Token);
        }
    }

    /**
     * These static helpers let the anonymous listeners and the timer task reach private members;
     * each one only forwards to the given instance.
     */
    static void tickUnconfirmPoll(HomeActivity action) {
        action.fetchUnconfirmDesks();
    }

    static void reloadRooms(HomeActivity action) {
        action.loadRoomsAndTables();
    }

    static boolean isLoadingRooms(HomeActivity action) {
        return action.loadingRooms;
    }

    static Handler getRefreshHandler(HomeActivity action) {
        return action.refreshHandler;
    }

    static String getSelectedRoomNo(HomeActivity action) {
        return action.selectedRoomNo;
    }

    static RoomAdapter getRoomAdapter(HomeActivity action) {
        return action.roomAdapter;
    }

    static void setSelectedRoomNo(HomeActivity action, String roomNo) {
        action.selectedRoomNo = roomNo;
    }

    /**
     * Called from touch-move and startActionWith listeners, always with false, so the grid
     * highlight is kept.
     */
    static void hideTableInfoFrom(HomeActivity action, boolean unselect) {
        action.hideTableInfo(unselect);
    }

    static void openCustomerCountFrom(HomeActivity action, String customerNumber, String waiterId) {
        action.openCustomerCountScreen(customerNumber, waiterId);
    }

    static void openSimpleMenuFrom(HomeActivity action, String customerNumber, String waiterId) {
        action.openSimpleMenuScreen(customerNumber, waiterId);
    }

    static void updateTableListFrom(HomeActivity action) {
        action.updateTableList();
    }

    static void dispatchTableSelected(HomeActivity action, TableInfo tableInfo) {
        action.onTableSelected(tableInfo);
    }
}

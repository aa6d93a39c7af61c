/*
 * Shows a paged list of payment-flow records, with pull-to-refresh, loading of more rows while
 * scrolling, and a button that deletes the history. The activity is the HistoryView of an
 * OrderPayFlowPresenter. It asks the presenter for a refresh, more rows or a delete, passing the
 * app database and the configured DogNo, and the presenter answers through the three callback
 * methods. One loading flag gates refresh and load-more so that only one list request is pending
 * at a time, and each list callback clears it. The callbacks route adapter and spinner changes
 * through runOnUiThread.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.order.ui.PayFlowAdapter;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.model.OrderPayFlow;

import java.util.ArrayList;
import java.util.List;

import pay.mvp.HistoryPresenter;
import pay.mvp.HistoryView;
import app.coupon.pay.OrderPayFlowPresenter;

public class OrderPayFlowActivity extends BaseActivity implements HistoryView {
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter. Later changes go through adapter.clearItems and addItems
     * rather than through this field.
     */
    private List items;
    private PayFlowAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    /**
     * True while a refresh or load-more request is pending. It is set in refreshList and loadMore
     * and cleared in the two list callbacks; delete requests do not touch it.
     */
    private boolean loading=false;
    /**
     * Set in onCreate and nulled in onDestroy. The request methods below assume it is set.
     */
    private HistoryPresenter presenter;

    /**
     * The context must be an Activity, because it is cast in order to start this screen for a
     * result.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, OrderPayFlowActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * The null check makes a repeated call keep the existing presenter.
     */
    private void initPresenter() {
        if (presenter == null) {
            presenter = new OrderPayFlowPresenter(this, this);
        }
    }

    /**
     * Lets the presenter free its resources, then drops the reference so a second call does
     * nothing.
     */
    private void releasePresenter() {
        if (presenter != null) {
            presenter.onDestroy();
            presenter = null;
        }
    }

    private void initRecyclerView() {
        items = new ArrayList<>();
        adapter = new PayFlowAdapter(this, items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);



        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // 界面上显示的条数
                int visibleItemCount = layoutManager.getChildCount();
                // 数据总条数
                int totalItemCount = layoutManager.getItemCount();
                // 界面上显示的第一个条目序号（0 开始）
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Asks for the next page when the end of the visible rows is within two of the
                // total. For example, with 20 rows, 6 visible and the first visible at 12: 12+6=18
                // >= 18, so loadMore runs. With the first visible at 11 the sum is 17, so it does
                // not. The loading check keeps repeated scroll events from stacking requests.
                if (!loading && (visibleItemCount + firstVisibleItem) >= totalItemCount - 2) {
                    loadMore();
                }
            }
        });
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        emptyView = (TextView) findViewById(R.id.empty_view);

        setupToolbar(null);

        findViewById(R.id.delete_history_btn).setOnClickListener(this::onDeleteClicked);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });
    }

    private void onDeleteClicked(View view) {
        requestDeleteHistory();
    }

    private void refreshOnStart() {
        startRefresh();
    }

    private void startRefresh() {
        refreshLayout.setRefreshing(true);
        refreshList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay_flow_activiy);
        initPresenter();
        initViews();
        initRecyclerView();
        // Posting defers the first refresh until the refresh layout is attached, so its spinner
        // can be shown.
        refreshLayout.post(this::refreshOnStart);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePresenter();
    }

    /**
     * After a failed refresh the list is emptied rather than left showing the earlier rows.
     */
    private void showRefreshFailed() {
        refreshLayout.setRefreshing(false);
        adapter.clearItems();
    }

    private void refreshAfterDelete() {
        startRefresh();
    }

    /**
     * The parameter shadows the field. Scrolling to the top first makes the new list start at its
     * first row.
     */
    private void replaceItems(List items) {
        recyclerView.scrollToPosition(0);
        refreshLayout.setRefreshing(false);
        adapter.clearItems();
        adapter.addItems(items);
    }

    /**
     * A failed load-more keeps the rows already shown; it only stops the spinner and hides the
     * empty view.
     */
    private void resetLoadingState() {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
    }

    /**
     * A null or empty page leaves the adapter unchanged, so reaching the end adds nothing.
     */
    private void appendItems(List items) {
        emptyView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(false);
        if (items != null && !items.isEmpty()) {
            adapter.addItems(items);
        }
    }

    /**
     * Ignored while another list request is pending. The swipe spinner still stops later, because
     * every callback path clears it.
     */
    private void refreshList() {
        if (loading) {
            return;
        }

        loading = true;
        presenter.refresList(application.getDatabase(), getAppConfig().DogNo);
    }

    private void loadMore() {
        if (loading) {
            return;
        }

        loading = true;
        emptyView.setVisibility(View.VISIBLE);
        presenter.getMoreList(application.getDatabase(), getAppConfig().DogNo);
    }

    /**
     * Not gated by the loading flag. A blocking loading indicator stays up until
     * deleteHistoryCallback calls hideLoading.
     */
    private void requestDeleteHistory() {
        showLoading();
        presenter.deleteHistory(application.getDatabase());
    }

    /**
     * The flag and hideLoading are handled on the calling thread; only the view changes are posted
     * to the UI thread. The message toast is shown for both success and failure.
     */
    @Override
    public void refresListCallback(boolean isSuccess, String msg, List<OrderPayFlow> items) {
        hideLoading();
        loading = false;
        showLongOrShortToast(msg);

        if (!isSuccess) {
            runOnUiThread(this::showRefreshFailed);
            return;
        }

        runOnUiThread(() -> replaceItems(items));
    }

    /**
     * Unlike a refresh, this shows the message toast only when the request fails.
     */
    @Override
    public void getMoreListCallback(boolean isSuccess, String msg, List<OrderPayFlow> items) {
        hideLoading();
        loading = false;

        if (!isSuccess) {
            showLongOrShortToast(msg);
            runOnUiThread(this::resetLoadingState);
            return;
        }

        runOnUiThread(() -> appendItems(items));
    }

    @Override
    public void deleteHistoryCallback(boolean isSuccess, String msg) {
        hideLoading();
        showLongOrShortToast(msg);

        if (!isSuccess) {
            return;
        }

        // On success the list reloads from the start with the spinner shown. The reload is skipped
        // by refreshList if a list request is still pending.
        runOnUiThread(this::refreshAfterDelete);
    }


}

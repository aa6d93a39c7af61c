/*
 * Lists held orders kept in local storage, shows the items of the selected one, and lets the user
 * restore or delete it. onCreate builds the store, both adapters and the buttons, then
 * reloadGuaDanList fills the category list and selects the first entry. selectGuaDan parses the
 * chosen record into currentOrder, which drives the button visibility and the item list. Delete
 * asks for confirmation under request code 10 and removes the record in onActivityResult. Restore
 * hands the order to the order manager and finishes with RESULT_OK.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.order.ui.CategoryListAdapter;
import app.order.ui.OrderListAdapter;
import app.pay.GuaDanStore;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.model.GuaDan;
import com.telvebex.fwyzl.model.GuaDanOrder;

import java.util.List;

public class GuaDanActivity extends BaseActivity {

    private GuaDanStore guaDanRepository;
    /**
     * Raw list whose elements are cast to GuaDan when selected. It is reloaded whole after every
     * delete.
     */
    private List guaDanList;
    private CategoryListAdapter categoryAdapter;
    private OrderListAdapter orderListAdapter;
    /**
     * Index into guaDanList that both the category adapter highlight and selectGuaDan follow.
     */
    private int selectedIndex;
    private GuaDanOrder currentOrder;
    private GuaDan currentGuaDan;
    private TextView restoreButton, deleteButton;

    private void showDeleteConfirm() {
        if (currentOrder != null) {
            // Records that canDelete rejects get a message box instead of the confirmation, so
            // they can only be restored.
            if (currentOrder.canDelete()) {
                // request code 10 is handled in onActivityResult
                this.showConfirm(R.string.is_delete_gua_dan, 10);
            } else {
                this.showMessageBox(R.string.is_from_cloud_cannot_delete, true);
            }
        }
    }

    private void removeCurrentGuaDan() {
        // Deletes the record captured at selection time. Reloading afterwards resets the selection
        // to index 0, because the old index may now be out of range.
        guaDanRepository.deleteOne(currentGuaDan);
        this.reloadGuaDanList();
        categoryAdapter.notifyDataSetChanged();
        orderListAdapter.notifyDataSetChanged();
    }

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, GuaDanActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void selectGuaDan(int index) {
        // Bounds check: with 3 entries, index 2 passes (3 >= 3) and index 3 is ignored. On an
        // empty list, index 0 is ignored, so the buttons stay hidden as reloadGuaDanList left
        // them.
        if (guaDanList != null && guaDanList.size() >= index + 1) {
            currentGuaDan = (GuaDan) guaDanList.get(index);
            currentOrder = guaDanRepository.parseGuaDan(currentGuaDan);

            // A record that parses to null leaves both actions hidden. restoreOrder and
            // showDeleteConfirm also check currentOrder for null.
            if (currentOrder == null) {
                restoreButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
            } else {
                restoreButton.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);
            }

            categoryAdapter.notifyDataSetChanged();
            orderListAdapter.updateDataSource(currentOrder);
            orderListAdapter.notifyDataSetChanged();
        }
    }

    private void reloadGuaDanList() {
        // Clears the selection and the item list before loading. If the new list is empty, nothing
        // stays visible from a record that no longer exists.
        selectedIndex = 0;
        categoryAdapter.updateSelectedIndex(0);
        currentOrder = null;
        currentGuaDan = null;
        orderListAdapter.updateDataSource(null);
        restoreButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);

        guaDanList = guaDanRepository.getAllList();
        categoryAdapter.updateDataSource(guaDanList);
        this.selectGuaDan(0);
    }

    private void restoreOrder() {
        if (currentOrder != null) {
            // The order's item list and taste list are passed together, so both come back into the
            // active order.
            application.getOrderManager().restoreOrderFromGuaDan(
                currentOrder.getOrderList()
            ,   currentOrder.getTasteList()
            );
            // The record is kept only when the debug flag is set. Otherwise restoring consumes it.
            if (!DebugConfig.NotDeleteWhenQuDan) {
                guaDanRepository.deleteOne(currentGuaDan);
            }
            // The result carries no extras. RESULT_OK alone tells the caller that an order was
            // restored.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    private void initCategoryList() {
        RecyclerView categoryList = (RecyclerView) findViewById(R.id.recycle_category);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter = new CategoryListAdapter(this, new CategoryListAdapter.OnCategorySelectedListener() {
            @Override
            public void onCateSelected(int cate) {
                // Records the index before selectGuaDan so the highlight and the shown order stay
                // in step.
                selectedIndex = cate;
                categoryAdapter.updateSelectedIndex(selectedIndex);
                selectGuaDan(selectedIndex);
            }
        });
        categoryList.setAdapter(categoryAdapter);
    }

    private void initOrderList() {
        RecyclerView orderList = (RecyclerView) findViewById(R.id.recycle_order);
        orderList.setLayoutManager(new LinearLayoutManager(this));
        orderListAdapter = new OrderListAdapter(this);
        orderList.setAdapter(orderListAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 10 matches showConfirm in showDeleteConfirm. Any other result, or
        // cancelling the dialog, leaves the record in place.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            this.removeCurrentGuaDan();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gua_dan_list);
        TextView lockText = (TextView) findViewById(R.id.qu_dan_text);
        lockText.setText(this.getString(R.string.qu_dan_title));
        setupToolbar(null);

        // The store must exist before reloadGuaDanList runs at the end of onCreate.
        guaDanRepository = new GuaDanStore(application.getDatabase());

        // Both buttons are looked up before reloadGuaDanList, which changes their visibility.
        restoreButton = (TextView) findViewById(R.id.qu_dan_button);
        deleteButton = (TextView) findViewById(R.id.ping_zhang_button);

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restoreOrder();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });

        // Both adapters are created before reloadGuaDanList, which updates them right away.
        this.initCategoryList();
        this.initOrderList();
        this.reloadGuaDanList();
    }
}

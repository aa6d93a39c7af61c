/*
 * Runs the storage screen in two modes on one RecyclerView: the record list while master is null,
 * and one record's items otherwise. loadMasters and loadFlows swap the adapter and ask the
 * presenter for data. User steps chain through pop-up screens by request code: a new record goes
 * location, then customer name and phone, then create; a new item goes number and name, then
 * quantity, amount and days, then create. Presenter replies are posted to the UI thread with
 * runOnUiThread, and a success reloads the list shown.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.cj.CjWareInfo;
import com.telvebex.core.domain.cj.PosPluJcFlow;
import com.telvebex.core.domain.cj.PosPluJcMaster;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.PopJcCreateFlowActivity;
import com.telvebex.fwyzl.activity.share.PopJiCunListActivity;
import com.telvebex.fwyzl.activity.share.PopTwoEditorActivity;

import java.util.List;

import app.db.SettingsStore;
import app.order.ui.FlowAdapter;
import app.order.ui.MasterAdapter;
import app.pos.mvp.CjCallback;
import app.taste.CjPresenter;
import app.util2.NumberUtils;

/**
 * Stored items (寄存): the storage records, the items stored under one record, new records, new
 * items and taking items out.
 */
public class JiCunActivity extends BaseActivity implements CjCallback, MasterAdapter.MasterItemListener, FlowAdapter.FlowItemListener {
    /**
     * Request codes that tell onActivityResult which pop-up step has returned.
     */
    private static final int REQ_LOC = 1, REQ_CUST = 2, REQ_ITEM = 3, REQ_CREATE_FLOW = 4, REQ_QUCHU = 5;

    private CjPresenter presenter;
    private MasterAdapter masterAdapter;
    private FlowAdapter flowAdapter;
    private RecyclerView recyclerView;
    private EditText searchText;
    private List<CjWareInfo> wareList;
    // the record whose items are shown; null while the record list is shown
    private PosPluJcMaster master;
    private List<PosPluJcFlow> flowList;
    /**
     * Location picked in the first step of a new record, read again when the customer step
     * returns.
     */
    private CjWareInfo newLoc;
    /**
     * Item number and name from the REQ_ITEM step, held until REQ_CREATE_FLOW returns.
     */
    private String newPluNo, newPluName;
    /**
     * Item chosen for taking out, held until REQ_QUCHU returns.
     */
    private PosPluJcFlow quchuFlow;
    /**
     * Position whose delete is waiting for a reply; the row is removed only on success.
     */
    private int deletePos;

    public static void actionStartForResult(Context context, int requestCode) {
        ((Activity) context).startActivityForResult(new Intent(context, JiCunActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ji_cun);
        setupToolbar(getString(R.string.jc));
        presenter = new CjPresenter(this, this);
        masterAdapter = new MasterAdapter(this, this);
        flowAdapter = new FlowAdapter(this, this);
        searchText = findViewById(R.id.edtJcSearch);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.btnJcSearch).setOnClickListener(v -> loadMasters());
        findViewById(R.id.btnJcNew).setOnClickListener(v -> onNewClicked());
        // Locations are fetched once here; the new-record step and the master adapter both use
        // them.
        presenter.getCjWareList(dev());
        loadMasters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // In item mode, back returns to the record list instead of closing the screen.
        if (master != null) {
            loadMasters();
            return;
        }
        super.onBackPressed();
    }

    private String dev() {
        // The config's DogNo, passed as the first argument of every presenter call.
        return getAppConfig().DogNo;
    }

    private String oper() {
        // The logged-in account, sent as the operator of each write.
        return application.getLoginUser().getAccount();
    }

    private void loadMasters() {
        // Clearing master switches the shared listeners (select, load more, back, New) to record
        // mode.
        master = null;
        recyclerView.setAdapter(masterAdapter);
        // Reloads the records matching the trimmed search text.
        presenter.getCjList(dev(), searchText.getText().toString().trim(), "", "");
    }

    private void loadFlows() {
        recyclerView.setAdapter(flowAdapter);
        // Reads master.JcFlowNo, so it is called only while a record is open.
        presenter.getCjFlowList(dev(), master.JcFlowNo, 0);
    }

    private void onNewClicked() {
        if (master == null) {
            // With no record open, New starts a record by picking a location from wareList, which
            // stays null until the location reply succeeds.
            PopJiCunListActivity.actionStartForResult(this, getString(R.string.lab_jc_loc), wareList, false, REQ_LOC);
        } else {
            // With a record open, New asks for the new item's number and name.
            PopTwoEditorActivity.actionStartForResult(this, getString(R.string.i9_jc_new_item), getString(R.string.lab_pluno), "", "", "", "string",
                    getString(R.string.lab_plu_name), "", "", "", "string", REQ_ITEM);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pop-up ends the chain; values stored by earlier steps are left as they are.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_LOC) {
            int i = PopJiCunListActivity.getSelectedIndex(data);
            // Ignores an index outside wareList, or a pick made before wareList is loaded.
            if (i < 0 || wareList == null || i >= wareList.size()) {
                return;
            }
            newLoc = wareList.get(i);
            PopTwoEditorActivity.actionStartForResult(this, newLoc.Name, getString(R.string.lab_cust_name_text), "", "", "", "string",
                    getString(R.string.lab_cust_tel_text), "", "", "", "int", REQ_CUST);
        } else if (requestCode == REQ_CUST) {
            // Customer name and phone from this pop-up, with the location number held in newLoc.
            presenter.createNewMasterCj(dev(), newLoc.No, PopTwoEditorActivity.getVal(data), PopTwoEditorActivity.getVal2(data), "", "", "", oper(), "");
        } else if (requestCode == REQ_ITEM) {
            newPluNo = PopTwoEditorActivity.getVal(data);
            newPluName = PopTwoEditorActivity.getVal2(data);
            // The next step collects remark, quantity, amount and days, read back under
            // REQ_CREATE_FLOW.
            PopJcCreateFlowActivity.actionStartForResult(this, "1", "0", "30", "", REQ_CREATE_FLOW);
        } else if (requestCode == REQ_CREATE_FLOW) {
            // Combines the item held from REQ_ITEM with the open record's flow number and location
            // name.
            presenter.createNewCjFlow(dev(), SettingsStore.getTerminalSn(this), master.JcFlowNo, newPluNo, newPluName, "", "0",
                    PopJcCreateFlowActivity.getRemark(data), PopJcCreateFlowActivity.getQty(data), PopJcCreateFlowActivity.getAmt(data),
                    master.JcLocName, PopJcCreateFlowActivity.getDays(data), oper(), "");
        } else if (requestCode == REQ_QUCHU) {
            // The sequence is sent as text; quantity and cost come from the two fields of the
            // take-out pop-up.
            presenter.cjQuchu(dev(), SettingsStore.getTerminalSn(this), quchuFlow.JcFlowNo, quchuFlow.PluNo, String.valueOf(quchuFlow.Seq),
                    PopTwoEditorActivity.getVal(data), PopTwoEditorActivity.getVal2(data), oper(), "", master.JcLocName, quchuFlow.PluName);
        }
    }

    // ---- record list

    @Override
    public void onItemSelected(int position) {
        // One listener serves both adapters; master tells which list the position belongs to.
        if (master == null) {
            master = masterAdapter.getOneMaster(position);
            loadFlows();
        } else {
            PosPluJcFlow flow = flowList.get(position);
            // Picking an item closes the screen and returns its flow number and item number to the
            // caller.
            setResult(RESULT_OK, new Intent().putExtra("flowNo", flow.JcFlowNo).putExtra("pluNo", flow.PluNo));
            finish();
        }
    }

    @Override
    public void onItemDelete(int position) {
        deletePos = position;
        // The position is kept so the reply can remove the same row.
        presenter.deleteCjInfo(dev(), masterAdapter.getOneMaster(position).JcFlowNo);
    }

    @Override
    public void onLoadMore() {
        // Load more asks for the next page of whichever list is shown.
        if (master == null) {
            presenter.getMoreCjList(dev(), searchText.getText().toString().trim(), "", "");
        } else {
            presenter.getMoreCjFlowList(dev(), master.JcFlowNo, 0);
        }
    }

    // ---- item list

    @Override
    public void onItemQuChu(int position) {
        quchuFlow = flowList.get(position);
        // What is left is stored minus taken, e.g. JcQty 5 and JcTkQty 2 give 3, formatted to two
        // decimals and passed three times to the quantity field.
        String left = NumberUtils.formatNum(quchuFlow.JcQty - quchuFlow.JcTkQty, 2, true);
        PopTwoEditorActivity.actionStartForResult(this, quchuFlow.PluName, getString(R.string.lab_jc_tk_qty), left, left, left, "numberic",
                getString(R.string.lab_jc_cost_real), "", NumberUtils.formatNum(quchuFlow.JcCost, 2, false), "", "numberic", REQ_QUCHU);
    }

    // ---- presenter callbacks (they arrive on the network thread)

    @Override
    public void getCjListCallback(boolean flag, String message, int total, List<PosPluJcMaster> lists) {
        // Views and lists are changed only inside the UI-thread runnable.
        runOnUiThread(() -> {
            if (!flag) {
                showToastOrMsgBox(message);
                return;
            }
            // A reply with total 0 replaces the rows; any other total appends them.
            if (total == 0) {
                masterAdapter.updateDataSource(lists);
            } else {
                masterAdapter.appendDataSource(lists);
            }
            masterAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void getCjFlowListCallback(boolean flag, String message, int total, int pageSize, List<PosPluJcFlow> lists) {
        runOnUiThread(() -> {
            if (!flag) {
                showToastOrMsgBox(message);
                return;
            }
            if (total == 0) {
                // flowList keeps the list from the replacing load, and onItemSelected and
                // onItemQuChu index into it.
                flowList = lists;
                flowAdapter.updateDataSource(lists);
            } else {
                flowAdapter.appendDataSource(lists);
            }
            flowAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void cjQuchuCallback(boolean flag, String message, double sumQuchuMoney) {
        runOnUiThread(() -> {
            showToastOrMsgBox(message);
            if (flag) {
                // A successful take-out reloads the open record's items so taken quantities show.
                loadFlows();
            }
        });
    }

    @Override
    public void getCjWareListCallback(boolean flag, String message, List<CjWareInfo> lists) {
        runOnUiThread(() -> {
            if (!flag) {
                showToastOrMsgBox(message);
                return;
            }
            // Kept for the location step of a new record.
            wareList = lists;
            masterAdapter.updateWareDataSource(lists);
            masterAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void createNewMasterCjCallback(boolean flag, String message, String masterNo) {
        runOnUiThread(() -> {
            showToastOrMsgBox(message);
            if (flag) {
                // The new record's number is put in the search box so the reload finds it.
                searchText.setText(masterNo);
                loadMasters();
            }
        });
    }

    @Override
    public void createNewCjFlowCallback(boolean flag, String message) {
        runOnUiThread(() -> {
            showToastOrMsgBox(message);
            if (flag) {
                loadFlows();
            }
        });
    }

    @Override
    public void deleteCjInfoCallback(boolean flag, String message) {
        runOnUiThread(() -> {
            showToastOrMsgBox(message);
            if (flag) {
                // Removes the row at the position stored when the delete was asked for.
                masterAdapter.deleteDataSourceAndRefreshList(deletePos);
            }
        });
    }
}

/*
 * Gives subclasses of BaseActivity, rather than BaseDialogActivity, the same table-presenter
 * support as BaseDialogTableManagerActivity. A CheckPresenter is created on demand and held in
 * tableManager, and each TableCallback result method has an empty body. A subclass calls
 * initTableManager before it sends table requests and releaseTableManager when it tears down. It
 * overrides only the callbacks whose results it needs.
 */
package com.telvebex.fwyzl.activity.share;

import app.pos.mvp.TableCallback;
import app.pos.mvp.TableView;
import app.server.BillItem;
import app.server.PayResponseFields;
import app.server.RoomInfo;
import app.server.ServerResult;
import app.server.TableInfo;
import presenter.CheckPresenter;

import java.util.List;

public class BaseTableManagerActivity extends BaseActivity  implements TableCallback {
    /**
     * Null until initTableManager runs. A subclass reads it only after that call.
     */
    protected TableView tableManager;

    /**
     * Skips teardown when the presenter was never created.
     */
    protected void releaseTableManager() {
        if (tableManager != null) {
            tableManager.onDestroy();
        }
    }

    /**
     * Every callback in this class has an empty body. A table result delivered here is ignored
     * unless a subclass overrides the method.
     */
    @Override
    public void openTableCallback(boolean success, String msg, final String tableNo, ServerResult serverResult) {

    }

    @Override
    public void cancelTableCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void hurryTableFoodCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void confirmTableFoodQtyCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void returnTableFoodCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void wakeTableFoodCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void getTableInfoCallback(boolean success, String msg, ServerResult serverResult, List<TableInfo> tableInfos) {

    }

    @Override
    public void changeTableCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void mergeTableCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void editTableCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void getAllRoomsAndTablesCallback(boolean success, String msg, ServerResult serverResult, List<RoomInfo> roomInfos, List<TableInfo> tableInfos) {

    }

    @Override
    public void getTableBillListPrintContentCallback(boolean success, String msg, ServerResult serverResult, String printContent) {

    }

    /**
     * The pay-related callbacks also ignore their extra arguments by default.
     */
    @Override
    public void sendPayInfoXmlToClientCallback(boolean success, String msg, Object paySuccessObj, ServerResult serverResult, final PayResponseFields payResponseFields) {

    }

    @Override
    public void getTableSaleListCallback(boolean success, String msg, ServerResult serverResult, List<BillItem> billItems) {

    }

    @Override
    public void hurryTableCallback(final boolean success, final String msg, final ServerResult sr) {

    }

    @Override
    public void hurryTableFoodCatCallback(final boolean success, final String msg, final ServerResult sr) {

    }

    @Override
    public void wakeTableFoodCatCallback(final boolean success, final String msg, final ServerResult sr) {

    }

    @Override
    public void wakeTableCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void giveDiscountOnTableBillCallback(boolean success, String msg, ServerResult serverResult) {

    }

    @Override
    public void checkClientPayInfoCallback(boolean success, String msg, Object paySuccessObj, ServerResult serverResult) {

    }

    /**
     * Repeated calls keep the first presenter. The activity fills both constructor arguments, and
     * since it implements TableCallback, the presenter can deliver results to the methods above.
     */
    protected void initTableManager() {
        if (tableManager == null) {
            tableManager = new CheckPresenter(this, this);
        }
    }
}

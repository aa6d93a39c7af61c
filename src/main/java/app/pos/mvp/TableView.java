/*
 * Issues table-service requests: room and table lookup, opening, editing, cancelling, changing and
 * merging tables, hurry and wake actions at table, category and food level, sale lists, food
 * returns, discounts, bill printing and client payment. Most methods take isLoading first, then
 * shopNo, posNo and cashierNo as the request context. Each request method matches a TableCallback
 * method by name, for example openTable and openTableCallback. getAllRoomsAndTables also receives
 * a WCDB Database handle.
 */
package app.pos.mvp;

import com.tencent.wcdb.core.Database;

import app.version.BasePresenter;

public interface TableView extends BasePresenter {
    //查询底台
    void getAllRoomsAndTables(boolean isLoading, String shopNo, String posNo, String cashierNo, String paramFlag, Database mDb);

    //查询单台视图详细数据
    void getTableInfo(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo, String bookRoomNo);

    /**
     * peopleNum is passed as a string, like every other count and amount in this interface.
     */
    void openTable(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo, String peopleNum);

    /**
     * Combines the bill and kitchen reprint switches with a menu type and a bill number in one
     * print request.
     */
    void getTableBillListPrintContent(boolean isLoading, String shopNo, String posNo, String cashierNo, String deskNo, boolean isBillReprint, String menuType, String isReprintKeyPrint, boolean isReprintKitchenPrint, String billNo);

    void cancelTable(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo);

    void editTable(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo, String peopleNum);

    /**
     * destDeskNo names a single target table, whereas mergeTable takes destDeskNos instead.
     */
    void changeTable(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo, String destDeskNo);

    void mergeTable(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo, String destDeskNos);

    void hurryTable(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo);

    void wakeTable(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo);

    /**
     * isOnlyRead, together with startDate and endDate, qualifies the sale list query for a bill.
     */
    void getTableSaleList(boolean isLoading, String shopNo, String posNo, String cashierNo, String billNo, boolean isOnlyRead, String startDate, String endDate);

    void returnTableFood(boolean isLoading, String shopNo, String posNo, String cashierNo, String foodAmount, String isSell, String billNo, String foodNo, String reasonNo, String menuType);

    /**
     * flag travels with rateOrMoney, jeStr, payType and reasonNo in one discount request.
     */
    void giveDiscountOnTableBill(boolean isLoading, String shopNo, String posNo, String cashierNo, String deskNo, boolean flag, String rateOrMoney, String jeStr, String payType, String reasonNo, String menuType);

    void hurryTableFoodCat(boolean isLoading, String shopNo, String posNo, String cashierNo, String commandFlag, String deskNo, String menuType);

    void wakeTableFoodCat(boolean isLoading, String shopNo, String posNo, String cashierNo, String commandFlag, String deskNo, String menuType);

    void hurryTableFood(boolean isLoading, String shopNo, String posNo, String cashierNo, String billNo, String deskNo, String menuType);

    void wakeTableFood(boolean isLoading, String shopNo, String posNo, String cashierNo, String billNo, String deskNo, String menuType);

    void confirmTableFoodQty(boolean isLoading, String shopNo, String posNo, String cashierNo, String roomNo, String deskNo, String billNo, String iTemNo, String menuType);

    /**
     * Unlike the other requests, this one addresses a client by clientNo and carries both raw xml
     * and an xmlObj.
     */
    void sendPayInfoXmlToClient(boolean isLoading, String clientNo, String xml, Object xmlObj);

    /**
     * Uses cashierId where the other methods use cashierNo, and adds isJump and isWakeClientPay
     * switches plus hyXmlObj.
     */
    void checkClientPayInfo(boolean isLoading, String shopNo, String posNo, String cashierId, String billNo, String yeHao, String payType, String jeStr, String payFilePath, String menuType, boolean isJump, boolean isWakeClientPay, Object hyXmlObj);

    //释放资源🥵
    @Override
    void onDestroy();
}

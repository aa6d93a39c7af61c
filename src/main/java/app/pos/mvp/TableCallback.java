/*
 * Receives the results of table-service operations: room and table listing, opening, cancelling,
 * editing, changing and merging tables, hurry and wake actions, sale lists, food returns,
 * discounts, bill print content and payment exchange with a client. Every callback begins with a
 * success flag and a message. Each one also carries a ServerResult, next to any typed data such as
 * room, table or bill item lists.
 */
package app.pos.mvp;

import app.server.BillItem;
import app.server.PayResponseFields;
import app.server.RoomInfo;
import app.server.ServerResult;
import app.server.TableInfo;

import java.util.List;

public interface TableCallback {
    //获取底台的回调🤣
    void getAllRoomsAndTablesCallback(boolean flag, String message, ServerResult serverResult, List<RoomInfo> roomInfos, List<TableInfo> tableInfos);

    //获取单台视图详细数据
    void getTableInfoCallback(boolean flag, String message, ServerResult serverResult, List<TableInfo> tableInfos);

    /**
     * deskNo identifies the table the open request was made for.
     */
    void openTableCallback(boolean flag, String message, String deskNo, ServerResult serverResult);

    /**
     * printContent holds the text produced for the bill list print request.
     */
    void getTableBillListPrintContentCallback(boolean flag, String message, ServerResult serverResult, String printContent);

    void cancelTableCallback(boolean flag, String message, ServerResult serverResult);

    void editTableCallback(boolean flag, String message, ServerResult serverResult);

    void changeTableCallback(boolean flag, String message, ServerResult serverResult);

    void mergeTableCallback(boolean flag, String message, ServerResult serverResult);

    void hurryTableCallback(boolean flag, String message, ServerResult serverResult);

    void wakeTableCallback(boolean flag, String message, ServerResult serverResult);

    /**
     * billItems lists the sale lines returned for the requested bill.
     */
    void getTableSaleListCallback(boolean flag, String message, ServerResult serverResult, List<BillItem> billItems);

    void returnTableFoodCallback(boolean flag, String message, ServerResult serverResult);

    void giveDiscountOnTableBillCallback(boolean flag, String message, ServerResult serverResult);

    void hurryTableFoodCatCallback(boolean flag, String message, ServerResult serverResult);

    void wakeTableFoodCatCallback(boolean flag, String message, ServerResult serverResult);

    void hurryTableFoodCallback(boolean flag, String message, ServerResult serverResult);

    void wakeTableFoodCallback(boolean flag, String message, ServerResult serverResult);

    void confirmTableFoodQtyCallback(boolean flag, String message, ServerResult serverResult);

    /**
     * Besides the outcome of sending payment XML to a client, passes back objectXml and the parsed
     * PayResponseFields.
     */
    void sendPayInfoXmlToClientCallback(boolean flag, String message, Object objectXml, ServerResult serverResult, PayResponseFields payResponseFields);

    /**
     * xmlObj travels with the outcome of checking a client's payment info.
     */
    void checkClientPayInfoCallback(boolean flag, String message, Object xmlObj, ServerResult serverResult);
}

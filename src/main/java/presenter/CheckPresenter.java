/*
 * Builds POS table commands, sends each through one private send helper and passes the outcome to
 * the TableCallback given at construction. Most public methods build a ClientCommand with
 * ClientCommandFactory and hand a callback method reference straight through as the Reply. The
 * room, table and sale queries also parse the reply's return list into model objects, and the
 * pay-info send parses extra fields by attribute path. Room loading is the only method that chains
 * two requests: it asks for tables only after the room request succeeds.
 */
package presenter;

import android.content.Context;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.config.DebugConfig;
import com.tencent.wcdb.core.Database;

import java.util.Hashtable;

import okhttp3.Call;
import okhttp3.Response;

import app.command.ClientCommand;
import app.command.ClientCommandFactory;
import app.net.HttpCallback;
import app.net.TelvebexRequest;
import app.pos.mvp.TableCallback;
import app.pos.mvp.TableView;
import app.server.BillItem;
import app.server.PayResponseFields;
import app.server.RoomInfo;
import app.server.ServerResult;
import app.server.TableInfo;
import app.util2.StringUtils;

/**
 * Table commands to the POS server. Each is sent tagged with this instance, so onDestroy cancels
 * them all. A transport failure reaches the callback with a null ServerResult.
 */
public class CheckPresenter implements TableView {
    /**
     * Passed to every ClientCommandFactory call and used to read the all-rooms resource strings.
     */
    private final Context context;
    /**
     * Receives every outcome; each public method reports through one of its ...Callback methods.
     */
    private final TableCallback callback;

    public CheckPresenter(Context context, TableCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Common shape of every outcome: the success flag, the message and the parsed result. The
     * TableCallback methods passed below as method references take the same three arguments.
     */
    private interface Reply {
        void onReply(boolean success, String msg, ServerResult serverResult);
    }

    /**
     * Sends raw xml under the command name cmd, tagged with this presenter. On a reply, success
     * comes from the parsed ServerResult and the HTTP-level success argument is not used. A
     * server-side refusal therefore arrives with success false but a non-null result, and
     * attrPaths is handed to parseResult so extra attributes can be picked up.
     */
    private void send(boolean isWan, String dogNo, String xml, String cmd, final Hashtable<String, String> attrPaths, final Reply reply) {
        TelvebexRequest.sendWanTelvebexHttpServerCommand(this, isWan, dogNo, xml, cmd, new HttpCallback() {
            @Override
            public void onFailure(Call call, Response response, String message, Exception cause) {
                reply.onReply(false, message, null);
            }

            @Override
            public void onSuccess(Call call, Response response, boolean success, String data) {
                ServerResult serverResult = new ServerResult();
                serverResult.parseResult(data, attrPaths);
                // ok is true only on this path, so callers may read the result whenever ok is
                // true. When ok is false the result may still be non-null and hold the server's
                // refusal.
                reply.onReply(serverResult.isSuccess(), serverResult.getReturnMsg(), serverResult);
            }
        }, DebugConfig.PrintCommand);
    }

    private void send(boolean isWan, String dogNo, ClientCommand command, Reply reply) {
        // Overload for factory-built commands: it sends the command's text under its own command
        // name, with null attribute paths.
        send(isWan, dogNo, command.toCommandString(), command.getCommand(), null, reply);
    }

    @Override
    public void getAllRoomsAndTables(final boolean isWan, final String dogNo, final String dogPwd, final String userId, final String userPass, Database db) {
        // Step one asks for the room list. If it fails, the callback gets the message and result
        // but no room or table lists.
        send(isWan, dogNo, ClientCommandFactory.getRoomInfoCommand(context, userId, userPass, dogNo, dogPwd), (ok, msg, roomResult) -> {
            if (!ok) {
                callback.getAllRoomsAndTablesCallback(false, msg, roomResult, null, null);
                return;
            }
            // The first room stands for all tables; the screens match its number against prompt_all.
            final String all = context.getString(R.string.prompt_all);
            final String allName = context.getString(R.string.all_room);
            // Step two asks for every table by passing empty room and desk numbers. The room list
            // is parsed whatever this second reply says, so the callback can get rooms together
            // with a null table list when the table request fails.
            send(isWan, dogNo, ClientCommandFactory.getTableInfoCommand(context, userId, userPass, dogNo, dogPwd, StringUtils.emptyString(), StringUtils.emptyString()), (ok2, msg2, sr) ->
                    callback.getAllRoomsAndTablesCallback(ok2, msg2, sr,
                            RoomInfo.parseRoomInfo(roomResult.getReturnList(), all, allName),
                            ok2 ? TableInfo.parseTableInfo(sr.getReturnList()) : null));
        });
    }

    @Override
    public void getTableInfo(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String roomNo, String deskNo) {
        // Tables are parsed only when ok, because ok guarantees a non-null result; otherwise null
        // goes to the callback.
        send(isWan, dogNo, ClientCommandFactory.getTableInfoCommand(context, userId, userPass, dogNo, dogPwd, roomNo, deskNo), (ok, msg, sr) ->
                callback.getTableInfoCallback(ok, msg, sr, ok ? TableInfo.parseTableInfo(sr.getReturnList()) : null));
    }

    /**
     * Its caller passes the cashier before the dog, the other way round from the other commands.
     */
    @Override
    public void openTable(boolean isWan, String userId, String userPass, String dogNo, String dogPwd, String deskNo, final String custCount) {
        // A null or blank count is sent as "0", so "  " goes out as "0". The callback below still
        // receives the caller's original custCount.
        final String count = StringUtils.isNullOrTrimEmpty(custCount) ? "0" : custCount;
        send(isWan, dogNo, ClientCommandFactory.getKaiTaiCommand(context, userId, userPass, dogNo, dogPwd, deskNo, count), (ok, msg, sr) ->
                callback.openTableCallback(ok, msg, custCount, sr));
    }

    @Override
    public void getTableBillListPrintContent(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, boolean isQuickMode, String deskNo, String printerName, boolean isNeedResultDataList, String uniqueFlowNo) {
        // The server's return message is passed twice, as the message and as the print content
        // argument.
        send(isWan, dogNo, ClientCommandFactory.getPrintDeskBillCommand(context, userId, userPass, dogNo, dogPwd, deskNo, printerName, isNeedResultDataList, isQuickMode, uniqueFlowNo), (ok, msg, sr) ->
                callback.getTableBillListPrintContentCallback(ok, msg, sr, msg));
    }

    @Override
    public void cancelTable(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo) {
        // Plain commands like this one pass the callback method itself as the Reply, so the
        // callback sees ok, msg and the possibly null result unchanged.
        send(isWan, dogNo, ClientCommandFactory.getCancelDeskCommand(context, userId, userPass, dogNo, dogPwd, deskNo), callback::cancelTableCallback);
    }

    @Override
    public void editTable(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String custCount) {
        send(isWan, dogNo, ClientCommandFactory.getEditDeskCommand(context, userId, userPass, dogNo, dogPwd, deskNo, custCount), callback::editTableCallback);
    }

    @Override
    public void changeTable(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String destDeskNo) {
        send(isWan, dogNo, ClientCommandFactory.getChangeDeskCommand(context, userId, userPass, dogNo, dogPwd, deskNo, destDeskNo), callback::changeTableCallback);
    }

    @Override
    public void mergeTable(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String destDeskNo) {
        send(isWan, dogNo, ClientCommandFactory.getMergeDeskCommand(context, userId, userPass, dogNo, dogPwd, deskNo, destDeskNo), callback::mergeTableCallback);
    }

    @Override
    public void hurryTable(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo) {
        send(isWan, dogNo, ClientCommandFactory.getDeskHurryCommand(context, userId, userPass, dogNo, dogPwd, deskNo), callback::hurryTableCallback);
    }

    @Override
    public void wakeTable(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo) {
        send(isWan, dogNo, ClientCommandFactory.getDeskWakeUpCommand(context, userId, userPass, dogNo, dogPwd, deskNo), callback::wakeTableCallback);
    }

    @Override
    public void getTableSaleList(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, boolean isQuickMode, String deskNo, String uniqueFlowNo) {
        // Sale lines are parsed into bill items only on success; otherwise the list is null.
        send(isWan, dogNo, ClientCommandFactory.getDeskSaleListCommand(context, userId, userPass, dogNo, dogPwd, deskNo, isQuickMode, uniqueFlowNo), (ok, msg, sr) ->
                callback.getTableSaleListCallback(ok, msg, sr, ok ? BillItem.parseBillList(sr.getReturnList()) : null));
    }

    @Override
    public void returnTableFood(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String foodNo, String foodQty, String reasonNo, String itemSeq) {
        send(isWan, dogNo, ClientCommandFactory.getReturnFoodCommand(context, userId, userPass, dogNo, dogPwd, deskNo, foodNo, foodQty, reasonNo, itemSeq), callback::returnTableFoodCallback);
    }

    @Override
    public void giveDiscountOnTableBill(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, boolean isQuickMode, String deskNo, String discType, String discValue, String authId, String uniqueFlowNo) {
        send(isWan, dogNo, ClientCommandFactory.getDeskDiscountCommand(context, userId, userPass, dogNo, dogPwd, deskNo, discType, discValue, authId, isQuickMode, uniqueFlowNo), callback::giveDiscountOnTableBillCallback);
    }

    @Override
    public void hurryTableFoodCat(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String catNo) {
        send(isWan, dogNo, ClientCommandFactory.getCatHurryCommand(context, userId, userPass, dogNo, dogPwd, deskNo, catNo), callback::hurryTableFoodCatCallback);
    }

    @Override
    public void wakeTableFoodCat(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String catNo) {
        send(isWan, dogNo, ClientCommandFactory.getCatWakeUpCommand(context, userId, userPass, dogNo, dogPwd, deskNo, catNo), callback::wakeTableFoodCatCallback);
    }

    @Override
    public void hurryTableFood(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String foodNo) {
        send(isWan, dogNo, ClientCommandFactory.getFoodHurryCommand(context, userId, userPass, dogNo, dogPwd, deskNo, foodNo), callback::hurryTableFoodCallback);
    }

    @Override
    public void wakeTableFood(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String foodNo) {
        send(isWan, dogNo, ClientCommandFactory.getFoodWakeUpCommand(context, userId, userPass, dogNo, dogPwd, deskNo, foodNo), callback::wakeTableFoodCallback);
    }

    @Override
    public void confirmTableFoodQty(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String deskNo, String foodNo, String foodQty, String itemSeq) {
        send(isWan, dogNo, ClientCommandFactory.getConfirmQtyCommand(context, userId, userPass, dogNo, dogPwd, deskNo, foodNo, foodQty, itemSeq), callback::confirmTableFoodQtyCallback);
    }

    @Override
    public void sendPayInfoXmlToClient(boolean isWan, String dogNo, String xml, final Object xmlObj) {
        // Created before sending so that its xpathByAttr map can steer parseResult. The same
        // object is filled afterwards and handed to the callback.
        final PayResponseFields fields = new PayResponseFields();
        // Sends the caller-built xml as is, under the fixed command name PayDesk, in place of a
        // factory command.
        send(isWan, dogNo, xml, "PayDesk", fields.xpathByAttr, (ok, msg, sr) -> {
            // Fields are parsed whenever a reply arrived, including one the server refused. After
            // a transport failure the callback gets the fields object unparsed.
            if (sr != null) {
                fields.parse(sr);
            }
            callback.sendPayInfoXmlToClientCallback(ok, msg, xmlObj, sr, fields);
        });
    }

    @Override
    public void checkClientPayInfo(boolean isWan, String dogNo, String dogPwd, String userId, String userPass, String payNo, String payAmt, String changeAmt, String deskNo, String uniqueFlowNo, boolean isStepPay, boolean isQuickMode, final Object xmlObj) {
        // xmlObj is not sent; it is only carried back to the callback unchanged.
        send(isWan, dogNo, ClientCommandFactory.getCheckPayInfoCommand(context, userId, userPass, dogNo, dogPwd, payNo, payAmt, changeAmt, deskNo, uniqueFlowNo, isStepPay, isQuickMode), (ok, msg, sr) ->
                callback.checkClientPayInfoCallback(ok, msg, xmlObj, sr));
    }

    @Override
    public void onDestroy() {
        TelvebexRequest.cancelRequest(this);
    }
}

/*
 * Implements the PosServerApi calls of the waiter screens, each reporting back through one
 * PosServerCallback method. checkServerStatus and connectToClient post commands via
 * TelvebexRequest and parse the reply with ServerResult. getUnConfirmDeskList and saasLogin call
 * SaasApi and parse a Rslt from JSON. The Context is used to build the commands and the version
 * code. Callbacks echo account and pwd, or posId, so the caller can match a reply to its request.
 */
package waiter;

import android.content.Context;

import com.telvebex.core.domain.waiter.WaitingConfirmDesk;
import com.telvebex.fwyzl.BuildConfig;
import com.telvebex.fwyzl.config.DebugConfig;
import com.telvebex.fwyzl.model.WaiterLoginResp;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import telvebex.model.system.Rslt;

import app.command.ClientCommandFactory;
import app.net.HttpCallback;
import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.net.TelvebexRequest;
import app.pay.SaasApi;
import app.server.ServerResult;
import app.server.StoreInfo;
import app.util2.JsonParser;
import app.version.AppVersionInfo;
import pos.server.PosServerApi;
import pos.server.PosServerCallback;

/**
 * Waiter login and desk polling: XML commands to the POS server and SaaS waiter calls, all tagged
 * with this instance, so onDestroy cancels them.
 */
public class WaiterPresenterImpl extends AppVersionInfo implements PosServerApi {
    // BizCode of a SaaS reply whose waiter token is no longer valid.
    private static final int TOKEN_INVALID = 401;
    private final PosServerCallback callback;
    private final Context context;

    public WaiterPresenterImpl(Context context, PosServerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void checkServerStatus(String dogNo, boolean isWan, final String account, final String pwd, String dogPwd) {
        // The command carries the account, password, dog number and dog password.
        String clientCommand = ClientCommandFactory.getCheckServerStatusCommand(
                this.context, account, pwd, dogNo, dogPwd).toCommandString();

        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onFailure(Call call, Response response, String message, Exception cause) {
                // A transport failure reports the HTTP layer's message, with no store information.
                callback.checkServerStatusCallback(false, message, account, pwd, null);
            }

            @Override
            public void onSuccess(Call call, Response response, boolean success, String data) {
                ServerResult serverResult = new ServerResult();
                serverResult.parseResult(data);
                // A reply that the server marks as failed reports its ReturnMsg, with no store
                // information.
                if (!serverResult.isSuccess()) {
                    callback.checkServerStatusCallback(false, serverResult.getReturnMsg(), account, pwd, null);
                    return;
                }
                // On success, the store information is parsed from the same raw reply string that
                // ServerResult read.
                callback.checkServerStatusCallback(true, serverResult.getReturnMsg(), account, pwd, StoreInfo.parseStoreInfo(data));
            }
        };
        TelvebexRequest.sendWanTelvebexHttpServerCommand(this, isWan, dogNo, clientCommand, "CheckServerStatus", httpCallback, DebugConfig.PrintCommand);
    }

    @Override
    public void connectToClient(String dogNo, boolean isWan, final String account, final String pwd, String dogPwd, String terminalSn) {
        // Unlike the status check, the login command also carries the terminal serial and the
        // build's client type.
        String clientCommand = ClientCommandFactory.getLoginCommand(
                this.context, account, pwd, dogNo, dogPwd, terminalSn, String.valueOf(BuildConfig.ClientType)).toCommandString();

        HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onFailure(Call call, Response response, String message, Exception cause) {
                callback.connectToClientCallback(false, message, account, pwd, null);
            }

            @Override
            public void onSuccess(Call call, Response response, boolean success, String data) {
                // The server's success flag is passed straight through; there is no separate early
                // return on failure.
                ServerResult serverResult = new ServerResult();
                serverResult.parseResult(data);
                // ReturnValue carries the waiter's display name.
                callback.connectToClientCallback(serverResult.isSuccess(), serverResult.getReturnMsg(), account, pwd, serverResult.getReturnValue());
            }
        };
        TelvebexRequest.sendWanTelvebexHttpServerCommand(this, isWan, dogNo, clientCommand, "wxFwzlUserLogIn", httpCallback, DebugConfig.PrintCommand);
    }

    @Override
    public void getUnConfirmDeskList(String dogNo, String account, String token) {
        SaasApi.waitingConfirmDeskList(this, formatVersionCode(context), dogNo, account, token, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                // A transport failure reports neither success nor a request for a new login.
                callback.getUnConfirmDeskListCallback(false, msg, false, null);
            }

            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<List<WaitingConfirmDesk>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, WaitingConfirmDesk.class);
                // An invalid token comes back as a reply with an empty list that asks for a new login.
                if (rslt.getBizCode() == TOKEN_INVALID) {
                    callback.getUnConfirmDeskListCallback(true, rslt.getMessage(), true, new ArrayList<WaitingConfirmDesk>());
                    // onSuccess returns false here; it returns true only for a default business
                    // success.
                    return false;
                }
                // Any other BizCode goes through with the re-login flag false. Success needs both
                // the Success flag and BizCode 200.
                callback.getUnConfirmDeskListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), false, rslt.getData());
                return rslt.isDefaultBizSuccess();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Both senders are asked to cancel, since this instance tags its requests to each of them.
        TelvebexRequest.cancelRequest(this);
        SaasApi.cancelRequest(this);
    }

    @Override
    public void saasLogin(String dogNo, String account, String pwd, final int posId) {
        // posId is not sent; it is only handed back with the result.
        SaasApi.waiterLoginSaasMc(this, formatVersionCode(context), dogNo, account, pwd, new ResponseCallback() {
            @Override
            public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                callback.saasLoginCallback(false, msg, posId, null);
            }

            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<WaiterLoginResp> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, WaiterLoginResp.class);
                // The login data is passed along whatever the outcome, so the callback must test
                // the flag before using it.
                callback.saasLoginCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), posId, rslt.getData());
                return rslt.isDefaultBizSuccess();
            }
        });
    }
}

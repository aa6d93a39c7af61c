/*
 * Reports a failed command to the SaaS backend through addFailedCommand and passes the outcome to
 * a FailedCommandCallback. commandType and objectData are not sent. The callback holds them and
 * returns them with the result, so the caller can match the result to the command it submitted.
 */
package app.taste;

import android.content.Context;

import telvebex.model.system.Rslt;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.SaasApi;
import app.pos.mvp.FailedCommandCallback;
import app.pos.mvp.FailedCommandView;
import app.util2.JsonParser;
import app.version.AppVersionInfo;

public class FailedCommandPresenter extends AppVersionInfo implements FailedCommandView {
    private FailedCommandCallback view;
    private Context context;

    public FailedCommandPresenter(Context context, FailedCommandCallback view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void onDestroy() {
        // Cancels pending submissions made by this presenter.
        SaasApi.cancelRequest(this);
    }

    @Override
    public void submitFailedCommand(String shopNo, String dogNo, String command,
                                    String commandName, final int commandType, final Object objectData) {
        // shopNo, dogNo, command and commandName are sent as given, with no blank checks.
        SaasApi.addFailedCommand(this, formatVersionCode(context), shopNo, dogNo, command,
                commandName, new ResponseCallback() {
                    @Override
                    public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                        view.submitFailedCommandCallback(false, error, commandType, objectData);
                    }

                    @Override
                    public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                        final Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, String.class);
                        view.submitFailedCommandCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), commandType, objectData);
                        // false is returned even when the server accepts the command.
                        return false;
                    }
                });
    }
}

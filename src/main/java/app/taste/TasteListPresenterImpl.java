/*
 * Loads every taste category together with its items from one of two backends, chosen by the sass
 * flag: SaasApi, which is parsed into Rslt, or FwyzlApi, which is parsed into RsltCs. Either way
 * the result reaches TasteCallback.getAllTasteListCallback as a success flag, a message and the
 * list, or null when the call failed. The presenter passes itself as the request tag, which lets
 * onDestroy cancel pending calls on both APIs, so it should be called when the view goes away.
 */
package app.taste;

import android.content.Context;

import com.telvebex.core.domain.TasteCateAndInfo;

import app.pay.FwyzlApi;
import app.pay.SaasApi;
import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pos.mvp.TasteCallback;
import app.pos.mvp.TasteView;
import app.util2.JsonParser;
import app.version.AppVersionInfo;

import java.util.List;
import java.util.Locale;

import telvebex.model.system.Rslt;
import telvebex.model.system.RsltCs;

public class TasteListPresenterImpl extends AppVersionInfo implements TasteView {
    private TasteCallback view;
    private Context context;

    public TasteListPresenterImpl(Context context, TasteCallback view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void getAllTasteList(boolean sass, String pos32) {
        if (sass) {
            // The presenter is the tag here, matching the cancelRequest calls in onDestroy.
            SaasApi.getAllTasteCateAndInfo(this, formatVersionCode(this.context), pos32, new ResponseCallback() {
                @Override
                public void onFailure(String body, Exception e, ResponseInfo respInfo) {
                    // The parameter named body holds the interface's errorMessage; the callback
                    // receives the network-failure string with it in parentheses, for example
                    // "X(timeout)".
                    view.getAllTasteListCallback(false, String.format(Locale.CHINA, "%s(%s)", context.getString(R.string.app_fail_network), body), null);
                }

                @Override
                public boolean onSuccess(String body, ResponseInfo respInfo) {
                    // The SaaS reply is read as an Rslt array of TasteCateAndInfo, using
                    // getMessage and getData, while the other backend's RsltCs uses getMsg and
                    // getVal.
                    Rslt rslt = JsonParser.defaultInstance().fromJsonRsltArray(body, TasteCateAndInfo.class);
                    if (rslt.isDefaultBizSuccess()) {
                        // getData is cast to a raw List with no element check.
                        view.getAllTasteListCallback(true, rslt.getMessage(), (List) rslt.getData());
                    } else {
                        view.getAllTasteListCallback(false, String.format(Locale.CHINA, "%s(%s)", context.getString(R.string.app_fail_network), rslt.getMessage()), null);
                    }
                    // The boolean returned tells the ResponseCallback caller whether the business
                    // result succeeded, not just the HTTP call.
                    return rslt.isDefaultBizSuccess();
                }
            });
        } else {
            FwyzlApi.getAllTasteCateAndInfo(this, formatVersionCode(this.context), pos32, new ResponseCallback() {
                @Override
                public void onFailure(String body, Exception e, ResponseInfo respInfo) {
                    view.getAllTasteListCallback(false, String.format(Locale.CHINA, "%s(%s)", context.getString(R.string.app_fail_network), body), null);
                }

                @Override
                public boolean onSuccess(String body, ResponseInfo respInfo) {
                    RsltCs rslt = JsonParser.defaultInstance().fromJsonRsltCsArray(body, TasteCateAndInfo.class);
                    if (rslt.isDefaultBizSuccess()) {
                        // In this branch isDefaultBizSuccess is true, so the call reports success.
                        view.getAllTasteListCallback(rslt.isDefaultBizSuccess(), rslt.getMsg(), (List) rslt.getVal());
                    } else {
                        view.getAllTasteListCallback(rslt.isDefaultBizSuccess(), String.format(Locale.CHINA, "%s(%s)", context.getString(R.string.app_fail_network), rslt.getMsg()), null);
                    }
                    return rslt.isDefaultBizSuccess();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Both APIs are cancelled because the presenter does not record which branch it used, and
        // either may hold requests tagged with it.
        SaasApi.cancelRequest(this);
        FwyzlApi.cancelRequest(this);
    }
}

/*
 * Fetches the client menu settings from the SaaS or the FWYZL backend and hands them to a
 * ClientSettingCallback. The two shorter getClientSetting overloads fill in settingType 0 and a
 * null mark, then call the four-argument one. That method sends one request carrying this
 * presenter and echoes isSaas, settingType and mark in every callback, so the caller can tell
 * which request answered. onDestroy cancels pending requests on both backends.
 */
package app.taste;

import android.content.Context;

import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.fwyzl.R;

import app.pos.mvp.ClientSettingCallback;
import app.pos.mvp.ClientSettingView;

import java.util.HashMap;
import java.util.Locale;

import telvebex.model.system.Rslt;
import telvebex.model.system.RsltCs;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.FwyzlApi;
import app.pay.SaasApi;
import app.util2.JsonParser;
import app.util2.StringUtils;
import app.version.AppVersionInfo;

public class ClientSettingPresenter extends AppVersionInfo implements ClientSettingView {
    private ClientSettingCallback view;
    private Context context;

    public ClientSettingPresenter(Context context, ClientSettingCallback view) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void getClientSetting(boolean isSaas, String url) {
        // Defaults here are settingType 0 and no mark.
        getClientSetting(isSaas, url, 0, null);
    }

    @Override
    public void onDestroy() {
        SaasApi.cancelRequest(this);
        FwyzlApi.cancelRequest(this);
    }

    @Override
    public void getClientSetting(boolean isSaas, String url, final int settingType) {
        getClientSetting(isSaas, url, settingType, null);
    }

    /**
     * No loading indicator is driven here, and the mark map is passed through to the view without
     * being read.
     */
    @Override
    public void getClientSetting(final boolean isSaas, String url, final int settingType, final HashMap<String, Object> mark) {
        if (isSaas) {
            SaasApi.getSetting(this, formatVersionCode(context), url, new ResponseCallback() {
                @Override
                public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                    // The failure text is the localized title with the transport message appended
                    // in parentheses.
                    view.getClientSettingCallback(false, String.format(Locale.CHINA, "%s(%s)", context.getString(R.string.title_load_client_setting_fail), msg), isSaas, settingType, null, mark);
                }
                @Override
                public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                    Rslt<MenuClientSetting> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, MenuClientSetting.class);
                    view.getClientSettingCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), isSaas, settingType, rslt.getData(), mark);
                    // Both branches return the business success flag.
                    return rslt.isDefaultBizSuccess();
                }
            });
        } else {
            FwyzlApi.getSetting(this, formatVersionCode(context), url, new ResponseCallback() {
                @Override
                public void onFailure(String msg, Exception e, ResponseInfo responseInfo) {
                    // The failure text is built the same way as in the SaaS branch.
                    view.getClientSettingCallback(false, String.format(Locale.CHINA, "%s(%s)", context.getString(R.string.title_load_client_setting_fail), msg), isSaas, settingType, null, mark);
                }
                @Override
                public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                    RsltCs<MenuClientSetting> rslt = JsonParser.defaultInstance().fromJsonRsltCsObject(resp, MenuClientSetting.class);
                    // The FWYZL branch gives the view StringUtils.emptyString() as the message
                    // instead of anything from the response.
                    view.getClientSettingCallback(rslt.isDefaultBizSuccess(), StringUtils.emptyString(), isSaas, settingType, rslt.getVal(), mark);
                    return rslt.isDefaultBizSuccess();
                }
            });
        }
    }
}

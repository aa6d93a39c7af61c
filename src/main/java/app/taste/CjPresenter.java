/*
 * Sends the cj requests of a CjCallback screen to the SaaS backend: creating cj masters and cj
 * flows, quchu, deleting cj info, and loading cj lists, flow lists and ware lists. Every method
 * sends one asynchronous SaasApi call carrying this presenter and the formatted app version,
 * parses the Rslt envelope in the callback and passes success, message and data to the view. The
 * two paged lists keep their last loaded page in listPage and flowPage. getCjList and
 * getCjFlowList reset the counter to 0 and load the first page, while the getMore methods ask for
 * the next page and advance the counter only when that page has rows. onDestroy cancels pending
 * requests.
 */
package app.taste;

import android.content.Context;

import com.telvebex.core.domain.cj.CjWareInfo;
import com.telvebex.core.domain.cj.PosPluJcFlow;
import com.telvebex.core.domain.cj.PosPluJcMaster;
import com.telvebex.fwyzl.R;

import java.util.List;

import telvebex.model.system.Rslt;

import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.pay.SaasApi;
import app.pos.mvp.CjCallback;
import app.pos.mvp.CjView;
import app.util2.JsonParser;
import app.util2.StringUtils;
import app.version.AppVersionInfo;

public class CjPresenter extends AppVersionInfo implements CjView {
    private CjCallback view;
    private Context context;

    public CjPresenter(Context context, CjCallback view) {
        this.view = view;
        this.context = context;
    }

    // last loaded page of the master list and of the flow list
    private int listPage = 0;
    /**
     * Both start at 0, the first page number sent to SaasApi; the callbacks read these fields when
     * a response arrives, not when the request was made.
     */
    private int flowPage = 0;

    @Override
    public void cjQuchu(String cjNo, String cjId, String wareNo, String wareName, String wareUnit, String quchuNumber, String kuncunPrice, String remark, String quchuStatus, String quchuOrderno, String orderProductId) {
        // A blank kuncunPrice is sent as "0"; the other optional fields go through unchanged.
        if (StringUtils.isNullOrTrimEmpty(kuncunPrice)) {
            kuncunPrice = "0";
        }
        // The quantity is checked locally before any request. The text is parsed with 0.0 as the
        // fallback, and anything below 0.0001 is refused, so "0", "-2" and "0.00005" never reach
        // the server. The original quchuNumber string, not the parsed value, is what gets sent.
        double amount = StringUtils.parseToDouble(quchuNumber, 0.0);
        if (amount < 0.0001) {
            view.cjQuchuCallback(false, context.getString(R.string.current_number_cant_lt_0), amount);
            return;
        }
        SaasApi.cjQuchu(this, formatVersionCode(context), cjNo, cjId, wareNo, wareName, wareUnit, quchuNumber, kuncunPrice, remark, quchuStatus, quchuOrderno, orderProductId, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                // The parsed amount is echoed in every outcome so the view can tie the result to
                // the quantity.
                view.cjQuchuCallback(false, error, amount);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, String.class);
                view.cjQuchuCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), amount);
                return false;
            }
        });
    }
    @Override
    public void createNewCjFlow(String cjNo, String cjId, String wareNo, String wareName, String itemNo, String itemName, String spec, String operator, String cjrq, String cjNumber, String remark, String kuncunPrice, String inventoryid, String oldNumId) {
        // Blank cjNumber and cjrq are both sent as "0"; kuncunPrice is passed as given here,
        // unlike in cjQuchu.
        if (StringUtils.isNullOrTrimEmpty(cjNumber)) {
            cjNumber = "0";
        }
        if (StringUtils.isNullOrTrimEmpty(cjrq)) {
            cjrq = "0";
        }
        SaasApi.createNewCjFlow(this, formatVersionCode(context), cjNo, cjId, wareNo, wareName, itemNo, itemName, spec, operator, cjrq, cjNumber, remark, kuncunPrice, inventoryid, oldNumId, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                view.createNewCjFlowCallback(false, error);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, String.class);
                view.createNewCjFlowCallback(rslt.isDefaultBizSuccess(), rslt.getMessage());
                return false;
            }
        });
    }
    @Override
    public void createNewMasterCj(String cjNo, String cjName, String beginDate, String endDate, String pandianType, String remark, String pandianOrderno, String inventoryid, String oldNumId) {
        SaasApi.createNewCj(this, formatVersionCode(context), cjNo, cjName, beginDate, endDate, pandianType, remark, pandianOrderno, inventoryid, oldNumId, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                view.createNewMasterCjCallback(false, error, null);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, String.class);
                // The envelope's data string goes to the view on success; a transport failure
                // sends null.
                view.createNewMasterCjCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                return false;
            }
        });
    }
    @Override
    public void deleteCjInfo(String cjId, String inventoryid) {
        SaasApi.deleteCjInfo(this, formatVersionCode(context), cjId, inventoryid, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                view.deleteCjInfoCallback(false, error);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<String> rslt = JsonParser.defaultInstance().fromJsonRsltObject(resp, String.class);
                view.deleteCjInfoCallback(rslt.isDefaultBizSuccess(), rslt.getMessage());
                return false;
            }
        });
    }
    @Override
    public void getCjFlowList(String cjNo, String cjId, final int isshenhe) {
        // Starting over from page 0 means a later getMoreCjFlowList asks for page 1.
        flowPage = 0;
        // Each page holds 30 rows.
        SaasApi.getCjFlowList(this, formatVersionCode(context), cjNo, cjId, isshenhe, flowPage, 30, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                // flowPage is read when the callback runs, so the page reported is whatever the
                // counter holds at that moment.
                view.getCjFlowListCallback(false, error, flowPage, isshenhe, null);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<List<PosPluJcFlow>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, PosPluJcFlow.class);
                view.getCjFlowListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), flowPage, isshenhe, rslt.getData());
                return rslt.isDefaultBizSuccess();
            }
        });
    }
    @Override
    public void getCjList(String shopNo, String cjId, String pandianType, String state) {
        listPage = 0;
        // cjId is passed through notNullString before being sent, here and in getMoreCjList.
        cjId = StringUtils.notNullString(cjId);
        SaasApi.getCjList(this, formatVersionCode(context), shopNo, cjId, pandianType, state, listPage, 30, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                view.getCjListCallback(false, error, listPage, null);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<List<PosPluJcMaster>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, PosPluJcMaster.class);
                view.getCjListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), listPage, rslt.getData());
                // The list callbacks return the business success flag, while the create, delete
                // and quchu callbacks return false.
                return rslt.isDefaultBizSuccess();
            }
        });
    }
    @Override
    public void getCjWareList(String cjId) {
        // The ware list comes back in one call, with no paging.
        SaasApi.getCjWareList(this, formatVersionCode(context), cjId, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                view.getCjWareListCallback(false, error, null);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<List<CjWareInfo>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, CjWareInfo.class);
                view.getCjWareListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                return rslt.isDefaultBizSuccess();
            }
        });
    }
    @Override
    public void getMoreCjFlowList(String cjNo, String cjId, final int isshenhe) {
        // The next page is computed from the counter, but the counter itself is not changed yet;
        // it advances only once that page comes back with rows.
        final int newPage = flowPage + 1;
        SaasApi.getCjFlowList(this, formatVersionCode(context), cjNo, cjId, isshenhe, newPage, 30, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                // A failed request reports the unchanged flowPage rather than newPage.
                view.getCjFlowListCallback(false, error, flowPage, isshenhe, null);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<List<PosPluJcFlow>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, PosPluJcFlow.class);
                // Example: with flowPage at 2, page 3 is requested. If 30 rows return, flowPage
                // moves to 3. An empty page leaves it at 2, so the next call asks for page 3
                // again. The view is told newPage either way.
                if (rslt.isDefaultBizSuccess() && !rslt.getData().isEmpty()) {
                    flowPage += 1;
                }
                view.getCjFlowListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), newPage, isshenhe, rslt.getData());
                return rslt.isDefaultBizSuccess();
            }
        });
    }
    @Override
    public void getMoreCjList(String shopNo, String cjId, String pandianType, String state) {
        cjId = StringUtils.notNullString(cjId);
        // The same paging rule as getMoreCjFlowList, applied to listPage.
        final int newPage = listPage + 1;
        SaasApi.getCjList(this, formatVersionCode(context), shopNo, cjId, pandianType, state, newPage, 30, new ResponseCallback() {
            @Override
            public void onFailure(String error, Exception e, ResponseInfo responseInfo) {
                view.getCjListCallback(false, error, listPage, null);
            }
            @Override
            public boolean onSuccess(String resp, ResponseInfo responseInfo) {
                Rslt<List<PosPluJcMaster>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(resp, PosPluJcMaster.class);
                if (rslt.isDefaultBizSuccess() && !rslt.getData().isEmpty()) {
                    listPage += 1;
                }
                view.getCjListCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), newPage, rslt.getData());
                return rslt.isDefaultBizSuccess();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only SaasApi is used by this presenter, so only its requests are cancelled.
        SaasApi.cancelRequest(this);
    }
}

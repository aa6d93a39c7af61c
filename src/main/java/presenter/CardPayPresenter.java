/*
 * Carries out member card operations for a card payment screen: looking up a card, paying from it,
 * finishing a payment, refunding and searching cards by mobile number. Each method sends one
 * asynchronous request through SaasApi or FwyzlApi, tagged with this presenter, and parses the
 * reply. It then reports the outcome to the CardPayView, passing back the caller's requestTag so
 * the view can match replies to requests. Payments and refunds also update local pay flow records
 * through PayFlowManager in the given database. onDestroy cancels requests this presenter started
 * through both APIs.
 */
package presenter;

import android.content.Context;

import app.pay.FwyzlApi;
import app.pay.PayFlowManager;
import app.pay.SaasApi;
import app.pay2.PayUtil;
import app.util2.JsonParser;
import app.util2.StringUtils;
import app.net.ResponseCallback;
import app.net.ResponseInfo;
import app.version.AppVersionInfo;
import app.cardpay.CardPayView;

import com.telvebex.core.domain.FwyzlPosMbCard;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.OrderPay;
import com.telvebex.core.domain.YccyPayResponse;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.List;

import telvebex.model.system.Rslt;

public class CardPayPresenter extends AppVersionInfo implements app.cardpay.CardPayPresenter {

    private Context context;
    private CardPayView view;

    public CardPayPresenter(Context context, CardPayView view) {
        this.view = view;
        this.context = context;
    }

    /**
     * Wraps the single order pay in a list serialised to JSON and sends it with the card number
     * and a newly generated trade number. A refused reply and a transport failure both reach
     * doCardSAndSubmitOrderPackFailed, with deviceId and requestTag passed back.
     */
    @Override
    public void doCardSAndSubmitOrderPack(OrderPay orderPay, String cardNo, boolean isOnline, final String deviceId, String bizFlowno, final int requestTag, String remark, String psRtFlowNo, String psSPid) {
        List<OrderPay> list = new ArrayList<>();
        list.add(orderPay);

        // formatVersionCode, inherited from AppVersionInfo, supplies the version value sent with
        // each request here.
        SaasApi.cardInfoSAndSubmitOrderPack(this, formatVersionCode(context), cardNo, deviceId, bizFlowno, PayUtil.genTradeNo(), "fwyzl", JsonParser.defaultInstance().toJson(list), remark, psRtFlowNo, psSPid, new ResponseCallback() {
            @Override
            public boolean onSuccess(String rsltContent, ResponseInfo info) {
                Rslt<FwyzlPosMbCard> rslt = JsonParser.defaultInstance().fromJsonRsltObject(rsltContent, FwyzlPosMbCard.class);
                // isDefaultBizSuccess separates a reply that arrived but was refused from a
                // transport error, which comes through onFailure instead.
                if (!rslt.isDefaultBizSuccess()) {
                    view.doCardSAndSubmitOrderPackFailed(deviceId, rslt.getMessage(), requestTag);
                    return false;
                }

                view.doCardSAndSubmitOrderPackSuccess(rslt.getData(), requestTag);
                return false;
            }

            @Override
            public void onFailure(String message, Exception exception, ResponseInfo info) {
                view.doCardSAndSubmitOrderPackFailed(deviceId, message, requestTag);
            }
        });
    }

    @Override
    public void getCardInfo(String cardNo, boolean isOnline, final String deviceId, final int requestTag) {
        // Only online lookups are supported; offline calls fail at once with a localised message,
        // and no request is sent.
        if (isOnline) {
            SaasApi.getCardInfo(this, formatVersionCode(context), cardNo, deviceId, new ResponseCallback() {
                @Override
                public boolean onSuccess(String rsltContent, ResponseInfo info) {
                    Rslt<FwyzlPosMbCard> rslt = JsonParser.defaultInstance().fromJsonRsltObject(rsltContent, FwyzlPosMbCard.class);
                    if (!rslt.isDefaultBizSuccess()) {
                        view.getCardInfoFailed(rslt.getMessage(), requestTag);
                        return false;
                    }

                    view.getCardInfoSuccess(rslt.getData(), requestTag);
                    return false;
                }

                @Override
                public void onFailure(String message, Exception exception, ResponseInfo info) {
                    view.getCardInfoFailed(message, requestTag);
                }
            });
        }
        else {
            view.getCardInfoFailed(context.getString(R.string.cardpayp_do_not_support_offline), requestTag);
        }
    }


    @Override
    public void onDestroy() {
        // Cancels on both APIs because payByCard uses one or the other depending on isOnline.
        SaasApi.cancelRequest(this);
        FwyzlApi.cancelRequest(this);
    }

    @Override
    public void payByCard(final Database db, final String posFlowNo, final boolean isOnline, final String cardNo, final String payFlowNo, final String needPayAmt, final String deviceId, final String paySecondNo, final String lockTime, final String cardPwd, final String yccyPayAmt, final int requestTag) {
        final String tradeNo = PayUtil.genTradeNo();
        // A local pay flow entry is prepared before any network call, using the same trade number
        // that the success update below passes. If saving it fails, the view is told and no
        // payment request is sent.
        Rslt rslt = PayFlowManager.getDefaultManager().addPayFlowPrepare(db, posFlowNo, payFlowNo, tradeNo);
        if (!rslt.isDefaultBizSuccess()) {
            view.payByCardCallback(false, context.getString(R.string.cardpayp_save_flow_to_local_failed), null, deviceId, null, requestTag, payFlowNo);
            return;
        }

        if (isOnline) {
            SaasApi.cardConsume(this, formatVersionCode(context), posFlowNo, cardNo, payFlowNo, deviceId, paySecondNo, lockTime, cardPwd, new ResponseCallback() {
                @Override
                public boolean onSuccess(String rsltContent, ResponseInfo info) {
                    Rslt<FwyzlPosMbCard> rslt = JsonParser.defaultInstance().fromJsonRsltObject(rsltContent, FwyzlPosMbCard.class);
                    // Local records are updated only on a successful reply, copying the member's
                    // mobile, name, current amount and score as strings. The view is told the
                    // result either way.
                    if (rslt.isDefaultBizSuccess()) {
                        PayFlowManager.getDefaultManager().updateCardPaySuccess(db, cardNo, deviceId, tradeNo, needPayAmt, rslt.getData().MbMobile, rslt.getData().MbName, "" + rslt.getData().CardCurrAmt, "" + rslt.getData().CardCurrScore, isOnline);
                    }

                    view.payByCardCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData(), deviceId, null, requestTag, payFlowNo);
                    return false;
                }

                @Override
                public void onFailure(String message, Exception exception, ResponseInfo info) {
                    view.payByCardCallback(false, message, null, deviceId, null, requestTag, payFlowNo);
                }
            });
        }
        else {
            // Offline payments go through FwyzlApi, and the reply is parsed as a YccyPayResponse
            // rather than JSON.
            FwyzlApi.requestPayCSYccyWxCard(this, cardNo, payFlowNo, posFlowNo, paySecondNo, paySecondNo, yccyPayAmt, "0", new ResponseCallback() {
                @Override
                public boolean onSuccess(String rsltContent, ResponseInfo info) {
                    YccyPayResponse yccyPayResponse = YccyPayResponse.parseResponse(rsltContent);

                    String retVal = yccyPayResponse.getResultVal();
                    // Only the text before the first "|" is kept, so "A1|B2" becomes "A1", while a
                    // value without "|" is used whole. It fills the argument place that the online
                    // branch fills with deviceId.
                    int tagIndex = retVal.indexOf("|");
                    if (tagIndex != -1) {
                        retVal = retVal.substring(0, tagIndex);
                    }

                    if (yccyPayResponse.isSuccess()) {
                        // No member details come back on this path, so those four fields are
                        // stored as empty strings.
                        PayFlowManager.getDefaultManager().updateCardPaySuccess(db, cardNo, retVal, tradeNo, needPayAmt, StringUtils.emptyString(), StringUtils.emptyString(), StringUtils.emptyString(), StringUtils.emptyString(), isOnline);
                    }

                    view.payByCardCallback(yccyPayResponse.isSuccess(), yccyPayResponse.getResultMsg(), null, deviceId, yccyPayResponse, requestTag, payFlowNo);
                    return false;
                }

                @Override
                public void onFailure(String message, Exception exception, ResponseInfo info) {
                    view.payByCardCallback(false, message, null, deviceId, null, requestTag, payFlowNo);
                }
            });
        }

    }

    /**
     * Reports the outcome of finishing the card payment straight to the view, without touching
     * local pay flow records.
     */
    @Override
    public void payByCardEnd(String cardNo, boolean isOnline, String deviceId, String cardPwd, String payFlowNo, String szTradeNo) {
        SaasApi.cardInfoSEnd(this, formatVersionCode(context), cardNo, deviceId, cardPwd, payFlowNo, szTradeNo, new ResponseCallback() {
            @Override
            public boolean onSuccess(String rsltContent, ResponseInfo info) {
                Rslt<FwyzlPosMbCard> rslt = JsonParser.defaultInstance().fromJsonRsltObject(rsltContent, FwyzlPosMbCard.class);
                view.payByCardEndCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                return false;
            }

            @Override
            public void onFailure(String message, Exception exception, ResponseInfo info) {
                view.payByCardEndCallback(false, message, null);
            }
        });
    }

    @Override
    public void refundByCard(final Database db, String cardNo, boolean isOnline, String tradeInfo, String refundNo, String needPayAmt, String deviceId, String via, final String useType, final int requestTag) {
        // Refunds are online only; offline calls fail at once without sending a request.
        if (isOnline) {
            SaasApi.cardRefund(this, formatVersionCode(context), cardNo, tradeInfo, refundNo, needPayAmt, deviceId, via, new ResponseCallback() {
                @Override
                public boolean onSuccess(String rsltContent, ResponseInfo info) {
                    Rslt rslt = JsonParser.defaultInstance().fromJsonRsltObject(rsltContent, FwyzlPosMbCard.class);
                    if (rslt.isDefaultBizSuccess()) {
                        //服务端退成功了，就本地也需要把单据撤销
                        PayFlowManager.getDefaultManager().cancelPayFlow(db, useType);
                    }

                    // The view hears the result after the local cancel, so on success its records
                    // are already updated.
                    view.refundByCardCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), requestTag);
                    return false;
                }

                @Override
                public void onFailure(String message, Exception exception, ResponseInfo info) {
                    view.refundByCardCallback(false, message, requestTag);
                }
            });
        }
        else {
            view.refundByCardCallback(false, context.getString(R.string.cardpayp_do_not_support_offline), requestTag);
        }
    }

    @Override
    public void searchCardInfo(String mobile, boolean isOnline, String shopNo) {
        // Parses the reply as an array of FwyzlSearchCardInfo and passes it to the view; a
        // transport failure passes null instead.
        SaasApi.searchCardInfo(this, formatVersionCode(context), mobile, shopNo, new ResponseCallback() {
            @Override
            public boolean onSuccess(String rsltContent, ResponseInfo info) {
                Rslt<List<FwyzlSearchCardInfo>> rslt = JsonParser.defaultInstance().fromJsonRsltArray(rsltContent, FwyzlSearchCardInfo.class);
                view.searchCardInfoCallback(rslt.isDefaultBizSuccess(), rslt.getMessage(), rslt.getData());
                return false;
            }

            @Override
            public void onFailure(String message, Exception exception, ResponseInfo info) {
                view.searchCardInfoCallback(false, message, null);
            }
        });
    }
}

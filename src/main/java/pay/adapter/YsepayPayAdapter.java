/*
 * Adapts the PayChannel interface onto a PayClient by forwarding each payment operation to the
 * delegate's Ysepay-specific method, passing the arguments unchanged and in the same order. The
 * forwarded operations are Alipay and WeChat QR codes, barcode, close, query and refund. Face
 * payment and notSupport are not forwarded; they report a "not support" failure to the caller's
 * handler instead. The only state is the delegate given at construction, and results reach callers
 * only through the PayBaseHandler passed in.
 */
package pay.adapter;

import com.telvebex.core.domain.handler.PayBaseHandler;

import app.pay2.PayClient;
import app.pay2.PayResponse;
import app.util2.StringUtils;
import pay.api.PayChannel;

public class YsepayPayAdapter implements PayChannel {
    /**
     * Receives every forwarded call; it is assigned only in the constructor, so all channel
     * methods share this one client.
     */
    private PayClient delegate;

    public YsepayPayAdapter(PayClient delegate) {
        this.delegate = delegate;
    }

    @Override
    public void notSupport(PayBaseHandler<PayResponse> onResult) {
        // The failure carries an empty code and the text "not support"; with a null handler the
        // call does nothing and throws nothing.
        if (onResult != null) onResult.onFailure(StringUtils.emptyString(), "not support");
    }

    @Override
    public void startAliQrcode(Object app, boolean live, String zfbSrvAddr, String terminalId, String requestId, String subject, String body, String outTradeNo, String totalFee, String authCode, String realm, PayBaseHandler<PayResponse> onResult) {
        // Pure pass-through: no argument is checked or changed here, so any validation and the
        // callback come from the delegate.
        delegate.startYsepayAliQrcode(app, live, zfbSrvAddr, terminalId, requestId, subject, body, outTradeNo, totalFee, authCode, realm, onResult);
    }

    @Override
    public void startBarcode(Object app, boolean remoteAddress, String address, boolean zfbPlus, String terminalId, String requestId, String subject, String body, String outTradeNo, String totalFee, String authCode, String realm, PayBaseHandler<PayResponse> onResult) {
        delegate.startYsepayBarcode(app, remoteAddress, address, zfbPlus, terminalId, requestId, subject, body, outTradeNo, totalFee, authCode, realm, onResult);
    }

    @Override
    public void startClose(Object app, String outTradeNo, boolean remoteAddress, String address, String terminalId, String requestId, String realm, PayBaseHandler<PayResponse> onResult) {
        delegate.startYsepayClose(app, outTradeNo, remoteAddress, address, terminalId, requestId, realm, onResult);
    }

    @Override
    public void startFacecode(Object app, boolean remoteAddress, String address, boolean zfbPlus, String terminalId, String requestId, String subject, String body, String outTradeNo, String totalFee, String faceData, String realm, String faceBase64, PayBaseHandler<PayResponse> onResult) {
        // Face payment is refused locally with the same failure as notSupport; faceData and
        // faceBase64 are ignored and the delegate is never called.
        if (onResult != null) onResult.onFailure(StringUtils.emptyString(), "not support");
    }

    @Override
    public void startQuery2(Object app, String outTradeNo, boolean remoteAddress, String address, String terminalId, String requestId, String realm, PayBaseHandler<PayResponse> onResult) {
        delegate.startYsepayQuery2(app, outTradeNo, remoteAddress, address, terminalId, requestId, realm, onResult);
    }

    @Override
    public void startRefund2(Object app, String outTradeNo, String refundAmount, String refundCause, String terminalId, String requestId, String optid, String realm, boolean zfbLanSrvAddr, PayBaseHandler<PayResponse> onResult) {
        // The parameter order differs from close and query: zfbLanSrvAddr comes after realm here,
        // and it is passed on in that same position.
        delegate.startYsepayRefund2(app, outTradeNo, refundAmount, refundCause, terminalId, requestId, optid, realm, zfbLanSrvAddr, onResult);
    }

    @Override
    public void startWxQrcode(Object app, boolean onlyScan, String wechatSrvAddress, String terminalId, String requestId, String subject, String body, String outTradeNo, String totalFee, String authCode, String realm, PayBaseHandler<PayResponse> onResult) {
        delegate.startYsepayWxQrcode(app, onlyScan, wechatSrvAddress, terminalId, requestId, subject, body, outTradeNo, totalFee, authCode, realm, onResult);
    }
}

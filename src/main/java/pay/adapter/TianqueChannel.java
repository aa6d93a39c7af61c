/*
 * Maps every channel operation onto a Tianque call of a shared PayClient: Alipay QR, WeChat QR,
 * barcode, close, face-code, query and refund. No method here uses notSupport, so any unsupported
 * case would have to be reported by the client through the handler. Every method returns void, so
 * the caller sees results only through the handler it passes.
 */
package pay.adapter;

import app.pay2.PayClient;
import app.pay2.PayResponse;
import app.util2.StringUtils;
import com.telvebex.core.domain.handler.PayBaseHandler;
import pay.api.PayChannel;

public class TianqueChannel implements PayChannel{

	/**
	 * Set in the constructor and used by all seven operations. A null client therefore makes every
	 * operation throw NullPointerException.
	 */
	private PayClient payClient;

	public TianqueChannel(PayClient payClient) {
		super();
		this.payClient = payClient;
	}

	/**
	 * Kept to satisfy the interface. None of this class's own operations calls it. When called, it
	 * gives a non-null handler onFailure with an empty first argument and "not support".
	 */
	@Override
	public void notSupport(PayBaseHandler<PayResponse> responseHandler) {
		if (responseHandler != null)
			responseHandler.onFailure(StringUtils.emptyString(), "not support");
	}

	@Override
	public void startAliQrcode(Object context, boolean debug, String sn, String tradeAmount, String subject, String body, String notifyUrl, String returnUrl,
			String clientIp, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		payClient.startTianquepayAliQrcode(context, debug, sn, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, extend1, extend2, handler);
	}

	@Override
	public void startBarcode(Object context, boolean debug, String sn, boolean debit, String tradeAmount, String subject, String body, String notifyUrl,
			String returnUrl, String clientIp, String authCode, String extend1, PayBaseHandler<PayResponse> handler) {
		payClient.startTianquepayBarcode(context, debug, sn, debit, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, authCode, extend1, handler);
	}

	@Override
	public void startClose(Object context, String sn, boolean debit, String paySn, String tradeAmount, String reason, String extend1, PayBaseHandler<PayResponse> handler) {
		payClient.startTianquepayClose(context, sn, debit, paySn, tradeAmount, reason, extend1, handler);
	}

	/**
	 * Face-code is forwarded with a different argument layout from the other calls. The client
	 * receives clientIp, extend2, rawdata and extend1 in that order, and returnUrl is not passed
	 * on. Reordering these would change which value the client sees in each position.
	 */
	@Override
	public void startFacecode(Object context, boolean debug, String sn, boolean debit, String tradeAmount, String subject, String body, String notifyUrl,
			String returnUrl, String clientIp, String rawdata, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		payClient.startTianquepayFacecode(context, debug, sn, debit, tradeAmount, subject, body, notifyUrl, clientIp, extend2, rawdata, extend1, handler);
	}

	@Override
	public void startQuery2(Object context, String sn, boolean debit, String tradeAmount, String paySn, String paychannel, String extend1, PayBaseHandler<PayResponse> handler) {
		payClient.startTianquepayQuery2(context, sn, debit, tradeAmount, paySn, paychannel, extend1, handler);
	}

	@Override
	public void startRefund2(Object context, String sn, String paySn, String refundNo, String refundAmount, String reason, String rawData, String tradeAmount, boolean debit,
			PayBaseHandler<PayResponse> handler) {
		payClient.startTianquepayRefund2(context, sn, paySn, refundNo, refundAmount, reason, rawData, tradeAmount, debit, handler);
	}

	/**
	 * A WeChat-specific client method, separate from the Alipay QR call above.
	 */
	@Override
	public void startWxQrcode(Object context, boolean debug, String sn, String tradeAmount, String subject, String body, String notifyUrl, String returnUrl, String clientIp,
			String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		payClient.startTianquepayWxQrcode(context, debug, sn, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, extend1, extend2, handler);
	}

}

/*
 * Maps channel operations onto the Duolabao calls of a shared PayClient. Alipay QR and WeChat QR
 * requests both go to the same client QR method with the same arguments. Barcode, query and refund
 * requests are forwarded unchanged. Close and face-code requests are rejected through notSupport
 * and never reach the client. Results come back only through the handler passed in, because every
 * method returns void.
 */
package pay.adapter;

import app.pay2.PayClient;
import app.pay2.PayResponse;
import app.util2.StringUtils;
import com.telvebex.core.domain.handler.PayBaseHandler;
import pay.api.PayChannel;

public class DuolabaoChannel implements PayChannel {
	
	/**
	 * The only state. It is set by the constructor and read by each forwarding method. A null
	 * value causes NullPointerException on forwarding calls only.
	 */
	private PayClient payClient;
	
	public DuolabaoChannel(PayClient payClient) {
		super();
		this.payClient = payClient;
	}

	/**
	 * On rejection, the handler gets onFailure with an empty string first and "not support" as the
	 * message. A null handler makes the rejection silent.
	 */
	@Override
	public void notSupport(PayBaseHandler<PayResponse> responseHandler) {
		if (responseHandler != null)
			responseHandler.onFailure(StringUtils.emptyString(), "not support");
	}

	@Override
	public void startAliQrcode(Object context, boolean debug, String sn, String tradeAmount, String subject, String body, String notifyUrl, String returnUrl,
			String clientIp, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		payClient.startDuolabaopayQrcode(context, debug, sn, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, extend1, extend2, handler);
	}

	@Override
	public void startBarcode(Object context, boolean debug, String sn, boolean debit, String tradeAmount, String subject, String body, String notifyUrl,
			String returnUrl, String clientIp, String authCode, String extend1, PayBaseHandler<PayResponse> handler) {
		payClient.startDuolabaopayBarcode(context, debug, sn, debit, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, authCode, extend1, handler);
	}

	/**
	 * Close is unsupported, so callers must cope with an immediate failure callback rather than a
	 * close result.
	 */
	@Override
	public void startClose(Object context, String sn, boolean debit, String paySn, String tradeAmount, String reason, String extend1, PayBaseHandler<PayResponse> handler) {
		notSupport(handler);
	}

	@Override
	public void startFacecode(Object context, boolean debug, String sn, boolean debit, String tradeAmount, String subject, String body, String notifyUrl,
			String returnUrl, String clientIp, String rawdata, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		notSupport(handler);
	}

	@Override
	public void startQuery2(Object context, String sn, boolean debit, String tradeAmount, String paySn, String paychannel, String extend1,
			PayBaseHandler<PayResponse> handler) {
		payClient.startDuolabaopayQuery2(context, sn, debit, tradeAmount, paySn, paychannel, extend1, handler);
	}

	@Override
	public void startRefund2(Object context, String sn, String paySn, String refundNo, String refundAmount, String reason, String rawData,
			String tradeAmount, boolean debit, PayBaseHandler<PayResponse> handler) {
		payClient.startDuolabaopayRefund2(context, sn, paySn, refundNo, refundAmount, reason, rawData, tradeAmount, debit, handler);
	}

	/**
	 * Deliberately the same call as startAliQrcode: both QR types share one client method for this
	 * channel. Any per-type difference would have to be added here.
	 */
	@Override
	public void startWxQrcode(Object context, boolean debug, String sn, String tradeAmount, String subject, String body, String notifyUrl, String returnUrl,
			String clientIp, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		payClient.startDuolabaopayQrcode(context, debug, sn, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, extend1, extend2, handler);
	}
}

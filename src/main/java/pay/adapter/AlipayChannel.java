/*
 * Maps the generic payment-channel operations onto the Alipay calls of one shared PayClient. QR
 * code, barcode, close, query and refund requests are passed on unchanged, argument for argument.
 * Face-code and WeChat QR requests are rejected through notSupport and never touch the client.
 * Every method returns void, so the caller learns any outcome only through the handler it
 * supplies.
 */
package pay.adapter;

import app.pay2.PayClient;
import app.pay2.PayResponse;
import app.util2.StringUtils;
import com.telvebex.core.domain.handler.PayBaseHandler;
import pay.api.PayChannel;

public class AlipayChannel implements PayChannel{
	/**
	 * Set only by the constructor and used by every forwarding method. If it is null, those
	 * methods throw NullPointerException when first called, while the rejecting methods still
	 * answer normally.
	 */
	private PayClient payClient;
	
	public AlipayChannel(PayClient payClient) {
		super();
		this.payClient = payClient;
	}

	/**
	 * Shared rejection path for operations this channel does not serve. The handler's onFailure
	 * receives an empty string as its first argument and the message "not support". A null handler
	 * means the request is dropped with no callback and no exception.
	 */
	@Override
	public void notSupport(PayBaseHandler<PayResponse> responseHandler) {
		if (responseHandler != null) 
			responseHandler.onFailure(StringUtils.emptyString(), "not support");
	}

	@Override
	public void startAliQrcode(Object context, boolean debug, String sn, String tradeAmount, String subject, String body, String notifyUrl, String returnUrl,
			String clientIp, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		payClient.startAlipayQrcode(context, debug, sn, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, extend1, extend2, handler);
	}

	@Override
	public void startBarcode(Object context, boolean debug, String sn, boolean debit, String tradeAmount, String subject, String body, String notifyUrl,
			String returnUrl, String clientIp, String authCode, String extend1, PayBaseHandler<PayResponse> handler) {
		payClient.startAlipayBarcode(context, debug, sn, debit, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, authCode, extend1, handler);
	}

	@Override
	public void startClose(Object context, String sn, boolean debit, String paySn, String tradeAmount, String reason, String extend1, PayBaseHandler<PayResponse> handler) {
		payClient.startAlipayClose(context, sn, debit, paySn, tradeAmount, reason, extend1, handler);
	}

	/**
	 * Face-code payment is rejected, so rawdata and the other arguments are ignored.
	 */
	@Override
	public void startFacecode(Object context, boolean debug, String sn, boolean debit, String tradeAmount, String subject, String body, String notifyUrl,
			String returnUrl, String clientIp, String rawdata, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		notSupport(handler);
	}

	@Override
	public void startQuery2(Object context, String sn, boolean debit, String tradeAmount, String paySn, String paychannel, String extend1,
			PayBaseHandler<PayResponse> handler) {
		payClient.startAlipayQuery2(context, sn, debit, tradeAmount, paySn, paychannel, extend1, handler);
	}

	@Override
	public void startRefund2(Object context, String sn, String paySn, String refundNo, String refundAmount, String reason, String rawData,
			String tradeAmount, boolean debit, PayBaseHandler<PayResponse> handler) {
		payClient.startAlipayRefund2(context, sn, paySn, refundNo, refundAmount, reason, rawData, tradeAmount, debit, handler);
	}

	/**
	 * WeChat QR has no Alipay call among the client methods used here, so it takes the rejection
	 * path.
	 */
	@Override
	public void startWxQrcode(Object context, boolean debug, String sn, String tradeAmount, String subject, String body, String notifyUrl, String returnUrl,
			String clientIp, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		notSupport(handler);
	}
}

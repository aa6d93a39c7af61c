/*
 * Maps channel operations onto the Leshua calls of a shared PayClient. Alipay QR and WeChat QR
 * each have their own client method, and barcode, close, query and refund requests are forwarded
 * unchanged. Face-code is the only operation rejected; it goes through notSupport and never
 * reaches the client. Since every method returns void, callers see results only through the
 * handler they pass.
 */
package pay.adapter;

import app.pay2.PayClient;
import app.pay2.PayResponse;
import app.util2.StringUtils;
import com.telvebex.core.domain.handler.PayBaseHandler;
import pay.api.PayChannel;

public class LeshuaChannel implements PayChannel{
	
	/**
	 * Assigned by the constructor and read by every forwarding method. If it is null, those calls
	 * throw NullPointerException, while face-code still fails cleanly through the handler.
	 */
	private PayClient payClient;
	
	public LeshuaChannel(PayClient payClient) {
		super();
		this.payClient = payClient;
	}

	/**
	 * Reports rejection via onFailure with an empty first argument and the message "not support".
	 * It stays silent if the handler is null.
	 */
	@Override
	public void notSupport(PayBaseHandler<PayResponse> responseHandler) {
		if (responseHandler != null)
			responseHandler.onFailure(StringUtils.emptyString(), "not support");
	}

	@Override
	public void startAliQrcode(Object context, boolean debug, String sn, String tradeAmount, String subject, String body, String notifyUrl, String returnUrl,
			String clientIp, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		payClient.startLeshuapayAliQrcode(context, debug, sn, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, extend1, extend2, handler);
	}

	@Override
	public void startBarcode(Object context, boolean debug, String sn, boolean debit, String tradeAmount, String subject, String body, String notifyUrl,
			String returnUrl, String clientIp, String authCode, String extend1, PayBaseHandler<PayResponse> handler) {
		payClient.startLeshuapayBarcode(context, debug, sn, debit, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, authCode, extend1, handler);
	}

	@Override
	public void startClose(Object context, String sn, boolean debit, String paySn, String tradeAmount, String reason, String extend1, PayBaseHandler<PayResponse> handler) {
		payClient.startLeshuapayClose(context, sn, debit, paySn, tradeAmount, reason, extend1, handler);
	}

	/**
	 * The only rejected operation here, so its arguments, including rawdata, are discarded.
	 */
	@Override
	public void startFacecode(Object context, boolean debug, String sn, boolean debit, String tradeAmount, String subject, String body, String notifyUrl,
			String returnUrl, String clientIp, String rawdata, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		notSupport(handler);
	}

	@Override
	public void startQuery2(Object context, String sn, boolean debit, String tradeAmount, String paySn, String paychannel, String extend1,
			PayBaseHandler<PayResponse> handler) {
		payClient.startLeshuapayQuery2(context, sn, debit, tradeAmount, paySn, paychannel, extend1, handler);
	}

	@Override
	public void startRefund2(Object context, String sn, String paySn, String refundNo, String refundAmount, String reason, String rawData,
			String tradeAmount, boolean debit, PayBaseHandler<PayResponse> handler) {
		payClient.startLeshuapayRefund2(context, sn, paySn, refundNo, refundAmount, reason, rawData, tradeAmount, debit, handler);
	}

	/**
	 * A separate WeChat client method; the Alipay QR request above uses its own call.
	 */
	@Override
	public void startWxQrcode(Object context, boolean debug, String sn, String tradeAmount, String subject, String body, String notifyUrl, String returnUrl,
			String clientIp, String extend1, String extend2, PayBaseHandler<PayResponse> handler) {
		payClient.startLeshuapayWxQrcode(context, debug, sn, tradeAmount, subject, body, notifyUrl, returnUrl, clientIp, extend1, extend2, handler);
	}
}

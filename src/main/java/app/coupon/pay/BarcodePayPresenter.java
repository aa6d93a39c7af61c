/*
 * Drives a barcode payment through a PayChannel, then polls the trade status until the payment
 * settles or the retries run out. startBarcode stores the order context and passes payCallback to
 * the channel. If a reply is neither failed nor paid, startQuery runs, and its queryCallback
 * either finishes through the PayQueryView or calls rebuildQuery to query again after a delay.
 * Both callbacks share tradeNo, retryCount and the stored order fields, so startBarcode must run
 * before any query. onDestroy clears the delayed re-queries.
 */
package app.coupon.pay;

import android.content.Context;
import android.os.Handler;

import com.telvebex.core.domain.handler.PayBaseHandler;
import com.telvebex.fwyzl.R;

import pay.api.PayChannel;
import pay.mvp.PayQueryView;
import app.pay2.PayResponse;
import app.pay2.PayUtil;
import app.util2.StringUtils;

public class BarcodePayPresenter implements pay.mvp.BarcodePayPresenter {
	private final Context context;
	private final PayQueryView listener;
	/**
	 * Set only by startBarcode, and startQuery and retryQuery use it, so they need startBarcode to
	 * have run first.
	 */
	private PayChannel barcodeService;
	private String subject;
	private String attachData;
	private String merchantNo;
	/**
	 * Taken from whichever payCallback method fires, and sent with every status query.
	 */
	private String tradeNo;
	/**
	 * Re-queries left; rebuildQuery lowers it before each one, and retryQuery overwrites it.
	 */
	private int retryCount = 8;
	
	public BarcodePayPresenter(Context context, PayQueryView listener) {
		this.listener = listener;
		this.context = context;
	}	
	
	@Override
	public void onDestroy() {
		// Drops pending re-query runnables so that no query starts after the view is gone.
		mainHandler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void retryQuery(int queryTimes) {
		this.retryCount = queryTimes;
		startQuery();
	}
	
	@Override
	public void startBarcode(PayChannel payService,
			Object cfg,
			boolean isVipQr,
			String merchantId,
			boolean canModifySalePrice,
			String subject,
			String goodsDesc,
			String saleAmount,
			String disAmount,
			String orderToken,
			String merchantNo,
			String barcodeNo,
			String dogNo, 
			String attachData) {
		this.barcodeService = payService;
		this.subject = subject;
		this.attachData = attachData;
		this.merchantNo = merchantNo;
		// The channel answers through payCallback, which records the trade number that later
		// queries need.
		payService.startBarcode(this, isVipQr, merchantId, canModifySalePrice, subject, goodsDesc, saleAmount, disAmount, orderToken, merchantNo, barcodeNo, dogNo, this.payCallback);
	}
	
	private PayBaseHandler payCallback = new PayBaseHandler() {
		public void onFailure(String transNo, String message) {
			tradeNo = transNo;
			listener.payTransFinished(String.format( "%s(%s)", message, getResString( R.string.pay_trade_status_query ) ), false, merchantNo, null, attachData);
		}
		
		public void onSuccess(String transNo, String message, PayResponse response) {
			tradeNo = transNo;
			if (response == null) {
				listener.payTransFinished( getResString( R.string.pay_trade_status_query ), false, merchantNo, null, attachData );
			}
			else if (!response.isSuccess()) {
				listener.payTransFinished( response.getResultMsg(), false, merchantNo, null, attachData );
			}
			else {
				// A request that was accepted but is not yet paid is polled rather than reported
				// as failed.
				if (response.getResultVal().isPaySuccess()) {
					listener.payTransFinished( response.getResultMsg(), true, merchantNo, response.getResultVal().getTotalFee(), attachData );
				}
				else {
					startQuery();
				}				
			}
		}
		
		// The cast lets a null result reach the null branch of the typed overload.
		public void onSuccess(String tradeNum, String orderNum, Object result) {
			onSuccess(tradeNum, orderNum, (PayResponse)result);
		}
		
		public void onFailure(String tradeNum, String errorDescription, Exception cause) {
			tradeNo = tradeNum;
			listener.payTransFinished( String.format( "%s(%s)", errorDescription, getResString( R.string.pay_trade_status_query ) ), false, merchantNo, null, attachData );
		}
	};
	
	/**
	 * Created along with the presenter, so delayed re-queries run on the looper of the thread that
	 * built it.
	 */
	private Handler mainHandler = new Handler();
	private String getResString(int resId) {
		return this.context.getString(resId);
	}
	
	private void startQuery() {
		// Each query gets a fresh number from PayUtil.genTradeNo, while tradeNo identifies the
		// payment being checked.
		barcodeService.startQuery2(this, this.tradeNo, false, subject, merchantNo, StringUtils.emptyString(), PayUtil.genTradeNo(), this.queryCallback);
	}
	
	private final PayBaseHandler queryCallback = new PayBaseHandler() {
		public void onFailure(String transNo, String message, Exception cause) {
			rebuildQuery(String.format( "%s(%s)", message, getResString( R.string.pay_trade_status_query ) ));
		}
		
		public void onFailure(String transNo, String message) {
			rebuildQuery(String.format( "%s(%s)", message, getResString( R.string.pay_trade_status_query ) ));
		}
		
		public void onSuccess(String transNo, String message, PayResponse response) {			
			if (response == null) {
				rebuildQuery(getResString( R.string.pay_trade_status_query ));
			}
			else if (!response.isSuccess()) {
				// A rejected query is polled again while the payment reports processing; any other
				// rejection ends the payment as failed.
				if (response.getResultVal().isPayProcessing()) {
					rebuildQuery(response.getResultMsg());
				}
				else {
					listener.payTransFinished(response.getResultMsg(), false, merchantNo, null, attachData);
				}				
			}
			else if (response.getResultVal().isClosed()) {
				listener.payTransFinished(response.getResultMsg(), false, merchantNo, null, attachData);
			}
			else if (response.getResultVal().isPaySuccess()) {
				listener.payTransFinished(response.getResultMsg(), true, merchantNo, response.getResultVal().getTotalFee(), attachData);
			}
			else {
				rebuildQuery(response.getResultMsg());
			}						
		}
		
		public void onSuccess(String tradeNum, String orderNum, Object result) {
			onSuccess(tradeNum, orderNum, (PayResponse)result);
		}
	};
	
	private void rebuildQuery(String desc) {
		retryCount--;
		// With the default of 8, eight delayed re-queries are posted as the count falls from 7 to
		// 0, and the ninth pending result takes it to -1 and reports failure with that result's
		// message.
		if (retryCount < 0) {
			listener.payTransFinished( desc, false, merchantNo, null, attachData );
		}
		else {
			// Waits 3000 ms between queries; payQuerying receives the count left after this query
			// is sent.
			mainHandler.postDelayed(new Runnable() {				
				public void run() {
					startQuery();
					listener.payQuerying( retryCount );
				}
			}, 3000);
		}				
	}
}

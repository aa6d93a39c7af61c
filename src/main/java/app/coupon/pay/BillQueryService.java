/*
 * Fetches a desk's bill and its payment amounts, and ends a bill step, by sending commands to the
 * server and passing parsed results to a BillView. Each request builds a command string with
 * ClientCommandFactory from config's DogNo and DogPwd, sends it through TelvebexRequest tagged
 * with this service, and reports through the matching BillView callback. In every callback the
 * first flag is true only for a transport failure, and the second is true only when the server
 * reported success. Because requests are tagged with this service, onDestroy can cancel the ones
 * still in flight.
 */
package app.coupon.pay;

import android.content.Context;

import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.DebugConfig;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import app.command.ClientCommandFactory;
import pay.mvp.BillPresenter;
import pay.mvp.BillView;
import app.net.HttpCallback;
import app.net.TelvebexRequest;
import app.pay2.PayUtil;
import app.server.BillItem;
import app.server.PayAmounts;
import app.server.ServerResult;
import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.StringUtils;

public class BillQueryService implements BillPresenter {
	private final BillView callback;
	private final Context context;
	/**
	 * Read again on every request for credentials, printer name and mode, so later changes to it
	 * apply to the next call.
	 */
	private AppConfig config;	
	
	public BillQueryService(Context context, BillView callback, AppConfig config) {
		this.callback = callback;
		this.context = context;
		this.config = config;
	}
	
	@Override
	public void finishBillStepPay(boolean webOrApkMode, 
			String deskNo, 
			String dailyCode, 
			String operNo) {
		String netPrinter = this.config.NetPrinterName;
		String dogNo = this.config.DogNo;
		String dogPwd = this.config.DogPwd;
		String clientCommand = ClientCommandFactory.getEndStepDeskCommand(
				this.context, 
				deskNo, dailyCode, dogNo, dogPwd, operNo, netPrinter).toCommandString();
		
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onFailure(Call call, Response response,
					String message, Exception cause) {
				callback.finishBillStepPayCallback( true, false, message );
			}
			@Override
			public void onSuccess(Call call, Response response, boolean success,
					String data) {
				ServerResult serverResult = new ServerResult();
				serverResult.parseResult(data, null);				
				// The server reply is parsed even after a transport success, because the command's
				// own result decides the second flag.
				callback.finishBillStepPayCallback( false, serverResult.isSuccess(), serverResult.getReturnMsg() );
			}
		};
		TelvebexRequest.sendWanTelvebexHttpServerCommand( this, webOrApkMode, dogNo, clientCommand, "EndStepDesk", httpCallback, DebugConfig.PrintCommand );
	}

	@Override
	public void getBillList(
			final boolean webOrApkMode, 
			final String deskNo,
			final String dailyCode,
			final String operNo,			
			final String storeNo) {
		String dogNo = this.config.DogNo;
		String dogPwd = this.config.DogPwd;
		boolean isFast = this.config.isKuaiCanMode();
		
		String clientCommand = ClientCommandFactory.getDeskSaleListCommand(
				this.context, 
				deskNo, dailyCode, dogNo, dogPwd, operNo, isFast, storeNo).toCommandString();
		
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onFailure(Call call, Response response,
					String message, Exception cause) {
				// On transport failure the item list, totals and food JSON are null and the
				// discount sum is 0.
				callback.getBillListCallback(webOrApkMode, true, false, message, deskNo, dailyCode, operNo, storeNo, null, null, null, null, 0);
			}
			@Override
			public void onSuccess(Call call, Response response, boolean success,
					String data) {
				ServerResult serverResult = new ServerResult();
				serverResult.parseResult(data);
				
				if (!serverResult.isSuccess()) {
					// A server-side rejection reports the server message with the same empty
					// payload.
					callback.getBillListCallback(webOrApkMode, false, false, serverResult.getReturnMsg(), deskNo, dailyCode, operNo, storeNo, null, null, null, null, 0);
					return;
				}
				
				List<BillItem> items = BillItem.parseBillList(serverResult.getReturnList());
				
				List<Object> pfList = new ArrayList<Object>();
				// Totals are kept as decimal strings and summed through NumberUtils, while the
				// discount sum below uses doubles.
				String totalQty = "0";
				String totalAmount = "0";
				double discountOtherAmount = 0;
				
				for (BillItem item : items) {
					totalQty = NumberUtils.addNumbers(totalQty, item.getSaleQty(), new String[0]).toPlainString();
					// Adds quantity × price; for example, items 2 × 3.5 and 1 × 4 give an amount
					// of 7 and then 11, and a quantity of 2 and then 3.
					totalAmount = NumberUtils.addNumbers( 
							totalAmount, 
							NumberUtils.multiplyNumbers( item.getSaleQty(), item.getSalePrice(), new String[0] ).toPlainString(), 
							new String[0]).toPlainString();
					
					// Both totals go through formatNum with 2 after each item, not once after the
					// loop.
					totalQty = NumberUtils.formatNum(totalQty, 2, false);					
					totalAmount = NumberUtils.formatNum(totalAmount, 2, false);
					
					// An unparsable price or quantity becomes 0 here, so that item adds nothing to
					// the discount sum and is sent as 0 in the food list.
					double salePrice = StringUtils.parseToDouble(item.getSalePrice(), 0);
					double saleQty = StringUtils.parseToDouble(item.getSaleQty(), 0);
					
					if (item.canDiscount()) {						
						// Adds price × quantity. For example, a discountable
						// item 2 × 3.5 adds 7.
						discountOtherAmount += salePrice * saleQty;
					}
					
					// One food entry per bill item; the whole list is turned into JSON for the
					// callback.
					pfList.add(PayUtil.genPangDingFoods(item.getPluNo(), item.getPluName(), 
							salePrice, saleQty));
				}
				
				String pdFoodsString = JsonParser.defaultInstance().toJson(pfList);
				
				callback.getBillListCallback(webOrApkMode, false, true, serverResult.getReturnMsg(), deskNo, dailyCode, operNo, storeNo, items, totalAmount, totalQty, pdFoodsString, discountOtherAmount);
			}
		};
		TelvebexRequest.sendWanTelvebexHttpServerCommand( this, webOrApkMode, dogNo, clientCommand, "GetDeskSaleList", httpCallback, DebugConfig.PrintCommand );
	}
	
	@Override
	public void getBillPaymentInfo(boolean webOrApkMode, 
			String deskNo, 
			String dailyCode, 
			String operNo,
			String storeNo) {
		String dogNo = this.config.DogNo;
		String dogPwd = this.config.DogPwd;
		boolean isFast = this.config.isKuaiCanMode();
		
		String clientCommand = ClientCommandFactory.getDeskPaymentInfoCommand(
				this.context, 
				deskNo, dailyCode, dogNo, dogPwd, operNo, isFast, storeNo).toCommandString();
		
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onFailure(Call call, Response response,
					String message, Exception cause) {
				callback.getBillPaymentInfoCallback(true, false, message, false, null);
			}
			@Override
			public void onSuccess(Call call, Response response, boolean success,
					String data) {
				ServerResult serverResult = new ServerResult();
				
				PayAmounts payAmounts = new PayAmounts();			
				// The PayAmounts attribute container goes into parseResult before payAmounts.parse
				// reads the result, so this order must be kept.
				serverResult.parseResult(data, payAmounts.getAttrValues());
				
				if (!serverResult.isSuccess()) {
					// A rejection reports null amounts; the false fourth flag marks this as the
					// overload without a card number.
					callback.getBillPaymentInfoCallback(false, false, serverResult.getReturnMsg(), false, null);
					return;
				}
				
				payAmounts.parse(serverResult);
				callback.getBillPaymentInfoCallback(false, true, serverResult.getReturnMsg(), false, payAmounts);
			}
		};
		TelvebexRequest.sendWanTelvebexHttpServerCommand( this, webOrApkMode, dogNo, clientCommand, "GetDeskPaymentInfo", httpCallback, DebugConfig.PrintCommand );
	}
	
	@Override
	public void onDestroy() {
		// Cancels every request that was sent with this service as its tag.
		TelvebexRequest.cancelRequest(this);
	}

	@Override
	public void getBillPaymentInfo(boolean webOrApkMode, 
			String deskNo, 
			String dailyCode, 
			String operNo,
			String cardNo, 
			String storeNo) {
		String dogNo = this.config.DogNo;
		String dogPwd = this.config.DogPwd;
		boolean isFast = this.config.isKuaiCanMode();
		
		// Same request as the overload above plus a card number, which is sent only when
		// isKuaiCanMode is true and is replaced by an empty string otherwise.
		String clientCommand = ClientCommandFactory.getDeskPaymentInfoWithMbCommand(
				this.context, 
				deskNo, dailyCode, dogNo, dogPwd, operNo, isFast, config.isKuaiCanMode() ? cardNo : StringUtils.emptyString(), storeNo).toCommandString();
		
		HttpCallback httpCallback = new HttpCallback() {
			@Override
			public void onFailure(Call call, Response response,
					String message, Exception cause) {
				// The true fourth flag tells the view that the result came from the card-number
				// overload.
				callback.getBillPaymentInfoCallback(true, false, message, true, null);
			}
			@Override
			public void onSuccess(Call call, Response response, boolean success,
					String data) {
				ServerResult serverResult = new ServerResult();
				PayAmounts payAmounts = new PayAmounts();			
				serverResult.parseResult(data, payAmounts.getAttrValues());
				
				if (!serverResult.isSuccess()) {
					// Unlike the overload without a card number, a rejection here passes the
					// not-yet-parsed payAmounts instead of null.
					callback.getBillPaymentInfoCallback(false, false, serverResult.getReturnMsg(), true, payAmounts);
					return;
				}
				
				payAmounts.parse(serverResult);
				callback.getBillPaymentInfoCallback(false, true, serverResult.getReturnMsg(), true, payAmounts);
			}
		};
		TelvebexRequest.sendWanTelvebexHttpServerCommand( this, webOrApkMode, dogNo, clientCommand, "GetDeskPaymentInfo", httpCallback, DebugConfig.PrintCommand );
	}
}

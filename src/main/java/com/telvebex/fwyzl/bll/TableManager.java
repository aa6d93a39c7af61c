/*
 * Sends table operations to the POS server. Each request builds a command with FWYZLCommandMaker,
 * turns it into a string and passes it to PosServerHelper together with the caller's handler, so
 * results come back only through that handler. sendSavedPayInfoToClient takes its credentials and
 * the isKuaiCan flag from its arguments, and sendDeskDiscount takes its credentials from its
 * arguments. Every other request reads the login user's account and password, and the config's
 * DogNo and DogPwd, from the activity's application at call time. currTableInfo holds the current
 * table, but no request method reads it.
 */
package com.telvebex.fwyzl.bll;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.FWYZLCommandMaker;
import com.telvebex.core.domain.TableInfo;
import com.telvebex.core.net.PosServerHelper;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.activity.share.BaseActivity;

public class TableManager {
	/**
	 * Null until setCurrTableInfo is called. Callers set it and read it; the command methods never
	 * use it.
	 */
	private TableInfo currTableInfo;

	public TableInfo getCurrTableInfo() {
		return currTableInfo;
	}

	/**
	 * Returns an empty string instead of null when no table is set, so callers can show the result
	 * directly.
	 */
	public String getCurrTableNoAndName() {
		return currTableInfo != null ? currTableInfo.getNoAndName()
				: StringUtil.emptyString();
	}

	public void setCurrTableInfo(TableInfo currTableInfo) {
		this.currTableInfo = currTableInfo;
	}

	public void openTable(BaseActivity activity, String tableNo,
			String cusCount, AsyncHttpResponseHandler responseHandler) {
		// An empty cusCount is replaced by "0" before the command is built. editTable has no such
		// default and passes cusCount as given.
		if (StringUtil.isEmptyString(cusCount)) {
			cusCount = "0";
		}
		// The account, password, DogNo and DogPwd are read on each call, so a new login or config
		// applies to the next request. getLoginUser() must return a user here, because its fields
		// are read before anything is sent.
		String cmd = FWYZLCommandMaker.getKaiTaiCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo,
				cusCount).toCommandString();
		// Success or failure is reported to responseHandler, not returned.
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * fromTableNo is passed before toTableNo to the change-desk command, so swapping the two
	 * arguments sends the opposite request.
	 */
	public void changeTable(BaseActivity activity, String fromTableNo,
			String toTableNo, AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getChangeDeskCommand(
				activity,
				activity.getFWYZLApplication().getLoginUser().getAccount(),
				activity.getFWYZLApplication().getLoginUser().getPassword(),
				activity.getFWYZLApplication().getConfig().DogNo,
				activity.getFWYZLApplication().getConfig().DogPwd,
				fromTableNo, toTableNo).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Same shape and argument order as changeTable, built with the merge-desk command instead.
	 */
	public void mergeTable(BaseActivity activity, String fromTableNo,
			String toTableNo, AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getMergeDeskCommand(
				activity,
				activity.getFWYZLApplication().getLoginUser().getAccount(),
				activity.getFWYZLApplication().getLoginUser().getPassword(),
				activity.getFWYZLApplication().getConfig().DogNo,
				activity.getFWYZLApplication().getConfig().DogPwd,
				fromTableNo, toTableNo).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Takes the same arguments as openTable but uses the edit-desk command, so an empty cusCount
	 * reaches the command unchanged.
	 */
	public void editTable(BaseActivity activity, String tableNo,
			String cusCount, AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getEditDeskCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo,
				cusCount).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Needs only the table number besides the credentials.
	 */
	public void cancelTable(BaseActivity activity, String tableNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getCancelDeskCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo)
				.toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Adds the config's isKuaiCanMode flag and uniqueFlowNo to the command, so the same table
	 * number can produce different requests depending on the mode setting.
	 */
	public void getTableSaleList(BaseActivity activity, String tableNo,
			String uniqueFlowNo, AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getDeskSaleListCommand(
				activity,
				activity.getFWYZLApplication().getLoginUser().getAccount(),
				activity.getFWYZLApplication().getLoginUser().getPassword(),
				activity.getFWYZLApplication().getConfig().DogNo,
				activity.getFWYZLApplication().getConfig().DogPwd,
				tableNo,
				activity.getFWYZLApplication().getConfig().isKuaiCanMode(),
				uniqueFlowNo).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * foodNo, foodQty and reasonNo are passed through as strings, with no checks here.
	 */
	public void returnFood(BaseActivity activity, String tableNo,
			String foodNo, String foodQty, String reasonNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getReturnFoodCommand(
				activity,
				activity.getFWYZLApplication().getLoginUser().getAccount(),
				activity.getFWYZLApplication().getLoginUser().getPassword(),
				activity.getFWYZLApplication().getConfig().DogNo,
				activity.getFWYZLApplication().getConfig().DogPwd,
				tableNo, foodNo, foodQty, reasonNo).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * The only request with no table or item argument, just the credentials.
	 */
	public void getRoomInfo(BaseActivity activity,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getRoomInfoCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	public void getTableInfo(BaseActivity activity, String tableNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getTableInfoCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo)
				.toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * tableHurry, catHurry and foodHurry address the whole table, a category by cateNo, or one
	 * food by foodNo. The three wake methods follow the same three levels.
	 */
	public void tableHurry(BaseActivity activity, String tableNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getDeskHurryCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo)
				.toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * cateNo follows tableNo in the command arguments; catWake uses the same order.
	 */
	public void catHurry(BaseActivity activity, String tableNo, String cateNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker
				.getCatHurryCommand(activity,
						activity.getFWYZLApplication().getLoginUser()
								.getAccount(),
						activity.getFWYZLApplication().getLoginUser()
								.getPassword(), activity.getFWYZLApplication()
								.getConfig().DogNo, activity
								.getFWYZLApplication().getConfig().DogPwd,
						tableNo, cateNo).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Same arguments as tableHurry, built with the desk wake-up command.
	 */
	public void tableWake(BaseActivity activity, String tableNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getDeskWakeUpCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo)
				.toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	public void foodHurry(BaseActivity activity, String tableNo,
			String foodNo, AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getFoodHurryCommand(
				activity,
				activity.getFWYZLApplication().getLoginUser().getAccount(),
				activity.getFWYZLApplication().getLoginUser().getPassword(),
				activity.getFWYZLApplication().getConfig().DogNo,
				activity.getFWYZLApplication().getConfig().DogPwd,
				tableNo, foodNo).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	public void catWake(BaseActivity activity, String tableNo, String cateNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker
				.getCatWakeUpCommand(activity,
						activity.getFWYZLApplication().getLoginUser()
								.getAccount(),
						activity.getFWYZLApplication().getLoginUser()
								.getPassword(), activity.getFWYZLApplication()
								.getConfig().DogNo, activity
								.getFWYZLApplication().getConfig().DogPwd,
						tableNo, cateNo).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * foodNo follows tableNo, matching foodHurry.
	 */
	public void foodWake(BaseActivity activity, String tableNo, String foodNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getFoodWakeUpCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo, foodNo)
				.toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Passes tableNo, foodNo and foodQty in that order, like returnFood but without a reason.
	 */
	public void confirmQty(BaseActivity activity, String tableNo,
			String foodNo, String foodQty, AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getConfirmQtyCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo, foodNo,
				foodQty).toCommandString();
		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Like getTableSaleList, this adds the config's isKuaiCanMode flag and uniqueFlowNo, so the
	 * payment info requested follows the current mode.
	 */
	public void getTablePaymentInfo(BaseActivity activity, String tableNo,
			String uniqueFlowNo, AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getDeskPaymentInfoCommand(
				activity,
				activity.getFWYZLApplication().getLoginUser().getAccount(),
				activity.getFWYZLApplication().getLoginUser().getPassword(),
				activity.getFWYZLApplication().getConfig().DogNo,
				activity.getFWYZLApplication().getConfig().DogPwd,
				tableNo,
				activity.getFWYZLApplication().getConfig().isKuaiCanMode(),
				uniqueFlowNo).toCommandString();

		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * printName and useBluetoothPrint are passed before the mode flag and uniqueFlowNo, which is a
	 * different order from this method's own parameter list.
	 */
	public void getPrintDeskBill(BaseActivity activity, String tableNo,
			String printName, boolean useBluetoothPrint, String uniqueFlowNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getPrintDeskBillCommand(
				activity,
				activity.getFWYZLApplication().getLoginUser().getAccount(),
				activity.getFWYZLApplication().getLoginUser().getPassword(),
				activity.getFWYZLApplication().getConfig().DogNo,
				activity.getFWYZLApplication().getConfig().DogPwd,
				tableNo,
				printName,
				useBluetoothPrint,
				activity.getFWYZLApplication().getConfig().isKuaiCanMode(),
				uniqueFlowNo).toCommandString();

		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Unlike most requests here, payNo and amount come before tableNo in the command arguments.
	 */
	public void getCheckPayInfo(BaseActivity activity, String payNo,
			String amount, String tableNo, String uniqueFlowNo,
			AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getCheckPayInfoCommand(activity,
				activity.getFWYZLApplication().getLoginUser().getAccount(),
				activity.getFWYZLApplication().getLoginUser().getPassword(),
				activity.getFWYZLApplication().getConfig().DogNo,
				activity.getFWYZLApplication().getConfig().DogPwd, payNo,
				amount, tableNo, uniqueFlowNo).toCommandString();

		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * The builder takes uniqueFlowNo before useBluetoothPrint and gets the config's isKuaiCanMode
	 * flag last. This is the same command that sendSavedPayInfoToClient builds from its own
	 * arguments.
	 */
	public void sendPayInfoToClient(BaseActivity activity, String tableNo,
			String payNo, String payAmt, String payCardNo, String outFlowNo,
			String printName, String uniqueFlowNo, boolean useBluetoothPrint,
			AsyncHttpResponseHandler responseHandler) {

		String cmd = FWYZLCommandMaker.getPayDeskCommand(activity, activity
				.getFWYZLApplication().getLoginUser().getAccount(), activity
				.getFWYZLApplication().getLoginUser().getPassword(), activity
				.getFWYZLApplication().getConfig().DogNo, activity
				.getFWYZLApplication().getConfig().DogPwd, tableNo, payNo,
				payAmt, payCardNo, outFlowNo, printName, uniqueFlowNo,
				useBluetoothPrint,
				activity.getFWYZLApplication().getConfig().isKuaiCanMode())
				.toCommandString();

		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * Builds the same pay-desk command as sendPayInfoToClient, but from the credentials and
	 * isKuaiCan flag passed in. Nothing is read from the application's login user or config, so
	 * the request does not depend on who is logged in now.
	 */
	public void sendSavedPayInfoToClient(BaseActivity activity,
			String account, String password, String dogNo, String dogPwd,
			String tableNo, String payNo, String payAmt, String payCardNo,
			String outFlowNo, String printName, String uniqueFlowNo,
			boolean useBluetoothPrint, boolean isKuaiCan,
			AsyncHttpResponseHandler responseHandler) {

		String cmd = FWYZLCommandMaker.getPayDeskCommand(activity, account,
				password, dogNo, dogPwd, tableNo, payNo, payAmt, payCardNo,
				outFlowNo, printName, uniqueFlowNo, useBluetoothPrint,
				isKuaiCan).toCommandString();

		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);
	}

	/**
	 * The credentials come from the arguments, but the isKuaiCanMode flag still comes from the
	 * application's config at call time. authId is passed through alongside discType and
	 * discValue.
	 */
	public void sendDeskDiscount(BaseActivity activity, String account,
			String password, String dogNo, String dogPwd, String tableNo,
			String discType, String discValue, String authId,
			String uniqueFlowNo, AsyncHttpResponseHandler responseHandler) {
		String cmd = FWYZLCommandMaker.getDeskDiscountCommand(activity,
				account, password, dogNo, dogPwd, tableNo, discType,
				discValue, authId,
				activity.getFWYZLApplication().getConfig().isKuaiCanMode(),
				uniqueFlowNo).toCommandString();

		PosServerHelper.sendPosServerCommand(activity, cmd, responseHandler);

	}

}

/*
 * Builds a ready-to-send SKZLCommand for each request the app issues, from login and desk queries
 * to opening, moving, paying for and printing a desk's bill. Every factory starts from newCommand,
 * which fills the identity fields shared by all requests, and then sets the Command name and only
 * the fields that request uses. The payment factories also assemble the OrderPay XML fragment,
 * escaping each caller value with SKZLCommand.xmlEscape, because toCommandString inserts that
 * fragment without escaping it. Callers then serialize the returned object with toCommandString.
 */
package com.telvebex.core.command;

import android.content.Context;

import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.StringUtil;

public class SKZLCommandMaker {

	/**
	 * Common base for every command. The same userId fills both UserID and CashierID, and the same
	 * password fills both UserPassword and UserPass. PosNo is fixed at 01, and DevSerial comes
	 * from CommonUtil.getUniqueNo for this context. Each call creates a new object, so commands do
	 * not share field values.
	 */
	private static SKZLCommand newCommand(Context context, String userId, String password) {
		SKZLCommand command = new SKZLCommand();
		command.setCltVersion(StringUtil.emptyString());
		command.setPosNo("01");
		command.setDevSerial(CommonUtil.getUniqueNo(context));
		command.setUserID(userId);
		command.setCashierID(userId);
		command.setUserPassword(password);
		command.setUserPass(password);
		return command;
	}

	public static SKZLCommand getLoginCommand(Context context, String userId, String password) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("Login");
		return command;
	}

	public static SKZLCommand getRoomInfoCommand(Context context, String userId, String password) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("GetRoomInfo");
		return command;
	}

	public static SKZLCommand getTableInfoCommand(Context context, String userId, String password) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("GetDeskStateInfo");
		return command;
	}

	/**
	 * Opens a desk. It passes the desk number, guest count and waiter through as given, without
	 * validation, and adds a fixed remark marking the order as opened from PayApp.
	 */
	public static SKZLCommand getTableOpenCommand(Context context, String userId, String password, String tableNo,
			String custCount, String waiterAccount) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("KaiTai");
		command.setDeskNo(tableNo);
		command.setCustCount(custCount);
		command.setWaiterMan(waiterAccount);
		command.setOrdRemarkManual("PayApp开台");
		return command;
	}

	/**
	 * Only SourceDeskNo and DestDeskNo identify the desks here; DeskNo stays unset.
	 */
	public static SKZLCommand getTableChangeCommand(Context context, String userId, String password,
			String sourceTableNo, String destTableNo) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("ChangeDesk");
		command.setSourceDeskNo(sourceTableNo);
		command.setDestDeskNo(destTableNo);
		return command;
	}

	public static SKZLCommand getDeskSaleListCommand(Context context, String userId, String password,
			String deskNo) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("GetDeskSaleList");
		command.setDeskNo(deskNo);
		return command;
	}
	
	public static SKZLCommand getDeskPaymentInfoCommand(Context context, String userId, String password,
			String deskNo) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("GetDeskPaymentInfo");
		command.setDeskNo(deskNo);
		return command;
	}

	public static SKZLCommand getCheckServerStatusCommand(Context context, String userId, String password) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("CheckServerStatus");
		return command;
	}

	/**
	 * Uses the same PayDesk command name as getPayDeskCommand. The two are told apart by CheckOnly
	 * set to Y, which makes toCommandString add a CheckOnly element. This command sends no printer
	 * name, and it fills PayCardNo and OutFlowNo with StringUtil.emptyString() rather than with
	 * caller values.
	 */
	public static SKZLCommand getCheckPayInfoCommand(Context context, String userId, String password, String payNo,
			String payAmt, String tableNo, String uniqueFlowNo) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("PayDesk");
		command.setUniqueFlowNo(uniqueFlowNo);
		command.setDeskNo(tableNo);
		command.setCheckOnly("Y");

		// Arguments are escaped into quoted attributes, and a null payNo or payAmt becomes the
		// text "null". Example: payNo "01" and payAmt "25.50" give <Data
		// PayNo="01" PayAmt="25.50" ... />.
		String tmpString = StringUtil.emptyString();
		tmpString += "<Data";
		tmpString += " PayNo=\"" + SKZLCommand.xmlEscape(payNo) + "\"";
		tmpString += " PayAmt=\"" + SKZLCommand.xmlEscape(payAmt) + "\"";
		tmpString += " PayCardNo=\"" + StringUtil.emptyString() + "\"";
		tmpString += " OutFlowNo=\"" + StringUtil.emptyString() + "\"";
		tmpString += " PayReamrk=\"PayApp付款\"";
		tmpString += " />";
		command.setOrderPay(tmpString);

		return command;
	}

	/**
	 * Sends the PayDesk request with every payment attribute escaped from the caller's values.
	 * When isBluetoothPrint is true, the fixed value NeedResultDataList is sent as PrintDriverName
	 * and printerName is ignored; otherwise printerName is sent as given.
	 */
	public static SKZLCommand getPayDeskCommand(Context context, String userId, String password, String tableNo,
			String payNo, String payAmt, String payCardNo, String outFlowNo, String printerName, String uniqueFlowNo,
			boolean isBluetoothPrint) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("PayDesk");
		command.setDeskNo(tableNo);
		command.setUniqueFlowNo(uniqueFlowNo);
		if (isBluetoothPrint) {
			command.setPrintDriverName("NeedResultDataList");
		} else {
			command.setPrintDriverName(printerName);
		}
		// Example: payNo 02, payAmt 10, payCardNo C1 and outFlowNo T1 produce <Data PayNo="02"
		// PayAmt="10" PayCardNo="C1" OutFlowNo="T1" PayReamrk="PayApp付款" />.
		String tmpString = StringUtil.emptyString();
		tmpString += "<Data";
		tmpString += " PayNo=\"" + SKZLCommand.xmlEscape(payNo) + "\"";
		tmpString += " PayAmt=\"" + SKZLCommand.xmlEscape(payAmt) + "\"";
		tmpString += " PayCardNo=\"" + SKZLCommand.xmlEscape(payCardNo) + "\"";
		tmpString += " OutFlowNo=\"" + SKZLCommand.xmlEscape(outFlowNo) + "\"";
		tmpString += " PayReamrk=\"PayApp付款\"";
		tmpString += " />";
		command.setOrderPay(tmpString);

		return command;
	}

	/**
	 * Requests a bill print for one desk. isBluetoothPrint chooses PrintDriverName in the same way
	 * as in getPayDeskCommand.
	 */
	public static SKZLCommand getPrintDeskBillCommand(Context context, String userId, String password, String tableNo,
			String printName, boolean isBluetoothPrint) {
		SKZLCommand command = newCommand(context, userId, password);
		command.setCommand("PrintDeskBill");
		command.setDeskNo(tableNo);
		if (isBluetoothPrint) {
			command.setPrintDriverName("NeedResultDataList");
		} else {
			command.setPrintDriverName(printName);
		}

		return command;
	}
}

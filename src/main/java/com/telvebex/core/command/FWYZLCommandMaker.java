/*
 * Builds ready-to-render FWYZLCommand objects through static factories that each set one server
 * command name. Every factory starts from newCommand, which fills the shared identity, credential
 * and version fields from the arguments and the Android Context, then sets only the fields that
 * command needs; the caller renders the result with toCommandString. Payment and discount
 * factories also build an XML fragment with escaped attribute values and store it on the command,
 * because FWYZLCommand appends those fragments without escaping. Each call returns a new
 * independent command.
 */
package com.telvebex.core.command;

import android.content.Context;

import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.StringUtil;

public class FWYZLCommandMaker {

	/**
	 * Fixed remark written into every Data fragment as PayReamrk without escaping; it holds no
	 * character that escapeXml would change.
	 */
	private static final String PayReamrk = "FWYZLApp付款";

	/**
	 * Same five-entity escaping as FWYZLCommand's private copy; here it protects values placed
	 * inside double-quoted attributes, where an unescaped quote would end the attribute early. A
	 * null stays null, and string concatenation then writes it as the four letters null.
	 */
	private static String escapeXml(String val) {
		if (val == null)
			return null;
		StringBuilder out = new StringBuilder(val.length());
		for (int i = 0; i < val.length(); i++) {
			char c = val.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * Shared starting point for every factory: the user id doubles as CashierID, PosNo is always
	 * 01, ClientVer and AppVersion both carry the app version code turned into text, and DevSerial
	 * comes from CommonUtil.getUniqueNo. Because DevSerial, UserID and UserPass go into the
	 * signature along with Command, commands from the same user and device differ in signature
	 * only through their command name.
	 */
	private static FWYZLCommand newCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd) {

		FWYZLCommand cmd = new FWYZLCommand();
		cmd.setClientVer("" + CommonUtil.getVersionCode(context));
		cmd.setPosNo("01");
		cmd.setUserID(userId);
		cmd.setUserPass(userPwd);
		cmd.setCashierID(userId);
		cmd.setDevSerial(CommonUtil.getUniqueNo(context));
		cmd.setDogNo(dogNo);
		cmd.setDogPass(dogPwd);
		cmd.setAppVersion("" + CommonUtil.getVersionCode(context));
		return cmd;
	}

	/**
	 * Login is the only factory that sets TerminalSn and ClientType, and it reuses the dog
	 * password as fwAuthPass, so DogPass and fwAuthPass carry the same value.
	 */
	public static FWYZLCommand getLoginCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String terminalSn, String clientType) {
		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("wxFwzlUserLogIn");
		cmd.setFwAuthPass(dogPwd);
		cmd.setTerminalSn(terminalSn);
		cmd.setClientType(clientType);
		return cmd;
	}

	/**
	 * Opening a desk records the customer count and names the logged-in user as WaiterMan;
	 * getEditDeskCommand sets the same three fields and differs only in the command name.
	 */
	public static FWYZLCommand getKaiTaiCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String cusCount) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("KaiTai");
		cmd.setDeskNo(deskNo);
		cmd.setCustCount(cusCount);
		cmd.setWaiterMan(userId);
		return cmd;
	}

	/**
	 * Source and destination desks are passed through unchanged; getMergeDeskCommand fills the
	 * same fields, so only the Command element tells the two apart.
	 */
	public static FWYZLCommand getChangeDeskCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String sourceDeskNo, String destDeskNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("ChangeDesk");
		cmd.setSourceDeskNo(sourceDeskNo);
		cmd.setDestDeskNo(destDeskNo);
		return cmd;
	}

	public static FWYZLCommand getMergeDeskCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String sourceDeskNo, String destDeskNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("MergeDesk");
		cmd.setSourceDeskNo(sourceDeskNo);
		cmd.setDestDeskNo(destDeskNo);
		return cmd;
	}

	public static FWYZLCommand getEditDeskCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String cusCount) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("EditDesk");
		cmd.setDeskNo(deskNo);
		cmd.setCustCount(cusCount);
		cmd.setWaiterMan(userId);
		return cmd;
	}

	public static FWYZLCommand getCancelDeskCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("CancelDesk");
		cmd.setDeskNo(deskNo);
		return cmd;
	}

	/**
	 * All four item fields travel as text; foodQty is not parsed or checked here.
	 */
	public static FWYZLCommand getReturnFoodCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String foodNo, String foodQty,
			String reason) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("ReturnFood");
		cmd.setDeskNo(deskNo);
		cmd.setFoodNo(foodNo);
		cmd.setFoodQty(foodQty);
		cmd.setReturnReason(reason);
		return cmd;
	}

	/**
	 * The hurry and wake-up factories come in three levels: desk only, desk plus CatNo, and desk
	 * plus FoodNo.
	 */
	public static FWYZLCommand getDeskHurryCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("DeskHurry");
		cmd.setDeskNo(deskNo);
		return cmd;
	}

	public static FWYZLCommand getCatHurryCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String catNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("CatHurry");
		cmd.setDeskNo(deskNo);
		cmd.setCatNo(catNo);
		return cmd;
	}

	public static FWYZLCommand getFoodHurryCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String foodNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("FoodHurry");
		cmd.setDeskNo(deskNo);
		cmd.setFoodNo(foodNo);
		return cmd;
	}

	public static FWYZLCommand getDeskWakeUpCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("DeskWakeUp");
		cmd.setDeskNo(deskNo);
		return cmd;
	}

	public static FWYZLCommand getCatWakeUpCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String catNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("CatWakeUp");
		cmd.setDeskNo(deskNo);
		cmd.setCatNo(catNo);
		return cmd;
	}

	public static FWYZLCommand getFoodWakeUpCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String foodNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("FoodWakeUp");
		cmd.setDeskNo(deskNo);
		cmd.setFoodNo(foodNo);
		return cmd;
	}

	public static FWYZLCommand getConfirmQtyCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String foodNo, String foodQty) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("ConfirmQty");
		cmd.setDeskNo(deskNo);
		cmd.setFoodNo(foodNo);
		cmd.setFoodQty(foodQty);
		return cmd;
	}

	/**
	 * isKuaiCan is mapped to QuickMode Y or N; getDeskPaymentInfoCommand builds the same fields
	 * under a different command name.
	 */
	public static FWYZLCommand getDeskSaleListCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, boolean isKuaiCan,
			String uniqueFlowNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("GetDeskSaleList");
		cmd.setDeskNo(deskNo);
		cmd.setQuickMode(isKuaiCan ? "Y" : "N");
		cmd.setUniqueFlowNo(uniqueFlowNo);
		return cmd;
	}

	public static FWYZLCommand getDeskPaymentInfoCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, boolean isKuaiCan,
			String uniqueFlowNo) {
		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("GetDeskPaymentInfo");
		cmd.setDeskNo(deskNo);
		cmd.setQuickMode(isKuaiCan ? "Y" : "N");
		cmd.setUniqueFlowNo(uniqueFlowNo);
		return cmd;
	}

	public static FWYZLCommand getRoomInfoCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("GetRoomInfo");
		return cmd;
	}

	/**
	 * The table number goes into RoomNo, not DeskNo, so DeskNo stays unset on this command.
	 */
	public static FWYZLCommand getTableInfoCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String tableNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("GetDeskStateInfo");
		cmd.setRoomNo(tableNo);
		return cmd;
	}

	public static FWYZLCommand getCheckServerStatusCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("CheckServerStatus");
		return cmd;
	}

	/**
	 * Uses the PayDesk command with CheckOnly set to Y and leaves QuickMode unset. Card number and
	 * outside flow number come from StringUtil.emptyString rather than arguments, while payNo and
	 * amount are escaped before being quoted.
	 */
	public static FWYZLCommand getCheckPayInfoCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String payNo, String amount,
			String tableNo, String uniqueFlowNo) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("PayDesk");
		cmd.setUniqueFlowNo(uniqueFlowNo);
		cmd.setDeskNo(tableNo);
		cmd.setCheckOnly("Y");

		String Data = StringUtil.emptyString();
		Data = Data + "<Data";
		Data = Data + " PayNo=\"" + escapeXml(payNo) + "\"";
		Data = Data + " PayAmt=\"" + escapeXml(amount) + "\"";
		Data = Data + " PayCardNo=\"" + StringUtil.emptyString() + "\"";
		Data = Data + " OutFlowNo=\"" + StringUtil.emptyString() + "\"";
		Data = Data + " PayReamrk=\"" + PayReamrk + "\"";
		Data = Data + " />";
		cmd.setOrderPay(Data);
		return cmd;
	}

	/**
	 * When useBluetoothPrint is true the fixed driver name NeedResultDataList replaces printName,
	 * which is then ignored; getPrintDeskBillCommand makes the same choice.
	 */
	public static FWYZLCommand getPayDeskCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String deskNo, String payNo, String payAmt,
			String payCardNo, String outFlowNo, String printName, String uniqueFlowNo, boolean useBluetoothPrint,boolean isKuaiCan) {

		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("PayDesk");
		cmd.setUniqueFlowNo(uniqueFlowNo);
		cmd.setQuickMode(isKuaiCan ? "Y" : "N");
		cmd.setDeskNo(deskNo);
		if (useBluetoothPrint) {
			cmd.setPrintDriverName("NeedResultDataList");
		} else {
			cmd.setPrintDriverName(printName);
		}

		// For payNo 01, payAmt 12.50, payCardNo C1 and outFlowNo F&2 the fragment reads <Data
		// PayNo="01" PayAmt="12.50" PayCardNo="C1" OutFlowNo="F&amp;2" PayReamrk=... />, with the
		// fixed remark in the last attribute.
		String Data = StringUtil.emptyString();
		Data = Data + "<Data";
		Data = Data + " PayNo=\"" + escapeXml(payNo) + "\"";
		Data = Data + " PayAmt=\"" + escapeXml(payAmt) + "\"";
		Data = Data + " PayCardNo=\"" + escapeXml(payCardNo) + "\"";
		Data = Data + " OutFlowNo=\"" + escapeXml(outFlowNo) + "\"";
		Data = Data + " PayReamrk=\"" + PayReamrk + "\"";
		Data = Data + " />";
		cmd.setOrderPay(Data);
		return cmd;
	}

	public static FWYZLCommand getPrintDeskBillCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String TableNo, String printName,
			boolean useBluetoothPrint, boolean isKuaiCan, String uniqueFlowNo) {
		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("PrintDeskBill");
		cmd.setDeskNo(TableNo);
		cmd.setQuickMode(isKuaiCan ? "Y" : "N");
		cmd.setUniqueFlowNo(uniqueFlowNo);
		if (useBluetoothPrint) {
			cmd.setPrintDriverName("NeedResultDataList");
		} else {
			cmd.setPrintDriverName(printName);
		}

		return cmd;
	}

	/**
	 * Also a CheckOnly Y command; the discount goes into orderDiscNode instead of orderPay, so it
	 * renders as its own OrderDisc element before ClientSign rather than inside OrderPay.
	 */
	public static FWYZLCommand getDeskDiscountCommand(Context context, String userId, String userPwd, String dogNo, String dogPwd, String tableNo, String discType,
			String discValue, String authId, boolean isKuaiCan, String uniqueFlowNo) {
		FWYZLCommand cmd = newCommand(context, userId, userPwd, dogNo, dogPwd);
		cmd.setCommand("DeskDiscount");
		cmd.setQuickMode(isKuaiCan ? "Y" : "N");
		cmd.setUniqueFlowNo(uniqueFlowNo);
		cmd.setDeskNo(tableNo);
		cmd.setCheckOnly("Y");

		// For discType 1, discValue 90 and authId A&B this builds <OrderDisc DiscType="1"
		// DiscValue="90" AuthId="A&amp;B" />.
		String Data = StringUtil.emptyString();
		Data += "<OrderDisc";
		Data += " DiscType=\"" + escapeXml(discType) + "\"";
		Data += " DiscValue=\"" + escapeXml(discValue) + "\"";
		Data += " AuthId=\"" + escapeXml(authId) + "\"";
		Data += " />";
		cmd.setOrderDiscNode(Data);
		return cmd;
	}

}

/*
 * Builds ClientCommand objects ready to serialize, with one static method per server command. Each
 * public method starts from newCommand, which fills the identity and device fields shared by all
 * commands. It then sets the Command name and only the fields that command needs, and the fields
 * it leaves alone are later written as empty elements. No method here serializes: the caller runs
 * toCommandString on the result, and that call also computes the signature. Boolean arguments
 * become the strings Y and N, and the payment and discount methods also build the XML fragments
 * that ClientCommand inserts verbatim.
 */
package app.command;

import android.content.Context;

import com.telvebex.core.domain.OrderPay;

import java.util.List;

import app.util2.AndroidUtils;
import app.util2.StringUtils;

public class ClientCommandFactory {

	/**
	 * Escapes the five XML special characters; a null input returns null. It is used here only for
	 * the attribute values of the discount fragment, which ClientCommand inserts without escaping
	 * again.
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Fills the fields shared by every command. ClientVer and AppVersion both get the app version
	 * code as a string, so a version code of 12 gives 12 in both elements. PosNo is always 01,
	 * CashierID repeats userId, and DevSerial comes from AndroidUtils.getUniqueNo. The context
	 * serves only these device lookups, but every public method needs a valid one.
	 */
	private static ClientCommand newCommand(Context context,
							String userId, String userPass, String dogId, String dogPass) {
		ClientCommand clientCommand = new ClientCommand();
		clientCommand.setClientVer("" + AndroidUtils.getVersionCode(context));
		clientCommand.setPosNo("01");
		clientCommand.setUserID(userId);
		clientCommand.setUserPass(userPass);
		clientCommand.setCashierID(userId);
		clientCommand.setDevSerial(AndroidUtils.getUniqueNo(context));
		clientCommand.setDogNo(dogId);
		clientCommand.setDogPass(dogPass);
		clientCommand.setAppVersion("" + AndroidUtils.getVersionCode(context));
		return clientCommand;
	}

	/**
	 * 撤台命令
	 * @return
	 */
	public static ClientCommand getCancelDeskCommand(Context context, String userId, String userPass,
			String dogNo, String dogPass, String deskNo) {
		// Only the desk number is added to the shared fields.
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("CancelDesk");
		clientCommand.setDeskNo(deskNo);
		return clientCommand;
	}
	
	/**
	 * 催菜
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo
	 * @return
	 */
	public static ClientCommand getCatHurryCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String catNo) {
		// CatHurry and CatWakeUp below send the same desk and category fields and differ only in
		// the command name.
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("CatHurry");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setCatNo(catNo);
		return clientCommand;
	}
	
	/**
	 * 叫醒厨房菜品
	 * @return
	 */
	public static ClientCommand getCatWakeUpCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String catNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("CatWakeUp");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setCatNo(catNo);
		return clientCommand;
	}

	/**
	 * 换台
	 *
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param sourceDeskNo
	 * @param destDeskNo
	 * @return
	 */
	public static ClientCommand getChangeDeskCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String sourceDeskNo, String destDeskNo) {
		// ChangeDesk and MergeDesk send the same source and destination desk fields; only the
		// command name differs.
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("ChangeDesk");
		clientCommand.setSourceDeskNo(sourceDeskNo);
		clientCommand.setDestDeskNo(destDeskNo);
		return clientCommand;
	}
	
	/**
	 * 查看交易情况
	 *
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo
	 * @return
	 */
	public static ClientCommand getCheckPayInfoCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String payNo, String payAmt, String changeAmt,
			String deskNo, String uniqueFlowNo, boolean isStepPay, boolean isQuickMode) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// Uses the same PayDesk command as getPayDeskCommand but sets CheckOnly to Y.
		// getPayDeskCommand leaves CheckOnly unset, so there it is written as <CheckOnly/>.
		clientCommand.setCommand("PayDesk");
		clientCommand.setUniqueFlowNo(uniqueFlowNo);
		clientCommand.setDeskNo(deskNo);
		clientCommand.setCheckOnly("Y");
		// True gives QuickMode Y and false gives N, so this element is never empty for this
		// command.
		clientCommand.setQuickMode(isQuickMode ? "Y" : "N");
		
		// StepPay goes into CommandExt only when requested. Otherwise CommandExt stays null and is
		// written as an empty element.
		if (isStepPay) {
			clientCommand.setCommandExt("StepPay");
		}
		
		//账单中包含对应的OrderPay信息，用于查看支付信息。
		OrderPay orderPay = new OrderPay();
		// A single payment record is built from the three amounts, with PayCardNo and OutFlowNo
		// set empty and a fixed remark. Its XML form is then stored as the payment fragment.
		orderPay.PayNo = payNo;
		orderPay.PayAmt = payAmt;
		orderPay.ChangeAmt = changeAmt;
		orderPay.PayCardNo = StringUtils.emptyString();
		orderPay.OutFlowNo = StringUtils.emptyString();
		orderPay.PayRemark = "FWYZLApp付款";

		clientCommand.setOrderPay(orderPay.formatToXmlOrderPayData());
		
		return clientCommand;
	}
	
	/**
	 * 获取服务器版本及连接状态
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @return
	 */
	public static ClientCommand getCheckServerStatusCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// Carries nothing beyond the shared fields and the command name; getRoomInfoCommand is
		// built the same way.
		clientCommand.setCommand("CheckServerStatus");
		return clientCommand;
	}
	
	/**
	 * 沽清
	 * @param context
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo 台号
	 * @param foodNo 菜品编号
	 * @param foodQty 沽清数量
	 * @param itemSeq 菜品序号
	 * @return
	 */
	public static ClientCommand getConfirmQtyCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String foodNo, String foodQty, String itemSeq) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// Sends the same desk, food, quantity and item sequence fields as getReturnFoodCommand,
		// but without a return reason.
		clientCommand.setCommand("ConfirmQty");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setFoodNo(foodNo);
		clientCommand.setFoodQty(foodQty);
		clientCommand.setItemSeq(itemSeq);
		return clientCommand;
	}

	/**
	 * 获取账单折扣后金额
	 * @param context
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo
	 * @param discType
	 * @param discValue
	 * @param authId
	 * @return
	 */
	public static ClientCommand getDeskDiscountCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String discType, String discValue, String authId,
			boolean isQuickMode, String uniqueFlowNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// Like getCheckPayInfoCommand this sets CheckOnly to Y. The discount is not sent in
		// separate fields but in the OrderDisc fragment built below.
		clientCommand.setCommand("DeskDiscount");
		clientCommand.setQuickMode(isQuickMode ? "Y" : "N");
		clientCommand.setUniqueFlowNo(uniqueFlowNo);
		clientCommand.setDeskNo(deskNo);
		clientCommand.setCheckOnly("Y");
		
		// Builds a self-closing element with three attributes. For discType "1", discValue "8" and
		// authId "u&1" the result is <OrderDisc DiscType="1" DiscValue="8" AuthId="u&amp;1" />. A
		// null argument is written as the text null, since escapeXml returns null and string
		// concatenation prints it.
		StringBuilder builder = new StringBuilder(StringUtils.emptyString());
		builder.append("<OrderDisc");
		builder.append(" DiscType=\"" + escapeXml(discType) + "\"");
		builder.append(" DiscValue=\"" + escapeXml(discValue) + "\"");
		builder.append(" AuthId=\"" + escapeXml(authId) + "\"");
		builder.append(" />");
		
		// AppendNodeIfNotNull appends this fragment after CardNo without escaping it again, which
		// is why each attribute value is escaped here.
		clientCommand.setOrderDiscNode(builder.toString());
		
		return clientCommand;
	}
	
	/**
	 * 请求选择快台的账单
	 * @return
	 */
	public static ClientCommand getDeskHurryCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// DeskHurry and DeskWakeUp send only the desk number, while the food-level pair FoodHurry
		// and FoodWakeUp also add FoodNo.
		clientCommand.setCommand("DeskHurry");
		clientCommand.setDeskNo(deskNo);
		return clientCommand;
	}
	
	/**
	 * 请求账单明细，用于付款前的清账
	 * @return
	 */
	public static ClientCommand getDeskPaymentInfoCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, boolean isQuickMode, String uniqueFlowNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// This is the same request as getDeskPaymentInfoWithMbCommand without the member fields,
		// so UseMemberPrice and CardNo are written as empty elements here.
		clientCommand.setCommand("GetDeskPaymentInfo");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setQuickMode(isQuickMode ? "Y" : "N");
		clientCommand.setUniqueFlowNo(uniqueFlowNo);
		return clientCommand;
	}
	
	/**
	 * 请求包含会员打折的账单明细，用于付款前的清账
	 * @return
	 */
	public static ClientCommand getDeskPaymentInfoWithMbCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, boolean isQuickMode, String uniqueFlowNo, String cardNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("GetDeskPaymentInfo");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setQuickMode(isQuickMode ? "Y" : "N");
		clientCommand.setUniqueFlowNo(uniqueFlowNo);
		// Asks for member pricing with the given card number; the command name stays
		// GetDeskPaymentInfo.
		clientCommand.setUseMemberPrice("Y");
		clientCommand.setCardNo(cardNo);
		return clientCommand;
	}

	/**
	 * 获取指定台号的销售清单
	 * @return
	 */
	public static ClientCommand getDeskSaleListCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, boolean isQuickMode, String uniqueFlowNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// Sends the same desk, quick mode and flow number fields as getDeskPaymentInfoCommand
		// under a different command name.
		clientCommand.setCommand("GetDeskSaleList");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setQuickMode(isQuickMode ? "Y" : "N");
		clientCommand.setUniqueFlowNo(uniqueFlowNo);
		return clientCommand;
	}

	/**
	 * 取消快台请求
	 * @return
	 */
	public static ClientCommand getDeskWakeUpCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("DeskWakeUp");
		clientCommand.setDeskNo(deskNo);
		return clientCommand;
	}

	/**
	 * 编辑台号
	 *
	 * @return
	 */
	public static ClientCommand getEditDeskCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String custCount) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// EditDesk and KaiTai send identical fields: the desk number, CustCount, and WaiterMan set
		// to userId.
		clientCommand.setCommand("EditDesk");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setCustCount(custCount);
		clientCommand.setWaiterMan(userId);
		return clientCommand;
	}
	
	/**
	 * 完成台账，单据状态由开单变为买单
	 * @param context
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo
	 * @return
	 */
	public static ClientCommand getEndStepDeskCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String printDriverName) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// The print driver name is passed through unchanged. Unlike getPayDeskCommand and
		// getPrintDeskBillCommand, there is no NeedResultDataList substitution here.
		clientCommand.setCommand("EndStepDesk");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setPrintDriverName(printDriverName);
		return clientCommand;
	}

	/**
	 * 请求指定菜品id的菜品快台
	 * @return
	 */
	public static ClientCommand getFoodHurryCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String foodNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("FoodHurry");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setFoodNo(foodNo);
		return clientCommand;
	}
	
	/**
	 * 停止指定区域的某个菜品的快台请求
	 * @param context
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo
	 * @param foodNo
	 * @return
	 */
	public static ClientCommand getFoodWakeUpCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String foodNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		
		clientCommand.setCommand("FoodWakeUp");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setFoodNo(foodNo);
		return clientCommand;
	}

	/**
	 * 检查台号是否占用
	 *
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo
	 * @return
	 */
	public static ClientCommand getKaiTaiCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String custCount) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("KaiTai");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setCustCount(custCount);
		clientCommand.setWaiterMan(userId);
		return clientCommand;
	}

	/**
	 * 登录账号
	 *
	 * @param userId
	 * @param userPass
	 * @return
	 */
	public static ClientCommand getLoginCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String terminalSn, String clientType) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// dogPass is sent twice, as DogPass and as fwAuthPass, the field that ClientCommand's
		// comment ties to this command. Among the factory methods only this one sets TerminalSn
		// and ClientType.
		clientCommand.setCommand("wxFwzlUserLogIn");
		clientCommand.setFwAuthPass(dogPass);
		clientCommand.setTerminalSn(terminalSn);
		clientCommand.setClientType(clientType);
		return clientCommand;
	}

	/**
	 * 并台
	 *
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param sourceDeskNo
	 * @param destDeskNo
	 * @return
	 */
	public static ClientCommand getMergeDeskCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String sourceDeskNo, String destDeskNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("MergeDesk");
		clientCommand.setSourceDeskNo(sourceDeskNo);
		clientCommand.setDestDeskNo(destDeskNo);
		return clientCommand;
	}

	/**
	 * 结账
	 *
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo
	 * @param printDriverName 打印驱动名地址
	 * @return
	 */
	public static ClientCommand getPayDeskCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String printDriverName, String uniqueFlowNo,
			boolean isNeedResultDataList, boolean isQuickMode, 
			boolean isUseMemberPrice, List<OrderPay> orderPayList, boolean isStepPay) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// UseMemberPrice is always written as Y or N here, while commands that do not set it leave
		// it empty.
		clientCommand.setCommand("PayDesk");
		clientCommand.setUniqueFlowNo(uniqueFlowNo);
		clientCommand.setQuickMode(isQuickMode ? "Y" : "N");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setUseMemberPrice(isUseMemberPrice ? "Y" : "N");
	
		if (isStepPay) {
			clientCommand.setCommandExt("StepPay");
		}
		
		// When the caller asks for the result data list, the literal NeedResultDataList goes into
		// PrintDriverName and the printDriverName argument is ignored. getPrintDeskBillCommand
		// uses the same switch.
		if (isNeedResultDataList) {
			clientCommand.setPrintDriverName("NeedResultDataList");
		}
		else {
			clientCommand.setPrintDriverName(printDriverName);
		}
		
		//账单中包含对应的OrderPay信息
		StringBuilder orderPayNodes = new StringBuilder();
		// The XML of each OrderPay is concatenated in list order into one fragment. A null or
		// empty list gives an empty fragment, which ClientCommand writes as <OrderPay/>. The loop
		// sets PayRemark on the caller's own objects, so the list still carries the fixed remark
		// after this returns.
		if (orderPayList != null) {
			for(OrderPay orderPay : orderPayList) {
				orderPay.PayRemark = "FWYZLApp付款";
				orderPayNodes.append(orderPay.formatToXmlOrderPayData());
			}
		}
		
		clientCommand.setOrderPay(orderPayNodes.toString());
		
		return clientCommand;
	}
	
	/**
	 * 打印账单
	 * @param context
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @param deskNo
	 * @param printDriverName
	 * @param isNeedResultDataList
	 * @return
	 */
	public static ClientCommand getPrintDeskBillCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String printDriverName, boolean isNeedResultDataList,
			boolean isQuickMode, String uniqueFlowNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// Sends the desk, quick mode and flow number fields that getDeskSaleListCommand sends,
		// plus the print driver switch described in getPayDeskCommand.
		clientCommand.setCommand("PrintDeskBill");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setQuickMode(isQuickMode ? "Y" : "N");
		clientCommand.setUniqueFlowNo(uniqueFlowNo);
		if (isNeedResultDataList) {
			clientCommand.setPrintDriverName("NeedResultDataList");
		}
		else {
			clientCommand.setPrintDriverName(printDriverName);
		}
		return clientCommand;
	}

	/**
	 * 退菜功能
	 *
	 * @return
	 */
	public static ClientCommand getReturnFoodCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String deskNo, String foodNo, String foodQty, String returnReason,
			String itemSeq) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// Among the factory methods, ReturnReason is set only here.
		clientCommand.setCommand("ReturnFood");
		clientCommand.setDeskNo(deskNo);
		clientCommand.setFoodNo(foodNo);
		clientCommand.setFoodQty(foodQty);
		clientCommand.setReturnReason(returnReason);
		clientCommand.setItemSeq(itemSeq);
		return clientCommand;
	}
	
	/**
	 * 请求房间信息
	 * @param context
	 * @param userId
	 * @param userPass
	 * @param dogNo
	 * @param dogPass
	 * @return
	 */
	public static ClientCommand getRoomInfoCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		clientCommand.setCommand("GetRoomInfo");
		return clientCommand;
	}

	/**
	 * 请求台类状态数据
	 * @param userId
	 * @param userPass
	 * @return
	 */
	public static ClientCommand getTableInfoCommand(Context context,
			String userId, String userPass, String dogNo, String dogPass,
			String roomNo, String catNo) {
		ClientCommand clientCommand = ClientCommandFactory.newCommand(context,
				userId, userPass, dogNo, dogPass);
		// Only this method fills RoomNo, which ClientCommand writes as an opening and closing tag
		// pair even when it is blank.
		clientCommand.setCommand("GetDeskStateInfo");
		clientCommand.setRoomNo(roomNo);
		clientCommand.setDeskNo(catNo);
		return clientCommand;
	}
	
}

/*
 * Holds the field values of one client request as strings and turns them into a single
 * <ClientCommand> XML document through toCommandString, using the element helpers inherited from
 * XmlNodeBuilder. Callers fill the fields through the setters, usually via ClientCommandFactory,
 * and call toCommandString only once everything is set. That call reads every field, and it also
 * computes and stores the signature from four of them. Fields left unset are still written as
 * empty elements, so every command has the same element list in the same order.
 */
package app.command;

import java.util.TreeMap;

import app.util2.AndroidUtils;
import app.util2.StringUtils;

public class ClientCommand extends XmlNodeBuilder {
	private String ver;
	private String devSerial;
	private String command;
	private String commandExt;
	
	private String userId;
	private String userPass;
	private String custCount;
	private String dogNo;
	private String dogPass;
	private String posNo;
	private String cashierId;
	private String deskNo;
	private String waiterMan;
	private String sourceDeskNo;
	private String destDeskNo;
	private String catNo;
	private String foodNo;
	private String foodQty;
	private String roomNo;
	private String returnReason;
	private String itemSeq;
	
	private String checkOnly;
	private String printDriverName;
	/**
	 * Holds XML already built from OrderPay objects, not plain text. toCommandString inserts it
	 * without escaping, so it must be well-formed on its own.
	 */
	private String orderPay;
	
	private String clientVer;
	private String fwAuthPass; //仅在wxFwzlUserLogIn命令中使用
	/**
	 * Each toCommandString call overwrites this with the signature it computes, so a value given
	 * through setClientSign is replaced before it is written.
	 */
	private String clientSign;
	
	private String uniqueFlowNo;
	
	private String quickMode;
	
	private String terminalSn;
	private String appVersion;
	private String clientType;
	private String useMemberPrice; //是否使用会员价格。Y为使用，N为不使用。
	
	private String cardNo; //是否使用会员价格时，输入的会员卡号。
	
	private String orderDiscNode; //订单折扣xml片段
	
	
	public String getAppVersion() {
		return appVersion;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getClientSign() {
		return clientSign;
	}

	public String getClientType() {
		return clientType;
	}

	public String getClientVer() {
		return clientVer;
	}

	public String getCommand() {
		return command;
	}

	public String getCommandExt() {
		return commandExt;
	}

	public String getDogNo() {
		return dogNo;
	}

	public String getFwAuthPass() {
		return fwAuthPass;
	}

	public String getItemSeq() {
		return itemSeq;
	}
	
	public String getOrderDiscNode() {
		return orderDiscNode;
	}

	public String getQuickMode() {
		return quickMode;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public String getTerminalSn() {
		return terminalSn;
	}

	public String getUniqueFlowNo() {
		return uniqueFlowNo;
	}

	public String getUseMemberPrice() {
		return useMemberPrice;
	}

	public String getVer() {
		return ver;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCashierID(String cashierId) {
		this.cashierId = cashierId;
	}

	public void setCatNo(String catNo) {
		this.catNo = catNo;
	}

	public void setCheckOnly(String checkOnly) {
		this.checkOnly = checkOnly;
	}

	public void setClientSign(String clientSign) {
		this.clientSign = clientSign;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setCommandExt(String commandExt) {
		this.commandExt = commandExt;
	}

	public void setCustCount(String custCount) {
		this.custCount = custCount;
	}

	public void setDeskNo(String deskNo) {
		this.deskNo = deskNo;
	}
	
	public void setDestDeskNo(String destDeskNo) {
		this.destDeskNo = destDeskNo;
	}

	public void setDevSerial(String deviceId) {
		this.devSerial = deviceId;
	}

	public void setDogNo(String dogNo) {
		this.dogNo = dogNo;
	}

	public void setDogPass(String dogPass) {
		this.dogPass = dogPass;
	}

	public void setFoodNo(String foodNo) {
		this.foodNo = foodNo;
	}

	public void setFoodQty(String foodQty) {
		this.foodQty = foodQty;
	}

	public void setFwAuthPass(String fwAuthPass) {
		this.fwAuthPass = fwAuthPass;
	}

	public void setItemSeq(String itemSeq) {
		this.itemSeq = itemSeq;
	}
	
	public void setOrderDiscNode(String tagOrderDisc) {
		this.orderDiscNode = tagOrderDisc;
	}

	public void setOrderPay(String orderPay) {
		this.orderPay = orderPay;
	}

	public void setPosNo(String posNo) {
		this.posNo = posNo;
	}

	public void setPrintDriverName(String printDriverName) {
		this.printDriverName = printDriverName;
	}

	public void setQuickMode(String quickMode) {
		this.quickMode = quickMode;
	}
	
	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public void setSourceDeskNo(String sourceDeskNo) {
		this.sourceDeskNo = sourceDeskNo;
	}
	
	public void setTerminalSn(String terminalSn) {
		this.terminalSn = terminalSn;
	}

	public void setUniqueFlowNo(String uniqueFlowNo) {
		this.uniqueFlowNo = uniqueFlowNo;
	}

	public void setUseMemberPrice(String useMemberPrice) {
		this.useMemberPrice = useMemberPrice;
	}

	public void setUserID(String userId) {
		this.userId = userId;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setWaiterMan(String waiterMan) {
		this.waiterMan = waiterMan;
	}

	/**
	 * Writes the elements in a fixed order and appends ClientSign last. Most elements go through
	 * AppendNode, which escapes the text and writes a self-closing tag for a blank value. As a
	 * result the output holds the same elements whichever setters were called.
	 */
	@Override
	public String toCommandString() {
		StringBuilder builder = new StringBuilder();
		builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		builder.append("<ClientCommand>");
		
		AppendNode(builder, "Ver", "20150908");
		AppendNode(builder, "DevSerial", devSerial);
		AppendNode(builder, "Command", command);
		AppendNode(builder, "CommandExt", commandExt);
		AppendNode(builder, "CharSet", "gb2312");
		AppendNode(builder, "DevType", "FwzlApp");
		AppendNode(builder, "UserID", userId);
		AppendNode(builder, "UserPass", userPass);
		AppendNode(builder, "CustCount ", custCount);
		AppendNode(builder, "DogNo", dogNo);
		AppendNode(builder, "DogPass", dogPass);
		AppendNode(builder, "PosNo", posNo);
		AppendNode(builder, "CashierID", cashierId);
		AppendNode(builder, "DeskNo", deskNo);
		AppendNode(builder, "WaiterMan", waiterMan);
		AppendNode(builder, "SourceDeskNo", sourceDeskNo);
		AppendNode(builder, "DestDeskNo", destDeskNo);
		AppendNode(builder, "CatNo", catNo);
		AppendNode(builder, "FoodNo", foodNo);
		AppendNode(builder, "FoodQty", foodQty);
		AppendNode(builder, "ReturnReason", returnReason);
		// RoomNo is written by hand instead of through AppendNode, so it always appears as an
		// opening and closing tag pair and never as <RoomNo/>. The value passes through
		// StringUtils.notNullString before escaping.
		builder.append("<RoomNo>");
		builder.append(escapeXml(StringUtils.notNullString(roomNo)));
		builder.append("</RoomNo>");
		AppendNode(builder, "CheckOnly", checkOnly);
		AppendNode(builder, "PrintDriverName", printDriverName);
		// The payment fragment is appended unescaped because it already consists of XML nodes. A
		// fragment built from two OrderPay objects lands as both nodes inside one <OrderPay>
		// element, and a null or blank value gives <OrderPay/>.
		if (!StringUtils.isNullOrTrimEmpty(orderPay)) {
			builder.append("<OrderPay>" + orderPay + "</OrderPay>");
		} else {
			builder.append("<OrderPay/>");
		}
		AppendNode(builder, "ClientVer", clientVer);
		AppendNode(builder, "fwAuthPass", fwAuthPass);
		AppendNode(builder, "uniqueFlowNo", uniqueFlowNo);
		AppendNode(builder, "QuickMode", quickMode);
		AppendNode(builder, "TerminalSn", terminalSn);
		AppendNode(builder, "AppVersion", appVersion);
		AppendNode(builder, "ClientType", clientType);
		AppendNode(builder, "ItemSeq", itemSeq);
		AppendNode(builder, "UseMemberPrice", useMemberPrice);
		AppendNode(builder, "CardNo", cardNo);
		// The discount fragment is optional. Unlike the elements above it, nothing is written when
		// it is blank, and a set value is inserted verbatim with no wrapping tag.
		AppendNodeIfNotNull(builder, orderDiscNode);
		
		//sign client command
		TreeMap<String, String> signMap = new TreeMap<String, String>();
		// TreeMap sorts its keys, so the map iterates in the order Command, DevSerial, UserID,
		// UserPass whatever order the puts are in.
		signMap.put("DevSerial", devSerial);
		signMap.put("Command", command);
		signMap.put("UserID", userId);
		signMap.put("UserPass", userPass);
		
		// The result is stored in clientSign before it is written, so getClientSign returns the
		// value that was sent, but only after toCommandString has run.
		clientSign = AndroidUtils.genSign(signMap, "&skey=YOUR_SIGN_KEY");
		AppendNode(builder, "ClientSign", clientSign);
		
		builder.append("</ClientCommand>");
		return builder.toString();
	}

	/**
	 * Replaces the five XML special characters with entities, so a<b&'c' becomes
	 * a&lt;b&amp;&apos;c&apos;, and a null input returns null. In this class it is used only for
	 * RoomNo, because AppendNode escapes through the base class's own copy.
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


}

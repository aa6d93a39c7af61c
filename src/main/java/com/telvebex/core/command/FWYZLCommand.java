/*
 * Collects the field values of one client command and renders them as a ClientCommand XML document
 * through toCommandString. Callers fill the fields with setters, as FWYZLCommandMaker's factories
 * do, and then call toCommandString. That method escapes the field values, writes the elements in
 * a fixed order, inserts the prebuilt payment and discount fragments unescaped, and ends with a
 * ClientSign element computed from four identity fields. Nothing is cached: every call rebuilds
 * the text and recomputes the signature, so setter calls made after one render show up in the
 * next.
 */
package com.telvebex.core.command;

import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.StringUtil;

import java.util.SortedMap;
import java.util.TreeMap;

public class FWYZLCommand extends CommandBase{

	private String ver;
	private String devSerial;
	private String command;
	private String userID;
	private String userPass;
	private String dogNo;
	private String dogPass;
	private String posNo;
	private String cashierID;
	private String deskNo;
	private String waiterMan;
	private String sourceDeskNo;
	private String destDeskNo;
	private String catNo;
	private String foodNo;
	private String foodQty;
	private String returnReason;
	private String roomNo;
	private String checkOnly;
	private String printDriverName;
	/**
	 * Holds a prebuilt <Data .../> fragment from FWYZLCommandMaker; toCommandString writes it
	 * unescaped so its tags and attributes stay markup.
	 */
	private String orderPay;
	private String clientVer;
	/**
	 * Overwritten by every toCommandString call with the freshly computed signature, so a value
	 * given to setClientSign never reaches the output.
	 */
	private String clientSign;
	private String quickMode;
	private String terminalSn;
	private String custCount;
	private String appVersion;
	private String clientType;

	private String fwAuthPass;
	private String uniqueFlowNo;
	/**
	 * A prebuilt <OrderDisc .../> element, appended raw near the end of the document; when empty
	 * no node is written at all, unlike the fields passed to AppendNode.
	 */
	private String orderDiscNode;

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getTerminalSn() {
		return terminalSn;
	}

	public void setTerminalSn(String terminalSn) {
		this.terminalSn = terminalSn;
	}

	public String getQuickMode() {
		return quickMode;
	}

	public void setQuickMode(String quickMode) {
		this.quickMode = quickMode;
	}

	public String getUniqueFlowNo() {
		return uniqueFlowNo;
	}

	public void setUniqueFlowNo(String uniqueFlowNo) {
		this.uniqueFlowNo = uniqueFlowNo;
	}

	public String getClientVer() {
		return clientVer;
	}

	public void setClientVer(String clientVer) {
		this.clientVer = clientVer;
	}

	public String getClientSign() {
		return clientSign;
	}

	public void setClientSign(String clientSign) {
		this.clientSign = clientSign;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public void setDevSerial(String devSerial) {
		this.devSerial = devSerial;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public void setCustCount(String custCount) {
		this.custCount = custCount;
	}

	public String getDogNo() {
		return dogNo;
	}

	public void setDogNo(String dogNo) {
		this.dogNo = dogNo;
	}

	public void setPosNo(String posNo) {
		this.posNo = posNo;
	}

	public void setCashierID(String cashierID) {
		this.cashierID = cashierID;
	}

	public void setDeskNo(String deskNo) {
		this.deskNo = deskNo;
	}

	public void setWaiterMan(String waiterMan) {
		this.waiterMan = waiterMan;
	}

	public void setSourceDeskNo(String sourceDeskNo) {
		this.sourceDeskNo = sourceDeskNo;
	}

	public void setDestDeskNo(String destDeskNo) {
		this.destDeskNo = destDeskNo;
	}

	public void setCatNo(String catNo) {
		this.catNo = catNo;
	}

	public void setFoodNo(String foodNo) {
		this.foodNo = foodNo;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public void setCheckOnly(String checkOnly) {
		this.checkOnly = checkOnly;
	}

	public void setPrintDriverName(String printDriverName) {
		this.printDriverName = printDriverName;
	}

	public void setOrderPay(String orderPay) {
		this.orderPay = orderPay;
	}

	public void setFoodQty(String foodQty) {
		this.foodQty = foodQty;
	}

	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}

	public void setDogPass(String dogPass) {
		this.dogPass = dogPass;
	}

	public String getFwAuthPass() {
		return fwAuthPass;
	}

	public void setFwAuthPass(String fwAuthPass) {
		this.fwAuthPass = fwAuthPass;
	}

	public String getOrderDiscNode() {
		return orderDiscNode;
	}

	public void setOrderDiscNode(String orderDiscNode) {
		this.orderDiscNode = orderDiscNode;
	}

	/**
	 * Element order follows the append calls, and ClientSign is always the last child of
	 * ClientCommand.
	 */
	@Override
	public String toCommandString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ClientCommand>");
		AppendNode(sb, "Ver", "20150908");
		// Each value is escaped before AppendNode because AppendNode writes its argument verbatim;
		// for example a DeskNo of A<1 is written as <DeskNo>A&lt;1</DeskNo>.
		AppendNode(sb, "DevSerial", escapeXml(devSerial));
		AppendNode(sb, "Command", escapeXml(command));
		AppendNode(sb, "CharSet", "gb2312");
		AppendNode(sb, "DevType", "FwzlApp");
		AppendNode(sb, "UserID", escapeXml(userID));
		AppendNode(sb, "UserPass", escapeXml(userPass));
		AppendNode(sb, "CustCount ", escapeXml(custCount));
		AppendNode(sb, "DogNo", escapeXml(dogNo));
		AppendNode(sb, "DogPass", escapeXml(dogPass));
		AppendNode(sb, "PosNo", escapeXml(posNo));
		AppendNode(sb, "CashierID", escapeXml(cashierID));
		AppendNode(sb, "DeskNo", escapeXml(deskNo));
		AppendNode(sb, "WaiterMan", escapeXml(waiterMan));
		AppendNode(sb, "SourceDeskNo", escapeXml(sourceDeskNo));
		AppendNode(sb, "DestDeskNo", escapeXml(destDeskNo));
		AppendNode(sb, "CatNo", escapeXml(catNo));
		AppendNode(sb, "FoodNo", escapeXml(foodNo));
		AppendNode(sb, "FoodQty", escapeXml(foodQty));
		AppendNode(sb, "ReturnReason", escapeXml(returnReason));
		// RoomNo bypasses AppendNode, so it is always written as an open and close tag pair, never
		// in the self-closing form.
		sb.append("<RoomNo>" + escapeXml(StringUtil.notNullString(roomNo)) + "</RoomNo>");
		AppendNode(sb, "CheckOnly", escapeXml(checkOnly));
		AppendNode(sb, "PrintDriverName", escapeXml(printDriverName));
		// OrderPay is the one field value not escaped, since it already holds markup built by
		// FWYZLCommandMaker.
		AppendNode(sb, "OrderPay", orderPay);
		AppendNode(sb, "ClientVer", escapeXml(clientVer));
		AppendNode(sb, "fwAuthPass", escapeXml(fwAuthPass));
		AppendNode(sb, "uniqueFlowNo", escapeXml(uniqueFlowNo));
		AppendNode(sb, "QuickMode", escapeXml(quickMode));
		AppendNode(sb, "TerminalSn", escapeXml(terminalSn));
		AppendNode(sb, "AppVersion", escapeXml(appVersion));
		AppendNode(sb, "ClientType", escapeXml(clientType));
		// The discount fragment sits between ClientType and ClientSign and adds nothing when
		// empty.
		AppendNodeIfNotNull(sb, orderDiscNode);

		// 计算签名
		SortedMap<String, String> params = new TreeMap<String, String>();
		// The TreeMap orders keys by natural string order, so genSign sees Command, DevSerial,
		// UserID, UserPass in that order whatever the put order; it gets the raw values, not the
		// escaped ones written to the XML.
		params.put("DevSerial", devSerial);
		params.put("Command", command);
		params.put("UserID", userID);
		params.put("UserPass", userPass);
		// The result is stored in the clientSign field, so getClientSign returns the signature of
		// the last render; since only these four fields are signed, changing any other field
		// leaves the signature unchanged.
		clientSign = CommonUtil.genSign(params, "&skey=YOUR_SIGN_KEY");
		AppendNode(sb, "ClientSign", escapeXml(clientSign));

		sb.append("</ClientCommand>");
		return sb.toString();
	}

	/**
	 * Returns null for null, so AppendNode still treats the value as empty. Only the five
	 * predefined XML entities are replaced; other characters, including non-ASCII, pass through.
	 * For example, "a<b&c" becomes "a&lt;b&amp;c".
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

}

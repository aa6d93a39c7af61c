/*
 * Holds the values of one client request and turns them into a single XML ClientCommand document
 * through toCommandString. Callers fill the fields through the setters, usually by way of
 * SKZLCommandMaker, and call toCommandString once every value is set. Every element other than
 * OrderPay and CheckOnly is written whether or not its field was set, in the fixed order of
 * toCommandString. The static xmlEscape helper is shared with SKZLCommandMaker, so the attribute
 * values that class builds are escaped the same way as the elements here.
 */
package com.telvebex.core.command;

import com.telvebex.core.utils.StringUtil;

public class SKZLCommand extends CommandBase {
	private String cltVersion;
	private String userPass;

	private String command;
	private String userID;
	private String userPassword;
	private String devSerial;
	private String cashierID;
	private String posNo;
	private String roomNo;
	private String waiterMan;
	private String deskNo;
	private String custCount;
	private String sourceDeskNo;
	private String destDeskNo;
	private String checkOnly;
	private String orderPay;
	private String printDriverName;

	private String ordRemarkManual;
	private String uniqueFlowNo;

	public String getUniqueFlowNo() {
		return uniqueFlowNo;
	}

	public void setUniqueFlowNo(String uniqueFlowNo) {
		this.uniqueFlowNo = uniqueFlowNo;
	}

	public void setCltVersion(String cltVersion) {
		this.cltVersion = cltVersion;
	}

	public void setUserPass(String userPass) {
		this.userPass = userPass;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setDevSerial(String devSerial) {
		this.devSerial = devSerial;
	}

	public void setCashierID(String cashierID) {
		this.cashierID = cashierID;
	}

	public void setPosNo(String posNo) {
		this.posNo = posNo;
	}

	public void setWaiterMan(String waiterMan) {
		this.waiterMan = waiterMan;
	}

	public void setOrdRemarkManual(String ordRemarkManual) {
		this.ordRemarkManual = ordRemarkManual;
	}

	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public void setDeskNo(String deskNo) {
		this.deskNo = deskNo;
	}

	public void setCustCount(String custCount) {
		this.custCount = custCount;
	}

	public void setSourceDeskNo(String sourceDeskNo) {
		this.sourceDeskNo = sourceDeskNo;
	}

	public void setDestDeskNo(String destDeskNo) {
		this.destDeskNo = destDeskNo;
	}

	public void setOrderPay(String orderPay) {
		this.orderPay = orderPay;
	}

	public void setCheckOnly(String checkOnly) {
		this.checkOnly = checkOnly;
	}

	public void setPrintDriverName(String printDriverName) {
		this.printDriverName = printDriverName;
	}

	/**
	 * Builds the XML by plain string concatenation, so the order of these appends is the element
	 * order of the output. Most values go through xmlEscape, so a desk number such as A<1 is
	 * written as A&lt;1 and cannot break the markup.
	 */
	@Override
	public String toCommandString() {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ClientCommand>");
		sb.append("<CltVersion>" + StringUtil.notNullString(cltVersion) + "</CltVersion>");
		sb.append("<CharSet>gb2312</CharSet>");
		sb.append("<DevType>PayApp</DevType>");
		sb.append("<UserPass>" + xmlEscape(StringUtil.notNullString(userPass)) + "</UserPass>");
		sb.append("<Command>" + xmlEscape(StringUtil.notNullString(command)) + "</Command>");
		sb.append("<UserID>" + xmlEscape(StringUtil.notNullString(userID)) + "</UserID>");
		sb.append("<UserPassword>" + xmlEscape(StringUtil.notNullString(userPassword)) + "</UserPassword>");
		sb.append("<DevSerial>" + xmlEscape(StringUtil.notNullString(devSerial)) + "</DevSerial>");
		sb.append("<CashierID>" + xmlEscape(StringUtil.notNullString(cashierID)) + "</CashierID>");
		sb.append("<PosNo>" + xmlEscape(StringUtil.notNullString(posNo)) + "</PosNo>");
		sb.append("<RoomNo>" + xmlEscape(StringUtil.notNullString(roomNo)) + "</RoomNo>");
		sb.append("<CustCount>" + xmlEscape(StringUtil.notNullString(custCount)) + "</CustCount>");
		sb.append("<DeskNo>" + xmlEscape(StringUtil.notNullString(deskNo)) + "</DeskNo>");
		sb.append("<WaiterMan>" + xmlEscape(StringUtil.notNullString(waiterMan)) + "</WaiterMan>");
		sb.append("<SourceDeskNo>" + xmlEscape(StringUtil.notNullString(sourceDeskNo)) + "</SourceDeskNo>");
		sb.append("<DestDeskNo>" + xmlEscape(StringUtil.notNullString(destDeskNo)) + "</DestDeskNo>");
		sb.append("<PrintDriverName>" + xmlEscape(StringUtil.notNullString(printDriverName)) + "</PrintDriverName>");
		sb.append("<OrdRemarkManual>" + xmlEscape(StringUtil.notNullString(ordRemarkManual)) + "</OrdRemarkManual>");
		sb.append("<uniqueFlowNo>" + StringUtil.notNullString(uniqueFlowNo) + "</uniqueFlowNo>");
		// OrderPay is appended unescaped because it already holds an XML fragment such as <Data
		// PayNo=... />, built and escaped by SKZLCommandMaker; escaping it here would turn that
		// element into text. When StringUtil.isEmptyString reports it empty, no OrderPay element
		// is written at all.
		if (!StringUtil.isEmptyString(orderPay)) {
			sb.append("<OrderPay>" + StringUtil.notNullString(orderPay) + "</OrderPay>");
		}
		// CheckOnly is likewise written only when set, as in the check-pay command, which sets it
		// to Y.
		if (!StringUtil.isEmptyString(checkOnly)) {
			sb.append("<CheckOnly>" + StringUtil.notNullString(checkOnly) + "</CheckOnly>");
		}
		sb.append("</ClientCommand>");
		return sb.toString();
	}

	/**
	 * Package-private so SKZLCommandMaker can escape its attribute values. The ampersand must be
	 * replaced first, because a later pass would turn the &lt; produced for < into &amp;lt;.
	 * Example: a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. String.valueOf turns a null argument into
	 * the text null instead of throwing.
	 */
	static String xmlEscape(String value) {
		String v = String.valueOf(value);
		return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

}

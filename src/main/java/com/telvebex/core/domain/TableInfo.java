/*
 * Holds one dining table's state as read from the server and sends the table-related requests.
 * Each static request method builds a command through SKZLCommandMaker, turns it into a string and
 * posts it with CommandHttpHelper. Nothing is returned: the reply reaches only the supplied
 * AsyncHttpResponseHandler. Reply text for the table list is meant for parseTableInfo, which turns
 * each Row element under Data into a TableInfo and sorts the result by orderNo. The request
 * methods are static, keep no fields and do not touch any TableInfo instance.
 */
package com.telvebex.core.domain;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.SKZLCommandMaker;
import com.telvebex.core.net.CommandHttpHelper;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.core.utils.XmlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

public class TableInfo {

	/**
	 * Every field except orderNo and totalAmt keeps the attribute text of one Row element
	 * unchanged; totalAmt first passes through NumberUtil.trancateToString.
	 */
	private String roomNo;
	private String No;
	private String Name;
	private String catNo;
	private String tranFlowNo;
	private String useIndex;
	private String custNumber;
	private String custMan;
	private String custWoman;
	private String custChild;
	private String prePrintTime;
	private String printTime;
	private String disableFlag;
	private String salesId;
	private String salesName;
	private String openTime;
	private String foodCount;
	private String okFoodCount;
	private String totalAmt;
	private String prePayAmt;
	private String linkFlowNo;
	private String remark;
	private String custType;
	private String linkSvsAmt;
	/**
	 * Parsed from the orderNo attribute and used as the only sort key in parseTableInfo. It is
	 * held as an int so the ordering is numeric: 10 sorts after 9, which a text comparison would
	 * not give.
	 */
	private int orderNo;
	
	public String getRoomNo() {
		return roomNo;
	}

	public void setRoomNo(String roomNo) {
		this.roomNo = roomNo;
	}

	public String getNo() {
		return No;
	}

	public void setNo(String no) {
		No = no;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getCatNo() {
		return catNo;
	}

	public void setCatNo(String catNo) {
		this.catNo = catNo;
	}

	public String getTranFlowNo() {
		return tranFlowNo;
	}

	public void setTranFlowNo(String tranFlowNo) {
		this.tranFlowNo = tranFlowNo;
	}

	public String getUseIndex() {
		return useIndex;
	}

	public void setUseIndex(String useIndex) {
		this.useIndex = useIndex;
	}

	public String getCustNumber() {
		return custNumber;
	}

	public void setCustNumber(String custNumber) {
		this.custNumber = custNumber;
	}

	public String getCustMan() {
		return custMan;
	}

	public void setCustMan(String custMan) {
		this.custMan = custMan;
	}

	public String getCustWoman() {
		return custWoman;
	}

	public void setCustWoman(String custWoman) {
		this.custWoman = custWoman;
	}

	public String getCustChild() {
		return custChild;
	}

	public void setCustChild(String custChild) {
		this.custChild = custChild;
	}

	public String getPrePrintTime() {
		return prePrintTime;
	}

	public void setPrePrintTime(String prePrintTime) {
		this.prePrintTime = prePrintTime;
	}

	public String getPrintTime() {
		return printTime;
	}

	public void setPrintTime(String printTime) {
		this.printTime = printTime;
	}

	public String getDisableFlag() {
		return disableFlag;
	}

	public void setDisableFlag(String disableFlag) {
		this.disableFlag = disableFlag;
	}

	public String getSalesId() {
		return salesId;
	}

	public void setSalesId(String salesId) {
		this.salesId = salesId;
	}

	public String getSalesName() {
		return salesName;
	}

	public void setSalesName(String salesName) {
		this.salesName = salesName;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public String getFoodCount() {
		return foodCount;
	}

	public void setFoodCount(String foodCount) {
		this.foodCount = foodCount;
	}

	public String getOkFoodCount() {
		return okFoodCount;
	}

	public void setOkFoodCount(String okFoodCount) {
		this.okFoodCount = okFoodCount;
	}

	public String getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(String totalAmt) {
		this.totalAmt = totalAmt;
	}

	public String getPrePayAmt() {
		return prePayAmt;
	}

	public void setPrePayAmt(String prePayAmt) {
		this.prePayAmt = prePayAmt;
	}

	public String getLinkFlowNo() {
		return linkFlowNo;
	}

	public void setLinkFlowNo(String linkFlowNo) {
		this.linkFlowNo = linkFlowNo;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCustType() {
		return custType;
	}

	public void setCustType(String custType) {
		this.custType = custType;
	}

	public String getLinkSvsAmt() {
		return linkSvsAmt;
	}

	public void setLinkSvsAmt(String linkSvsAmt) {
		this.linkSvsAmt = linkSvsAmt;
	}
	
	public int getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(int orderNo) {
		this.orderNo = orderNo;
	}
	
	/**
	 * 是否开台
	 * @return
	 */
	public boolean isOpen() {
		// Any useIndex other than exactly "0" counts as open, so values such as "00" or " 0" also
		// report true.
		return !useIndex.equals("0");
	}
	
	/**
	 * 获取台号和名称
	 * @return
	 */
	public String getNoAndName() {
		// Name comes first, so name "Hall" and number "12" give "Hall - 12". A null part appears
		// as the text "null" through string concatenation.
		return Name + " - " + No;
	}
	
	/**
	 * 获取台 信息
	 * @param businessNo
	 * @param machineNo
	 * @param context
	 * @param handler
	 */
	public static void getTableInfo(String businessNo, String machineNo, Context context, AsyncHttpResponseHandler handler) {
		// Returns as soon as the post is started; the handler receives the reply and does any
		// parsing.
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getTableInfoCommand(context, businessNo, machineNo).toCommandString(), handler);
	}
	
	/**
	 * 开台
	 * @param businessNo
	 * @param machineNo
	 * @param deskNo
	 * @param customerNumber
	 * @param capitainNo
	 * @param context
	 * @param handler
	 */
	public static void openTable(String businessNo, String machineNo, String deskNo, String customerNumber, String capitainNo, Context context, AsyncHttpResponseHandler handler) {
		// When StringUtil.isEmptyString reports customerNumber as empty, "0" is sent in its place.
		// Every other argument, capitainNo included, is forwarded unchanged.
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getTableOpenCommand(context, businessNo, machineNo, deskNo, StringUtil.isEmptyString(customerNumber) ? "0" : customerNumber, capitainNo).toCommandString(), handler);
	}
	
	/**
	 * 换台
	 * @param businessNo
	 * @param machineNo
	 * @param currentSpot
	 * @param targetSpot
	 * @param context
	 * @param handler
	 */
	public static void changeTable(String businessNo, String machineNo, String currentSpot, String targetSpot, Context context, AsyncHttpResponseHandler handler) {
		// currentSpot and targetSpot are forwarded to getTableChangeCommand in that order; neither
		// is checked here.
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getTableChangeCommand(context, businessNo, machineNo, currentSpot, targetSpot).toCommandString(), handler);
	}
	
	/**
	 * 获取台下所有点的信息
	 * @param businessNo
	 * @param machineNo
	 * @param deskNo
	 * @param context
	 * @param handler
	 */
	public static void getDeskSaleList(String businessNo, String machineNo, String deskNo, Context context, AsyncHttpResponseHandler handler) {
		// Same post-and-return pattern as getTableInfo, with deskNo added to the command.
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getDeskSaleListCommand(context, businessNo, machineNo, deskNo).toCommandString(), handler);
	}
	
	/**
	 * 获取台账单
	 * @param businessNo
	 * @param machineNo
	 * @param deskNo
	 * @param context
	 * @param handler
	 */
	public static void getDeskPaymentInfo(String businessNo, String machineNo, String deskNo, Context context, AsyncHttpResponseHandler handler) {
		// Only the command differs from getDeskSaleList; the bill content arrives in the handler.
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getDeskPaymentInfoCommand(context, businessNo, machineNo, deskNo).toCommandString(), handler);
	}
	
	/**
	 * 提交支付数据
	 * @param businessNo
	 * @param machineNo
	 * @param deskNo
	 * @param currentPaymentNo
	 * @param paymentAmt
	 * @param currentPaymentMemberCardNo
	 * @param outFlowNo
	 * @param context
	 * @param handler
	 */
	public static void sendPayInfo(String businessNo, String machineNo, String deskNo, String currentPaymentNo, String paymentAmt, String currentPaymentMemberCardNo, String outFlowNo, String taxNo, String orderResID, boolean isCheckMode, Context context, AsyncHttpResponseHandler handler) {
		// All payment values are forwarded in the same order to getPayDeskCommand. paymentAmt is
		// sent as the caller's text, with no formatting or rounding here.
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getPayDeskCommand(context, businessNo, machineNo, deskNo, currentPaymentNo, paymentAmt, currentPaymentMemberCardNo, outFlowNo, taxNo, orderResID, isCheckMode).toCommandString(), handler);
	}
	
	/**
	 * 打印台账单
	 * @param businessNo
	 * @param machineNo
	 * @param deskNo
	 * @param taxNo
	 * @param isCheckMode
	 * @param context
	 * @param handler
	 */
	public static void printDeskBillCommand(String businessNo, String machineNo, String deskNo, String taxNo, boolean isCheckMode, Context context, AsyncHttpResponseHandler handler) {
		// taxNo and isCheckMode are passed through as given, matching the last two command
		// arguments used by sendPayInfo.
		CommandHttpHelper.startPostRequest(context, SKZLCommandMaker.getPrintDeskBillCommand(context, businessNo, machineNo, deskNo, taxNo, isCheckMode).toCommandString(), handler);
	}
	
	/**
	 * 解析台列表
	 * @param response
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<TableInfo> parseTableInfo(String response) {
		// Rows are collected here first. This list is returned even when parsing fails, so callers
		// get an empty or partial list instead of an exception.
		List<TableInfo> tmp = new ArrayList<TableInfo>();
		try {
			// Bad XML, a missing Data element or a failing row all land in the empty catch below.
			// Rows added before the failure are kept, but the sort is then skipped, so a partial
			// list comes back in document order.
			Document document = DocumentHelper.parseText(response);
			Element rootElement = document.getRootElement();
			Element dataElement = rootElement.element("Data");
			List<Element> list = dataElement.elements("Row");
			for (Element ele : list) {
				TableInfo tableInfo = new TableInfo();
				tableInfo.setRoomNo(XmlUtil.getElementAttributeText(ele, "roomno"));
				tableInfo.setNo(XmlUtil.getElementAttributeText(ele, "deskNo"));
				tableInfo.setName(XmlUtil.getElementAttributeText(ele, "deskName"));
				tableInfo.setCatNo(XmlUtil.getElementAttributeText(ele, "deskCatno"));
				tableInfo.setTranFlowNo(XmlUtil.getElementAttributeText(ele, "tranFlowno"));
				tableInfo.setUseIndex(XmlUtil.getElementAttributeText(ele, "useIndex"));
				tableInfo.setCustNumber(XmlUtil.getElementAttributeText(ele, "CustNumber"));
				tableInfo.setCustMan(XmlUtil.getElementAttributeText(ele, "CustMan"));
				tableInfo.setCustWoman(XmlUtil.getElementAttributeText(ele, "CustWoMan"));
				tableInfo.setCustChild(XmlUtil.getElementAttributeText(ele, "CustChild"));
				tableInfo.setPrePrintTime(XmlUtil.getElementAttributeText(ele, "PrePrintTime"));
				tableInfo.setPrintTime(XmlUtil.getElementAttributeText(ele, "PrintTime"));
				tableInfo.setDisableFlag(XmlUtil.getElementAttributeText(ele, "disableFlag"));
				tableInfo.setSalesId(XmlUtil.getElementAttributeText(ele, "salesID"));
				tableInfo.setSalesName(XmlUtil.getElementAttributeText(ele, "salesName"));
				tableInfo.setOpenTime(XmlUtil.getElementAttributeText(ele, "OpenDeskTime"));
				tableInfo.setFoodCount(XmlUtil.getElementAttributeText(ele, "foodCount"));
				tableInfo.setOkFoodCount(XmlUtil.getElementAttributeText(ele, "OKfoodCount"));
				// TotalAmt is the only value passed through NumberUtil.trancateToString, with 2 as
				// its argument. PrePayAmt and LinkSvsAmt keep the raw attribute text.
				tableInfo.setTotalAmt(NumberUtil.trancateToString(XmlUtil.getElementAttributeText(ele, "TotalAmt"), 2));
				tableInfo.setPrePayAmt(XmlUtil.getElementAttributeText(ele, "PrePayAmt"));
				tableInfo.setLinkFlowNo(XmlUtil.getElementAttributeText(ele, "LinkFlowNo"));
				tableInfo.setRemark(XmlUtil.getElementAttributeText(ele, "DeskRemark"));
				tableInfo.setCustType(XmlUtil.getElementAttributeText(ele, "CustType"));
				tableInfo.setLinkSvsAmt(XmlUtil.getElementAttributeText(ele, "LinkSvsAmt"));
				// StringUtil.parseToInt receives 0 as its fallback argument for the orderNo text.
				tableInfo.setOrderNo(StringUtil.parseToInt(XmlUtil.getElementAttributeText(ele, "orderNo"), 0));
				tmp.add(tableInfo);
			}
			// Sorts ascending by orderNo. Collections.sort is stable, so rows with equal orderNo
			// keep their document order: orderNo values 3, 1, 1 become 1, 1, 3, with the two 1s in
			// their original order.
			Collections.sort(tmp, new Comparator<TableInfo>(){

				@Override
				public int compare(TableInfo lhs, TableInfo rhs) {
					// Compares the values instead of subtracting them, so extreme values such as
					// Integer.MIN_VALUE against a positive number cannot overflow and invert the
					// order.
					return lhs.getOrderNo() < rhs.getOrderNo() ? -1 : ((lhs.getOrderNo() == rhs.getOrderNo()) ? 0 : 1);
				}
				
			});
		} catch (Exception e) {
		}
		// Reached on both success and failure; the result is never null.
		return tmp;
	}
}

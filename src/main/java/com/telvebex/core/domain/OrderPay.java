/*
 * Payment line whose fields are all strings that start empty, serialized into one XML element for
 * an order request.
 */
package com.telvebex.core.domain;

import app.util2.StringUtils;

public class OrderPay {

	/** 支付序号 */
	public String PayNo = StringUtils.emptyString();

	/** 实付金额：用于支付款项计算 */
	public String PayAmt = StringUtils.emptyString();

	/** 找零金额 */
	public String ChangeAmt = StringUtils.emptyString();

	/** 支付优惠金额 */
	public String DiscAmt = StringUtils.emptyString();

	/** 支付卡号 */
	public String PayCardNo = StringUtils.emptyString();

	/** 付款说明 */
	public String PayRemark = StringUtils.emptyString();

	/** 外部流水号 */
	public String OutFlowNo = StringUtils.emptyString();

	/** 支付会员信息 */
	public String PayMbName = StringUtils.emptyString();
	public String PayMbMobile = StringUtils.emptyString();
	public String PayMbLeftAmt = StringUtils.emptyString();
	public String PayMbLeftScore = StringUtils.emptyString();

	/** 代金劵信息 */
	public String BuyPrice = StringUtils.emptyString();
	public String FoodNo = StringUtils.emptyString();
	public String ItemSeq = StringUtils.emptyString();
	
	/**
	 * Appends name="value" with a leading space. A null value becomes empty through notNullString.
	 * The ampersand is escaped first, so entities added by the later replaces are not escaped
	 * again; for example, a"b<c becomes a&quot;b&lt;c. Apostrophes are left as they are because
	 * the value sits inside double quotes.
	 */
	private void appendNodeAttr(StringBuilder builder, String attrName,
			String value) {
		builder.append(" ");
		builder.append(attrName);
		builder.append("=");
		builder.append('"');
		builder.append(StringUtils.notNullString(value).replace("&", "&amp;")
				.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
		builder.append('"');

	}

	/**
	 * Produces a single self-closing Data element with fourteen attributes in fixed order.
	 * Attribute names must match the receiving side exactly, so each literal must be kept as it
	 * stands even where it differs from its field name.
	 */
	public String formatToXmlOrderPayData() {
		StringBuilder sb = new StringBuilder();
		sb.append("<Data");
		appendNodeAttr(sb, "PayNo", PayNo);
		appendNodeAttr(sb, "PayAmt", PayAmt);
		appendNodeAttr(sb, "ChangeAmt", ChangeAmt);
		appendNodeAttr(sb, "DiscAmt", DiscAmt);
		appendNodeAttr(sb, "PayCardNo", PayCardNo);
		appendNodeAttr(sb, "PayReamrk", PayRemark);
		appendNodeAttr(sb, "OutFlowNo", OutFlowNo);
		appendNodeAttr(sb, "PayMbName", PayMbName);
		appendNodeAttr(sb, "PayMbMobile", PayMbMobile);
		appendNodeAttr(sb, "PayMbLeftAmt", PayMbLeftAmt);
		appendNodeAttr(sb, "PayMbLeftScore", PayMbLeftScore);
		appendNodeAttr(sb, "BuyPrice", BuyPrice);
		appendNodeAttr(sb, "FoodNo", FoodNo);
		appendNodeAttr(sb, "ItemSeq", ItemSeq);
		sb.append(" />");

		return sb.toString();
	}
}

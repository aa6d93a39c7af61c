/*
 * Represents one dish line on a desk's bill and turns the bill XML returned by the server into a
 * list of these lines. parseBillList reads each Row element under Data and copies its attributes
 * into a new object. At the same time it adds big and small category entries to lists supplied by
 * the caller whenever the category number changes from one row to the next. The instance methods
 * derive display values from the stored strings: quantity with unit, price and subtotal text, and
 * flags for weighing, set-meal detail and discount. Quantity and subtotal are parsed on first use
 * and cached in float fields.
 */
package com.telvebex.core.domain;

import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.core.utils.XmlUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class BillListFoodInfo {
	private String itemSeq;
	private String pluNo;
	private String pluName;
	private String unitName;
	private String itemSize;
	private String saleQty;
	private String salePrice;
	private String sellWay;
	private String havePrtFlag;
	private String foodType;
	private String flagGroup;
	private String bcatno;
	private String bcatname;
	private String scatno;
	private String scatName;

	private String discFlag;// 是否允许打折

	public String getDiscFlag() {
		return discFlag;
	}

	public void setDiscFlag(String discFlag) {
		this.discFlag = discFlag;
	}

	public String getBcatno() {
		return bcatno;
	}

	public void setBcatno(String bcatno) {
		this.bcatno = bcatno;
	}

	public String getBcatname() {
		return bcatname;
	}

	public void setBcatname(String bcatname) {
		this.bcatname = bcatname;
	}

	public String getScatno() {
		return scatno;
	}

	public void setScatno(String scatno) {
		this.scatno = scatno;
	}

	public String getScatName() {
		return scatName;
	}

	public void setScatName(String scatName) {
		this.scatName = scatName;
	}

	public String getItemSeq() {
		return itemSeq;
	}

	public void setItemSeq(String itemSeq) {
		this.itemSeq = itemSeq;
	}

	public String getPluNo() {
		return pluNo;
	}

	public void setPluNo(String pluNo) {
		this.pluNo = pluNo;
	}

	public String getPluName() {
		return pluName;
	}

	public void setPluName(String pluName) {
		this.pluName = pluName;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getItemSize() {
		return itemSize;
	}

	public void setItemSize(String itemSize) {
		this.itemSize = itemSize;
	}

	public String getSaleQty() {
		return saleQty;
	}

	public void setSaleQty(String saleQty) {
		this.saleQty = saleQty;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getSellWay() {
		return sellWay;
	}

	public void setSellWay(String sellWay) {
		this.sellWay = sellWay;
	}

	public String getHavePrtFlag() {
		return havePrtFlag;
	}

	public void setHavePrtFlag(String havePrtFlag) {
		this.havePrtFlag = havePrtFlag;
	}

	public String getFoodType() {
		return foodType;
	}

	public void setFoodType(String foodType) {
		this.foodType = foodType;
	}

	public String getFlagGroup() {
		return flagGroup;
	}

	public void setFlagGroup(String flagGroup) {
		this.flagGroup = flagGroup;
	}

	/**
	 * The quantity is formatted by NumberUtil.trancateToString with 1 as its precision argument,
	 * and the unit name is appended only when StringUtil reports it non-empty.
	 */
	public String getSaleQtyWithUnit() {
		return StringUtil.isEmptyString(unitName) ? NumberUtil.trancateToString(saleQty, 1) : NumberUtil
				.trancateToString(saleQty, 1) + unitName;
	}

	/**
	 * Cache for getSaleQtyVal; the value 0 also means not yet computed.
	 */
	private float saleQtyVal = 0;

	/**
	 * A quantity that parses to 0, or falls back to the default 0, is parsed again on every call.
	 * Once a non-zero value is cached, later setSaleQty calls do not change what this method
	 * returns.
	 */
	public float getSaleQtyVal() {
		if (saleQtyVal == 0) {
			saleQtyVal = StringUtil.parseToFloat(saleQty, 0);
		}
		return saleQtyVal;
	}

	private float subtotalVal = 0;

	/**
	 * The subtotal is quantity times unit price, both parsed from the strings: saleQty 2 and
	 * salePrice 12.5 give 25.0. The same zero-means-unset cache applies here. A zero product is
	 * recomputed on each call, and a cached value ignores later changes to saleQty or salePrice.
	 */
	public float getSubtotalVal() {
		if (subtotalVal == 0) {
			float quantity = StringUtil.parseToFloat(saleQty, 0);
			float unitPrice = StringUtil.parseToFloat(salePrice, 0);
			subtotalVal = quantity * unitPrice;
		}
		return subtotalVal;
	}

	public String getSalePriceFormateString() {
		return NumberUtil.trancateToString(salePrice, 2);
	}

	/**
	 * Goes through getSubtotalVal, so it shares that method's cache.
	 */
	public String getSubTotalFormateString() {
		return NumberUtil.trancateToString(getSubtotalVal(), 2);
	}

	public static List<BillListFoodInfo> parseBillList(String billListXml) {
		List<FoodCate> bigCateList = new ArrayList<FoodCate>();
		List<FoodCate> smallCateList = new ArrayList<FoodCate>();
		return parseBillList(billListXml, bigCateList, smallCateList);
	}

	/**
	 * 将返回的清单String解析成对象列表，如果有解析到大类或小类，则填充到提供的大类和小类列表中
	 */
	public static List<BillListFoodInfo> parseBillList(String billListXml, List<FoodCate> outBigCateList,
			List<FoodCate> outSmallCateList) {
		// Rows parsed before a failure are still returned. The catch below swallows every
		// exception, including the one raised when the document has no Data element and dom4j
		// returns null, so the caller gets an empty or partial list instead of an error.
		List<BillListFoodInfo> list = new ArrayList<BillListFoodInfo>();

		try {
			// The output lists are cleared first, so they hold only this bill's categories,
			// possibly a partial set if parsing stops early.
			outBigCateList.clear();
			outSmallCateList.clear();

			// 不解析外部实体，外部引用一律替换为空内容
			SAXReader reader = new SAXReader();
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = reader.read(new StringReader(billListXml));
			Element rootElement = document.getRootElement();
			Element dataElement = rootElement.element("Data");
			List<Element> elements = dataElement.elements("Row");

			// These hold the category number of the previous row. A category is recorded only when
			// a row's number differs from it, so rows are merged only with adjacent rows of the
			// same category.
			String curBCatNo = StringUtil.emptyString();
			String curSCatNo = StringUtil.emptyString();

			for (Element ele : elements) {
				BillListFoodInfo info = new BillListFoodInfo();
				info.setItemSeq(XmlUtil.getElementAttributeText(ele, "itemseq"));
				info.setPluNo(XmlUtil.getElementAttributeText(ele, "pluno"));
				info.setPluName(XmlUtil.getElementAttributeText(ele, "pluName"));
				info.setUnitName(XmlUtil.getElementAttributeText(ele, "unitName"));
				info.setItemSize(XmlUtil.getElementAttributeText(ele, "itemsize"));
				info.setSaleQty(XmlUtil.getElementAttributeText(ele, "saleQty"));
				info.setSalePrice(XmlUtil.getElementAttributeText(ele, "SalePrice"));
				info.setSellWay(XmlUtil.getElementAttributeText(ele, "sellWay"));
				info.setHavePrtFlag(XmlUtil.getElementAttributeText(ele, "havePrtFlag"));
				info.setFoodType(XmlUtil.getElementAttributeText(ele, "FoodType"));
				info.setFlagGroup(XmlUtil.getElementAttributeText(ele, "FlagGroup"));

				info.setBcatno(XmlUtil.getElementAttributeText(ele, "bcatno"));
				info.setBcatname(XmlUtil.getElementAttributeText(ele, "bcatname"));
				info.setScatno(XmlUtil.getElementAttributeText(ele, "scatno"));
				info.setScatName(XmlUtil.getElementAttributeText(ele, "scatName"));

				info.setDiscFlag(XmlUtil.getElementAttributeText(ele, "discFlag"));

				// Example: rows with bcatno A, A, B, A give the big categories A, B, A, each named
				// after the bcatname of the first row in its run. A row whose bcatno is null adds
				// nothing and leaves curBCatNo unchanged, so it does not split a run.
				if (info.getBcatno() != null && !info.getBcatno().equals(curBCatNo)) {
					curBCatNo = info.getBcatno();
					FoodCate tmpCate = new FoodCate();
					tmpCate.setName(info.getBcatname());
					tmpCate.setNo(info.getBcatno());
					tmpCate.setIsBigCate(true);
					outBigCateList.add(tmpCate);
				}

				// Small categories follow the same rule but are not marked with setIsBigCate.
				if (info.getScatno() != null && !info.getScatno().equals(curSCatNo)) {
					curSCatNo = info.getScatno();
					FoodCate tmpCate = new FoodCate();
					tmpCate.setName(info.getScatName());
					tmpCate.setNo(info.getScatno());
					outSmallCateList.add(tmpCate);
				}

				list.add(info);
			}
		} catch (Exception e) {

		}
		return list;
	}

	public boolean isCanChengZhong() {
		boolean rslt = false;
		// The result is the second character of flagGroup, read only when flagGroup has at least
		// two characters. "NYN" and "NY" give true.
		if (!StringUtil.isEmptyString(flagGroup) && flagGroup.length() >= 2) {
			String childString = flagGroup.substring(1, 2);
			rslt = "Y".equals(childString);
		}
		return rslt;
	}

	/**
	 * True only when FoodType is exactly M; any other value, including null, gives false.
	 */
	public boolean isSuitDetail() {
		return "M".equals(foodType);
	}

	/**
	 * Only an exact Y allows a discount; null, empty, lower-case y or any other value gives false.
	 */
	public boolean canDiscount() {
		return (StringUtil.isEmptyString(discFlag)) ? false : "Y".equals(discFlag);
	}
}

/*
 * Taste option with its category, surcharge and selection state. Its methods render it as a
 * comparison signature, a category key, an order-request string or a display label, and
 * setTasteChoosedAndQty keeps IsSelected and SelectedQty in step.
 */
package com.telvebex.core.domain;

import app.util2.NumberUtils;

public class TasteInfo {

	/** 口味主键：唯一编号 */
	public String TasteNo;

	/** 口味类别编号 */
	public String TasteCatNo;

	/** 口味名称 */
	public String TasteName;

	/** 口味加价金额 */
	public double ReasonAmt;

	public String AmtStyle;

	public String QtyStyle;

	/** 是否手工输入的口味 */
	public boolean IsManual;

	public String TasteCatName;
	/** 当前品项的口味类是否允许多选 */
	public boolean MultiCheck;
	public String ForceSelFlag;
	public boolean IsBind;

	public boolean IsEmptyTasteInfo;

	/** 是否被选中 */
	public boolean IsSelected;

	/** 是否按照比例计算 **/
	public boolean AmtByPercent;

	/** 选中的口味数量 **/
	public int SelectedQty;

	/** 口味数量设置是否可用 **/
	public boolean QuantityEnable;

	/** 是否是只在叫起时有效的口味 **/
	public boolean IsOrderPackTaste;

	public String TstCatQtyFlag;
	
	/** 口味类必选标志 **/
	public boolean IsRequired;

	/**
	 * Concatenates the fields with no separators. IsSelected and SelectedQty are excluded, so
	 * selection does not affect equality.
	 */
	public String getCompareSignature() {
		return this.TasteNo + this.TasteCatNo + this.TasteCatName
				+ this.TasteName + this.ReasonAmt + this.AmtStyle
				+ this.QtyStyle + this.IsManual;
	}

	/**
	 * 构建口味类字典的Key
	 */
	public String getKey() {
		// Joins category number and name with a tab, for example "C1\tSpicy".
		return String.format("%s\t%s", this.TasteCatNo, this.TasteCatName);
	}

	/**
	 * 得到口味类的名称
	 */
	public static String getTasteCateNameFromKey(String key) {
		// Expects a key from getKey with text after the tab. split drops trailing empty parts, so
		// a key ending at the tab yields one element, and reading index 1 throws.
		String[] arrTemp = key.split("\t");
		return arrTemp[1];
	}

	/**
	 * 得到用于叫起菜品请求的口味信息串
	 */
	public String getOrderPackString() {
		// Four formats: a manual pack taste gives its name alone, and another manual taste gives
		// name|amount, for example "Less salt|2.0". A listed taste with a quantity gives number,
		// tab and quantity, and one without a quantity gives just the number.
		if (IsManual) {
			if (this.IsOrderPackTaste) {
				// 即时口味
				return this.TasteName;
			} else
			// 手工输入的口味
			{
				return this.TasteName + "|" + this.ReasonAmt;
			}
		} else
		// 正常的口味
		{
			if (this.SelectedQty > 0) {
				// 管制口味
				return this.TasteNo + "\t" + this.SelectedQty;
			} else {
				// 非管制口味
				return this.TasteNo;
			}
		}
	}

	public String nameWithPrice(String currencySymbol) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.TasteName);
		// A surcharge of zero or less adds nothing. Otherwise it is shown as a percent or as a
		// currency amount, for example " +5.00%" or " +$5.00".
		if (this.ReasonAmt > 0.0) {
			if (this.AmtByPercent) {
				sb.append(" +").append(
						NumberUtils.formatNum(this.ReasonAmt, 2, true))
						.append("%");
			} else {
				sb.append(" +").append(currencySymbol)
						.append(NumberUtils.formatNum(this.ReasonAmt, 2, true));
			}
		}
		return sb.toString();
	}

	public String nameWithPriceAndQty(String currencySymbol) {
		StringBuilder sb = new StringBuilder();
		sb.append(this.TasteName);
		if (this.ReasonAmt > 0.0) {
			if (this.AmtByPercent) {
				sb.append(" +").append(
						NumberUtils.formatNum(this.ReasonAmt, 2, true))
						.append("%");
			} else {
				sb.append(" +").append(currencySymbol)
						.append(NumberUtils.formatNum(this.ReasonAmt, 2, true));
			}
		}

		// Quantity is appended only for listed tastes, for example "Spicy +$1.00 x 2".
		if (!IsManual && SelectedQty > 0) {
			sb.append(" x ").append(SelectedQty);
		}

		return sb.toString();
	}

	public void setTasteChoosedAndQty(boolean isChoosed) {
		this.IsSelected = isChoosed;
		// Selecting always resets the quantity to 1, and deselecting sets it to 0.
		if (isChoosed) {
			this.SelectedQty = 1;
		} else {
			this.SelectedQty = 0;
		}
	}

	public boolean isServiceTaste() {
		// A QtyStyle of exactly "S" marks a service taste, and null returns false.
		return "S".equals(QtyStyle);
	}

}

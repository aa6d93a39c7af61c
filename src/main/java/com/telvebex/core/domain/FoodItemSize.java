/*
 * Size option of a food item, with its sale and member prices and its selection flags.
 */
package com.telvebex.core.domain;

import app.util2.NumberUtils;

public class FoodItemSize {
	public String FoodNo;
	public String ItemSizeNo;
	public String Name;
	public double SalePrice;
	public double MemberPrice;

	/** 此记录是否被选中 */
	public boolean IsSelected;
	public boolean ForceSelected;

	/**
	 * Joins Name, the symbol and the shortened SalePrice, for example "Large" and "$" give "Large
	 * $" followed by the price.
	 */
	public String getDisplayName(String amountSymbol) {
		return String.format("%s %s%s", this.Name, amountSymbol,
				NumberUtils.getShortString(this.SalePrice));
	}

}

/*
 * A taste category with its tastes, held as public fields plus setters that store each value as
 * given. TasteList stays null until it is set, so readers check it before iterating.
 */
package com.telvebex.core.domain;

import java.util.ArrayList;

public class TasteCateAndInfo {
	public String DogNo;
	public String TasteCatNo;
	public String TasteCatName;
	public String TasteCatStyle;
	public boolean IsOrderPackStyle;
	public ArrayList<TasteInfo> TasteList;

	public void setDogNo(String dogNo) {
		DogNo = dogNo;
	}

	public void setTasteCatNo(String tasteCatNo) {
		TasteCatNo = tasteCatNo;
	}

	public void setTasteCatName(String tasteCatName) {
		TasteCatName = tasteCatName;
	}

	public void setTasteCatStyle(String tasteCatStyle) {
		TasteCatStyle = tasteCatStyle;
	}

	public void setIsOrderPackStyle(boolean isOrderPackStyle) {
		IsOrderPackStyle = isOrderPackStyle;
	}

	/**
	 * Stores the list reference itself, so later changes the caller makes to that list show here.
	 */
	public void setTasteList(ArrayList<TasteInfo> tasteList) {
		TasteList = tasteList;
	}
}

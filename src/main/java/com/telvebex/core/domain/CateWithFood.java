/*
 * A food category that carries its foods; equality still comes from No alone, through FoodCate.
 */
package com.telvebex.core.domain;

import java.util.ArrayList;

public class CateWithFood extends FoodCate {
	public ArrayList<FoodInfo> FoodList;

	public void setFoodList(ArrayList<FoodInfo> foodList) {
		FoodList = foodList;
	}
}

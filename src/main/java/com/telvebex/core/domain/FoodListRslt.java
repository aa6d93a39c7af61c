/*
 * Parses a "val" array of categories into CateWithFood entries, each with its name, number,
 * big-category flag and dishes. The dishes come from FoodInfoRslt.parseCompleteFoodInfo, so they
 * include set-meal components and tastes.
 */
package com.telvebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodListRslt extends BaseRslt {

	//结果按大、小分类分组
	private ArrayList<CateWithFood> arrCateWithFood;

	public ArrayList<CateWithFood> getArrCateWithFood() {
		return arrCateWithFood;
	}

	@Override
	public void parseJsonVal(JSONObject rootObject) throws JSONException {
		// The list is recreated on every parse, so results never accumulate across calls, and a
		// null array leaves it empty.
		arrCateWithFood=new ArrayList<CateWithFood>();
		JSONArray arrayResult =getJSONArray(rootObject, "val");
		if (arrayResult!=null) {
			for (int i = 0; i < arrayResult.length(); i++) {
				CateWithFood cateWithFood=new CateWithFood();
				arrCateWithFood.add(cateWithFood);
				JSONObject jsonCate=(JSONObject) arrayResult.opt(i);
				cateWithFood.setName(getString(jsonCate,"Name"));
				cateWithFood.setNo(getString(jsonCate,"No"));
				cateWithFood.setIsBigCate(getBoolean(jsonCate,"isBigCate",false));

				ArrayList<FoodInfo> foodInfoArrayList =new ArrayList<>();
				cateWithFood.setFoodList(foodInfoArrayList);

				JSONArray arrList = getJSONArray(jsonCate,"FoodList");
				// One parser instance serves the whole category because parseCompleteFoodInfo
				// reads and writes none of its fields.
				FoodInfoRslt foodInfoRslt = new FoodInfoRslt();
				for (int j = 0; arrList != null && j < arrList.length(); j++) {
					foodInfoArrayList.add(foodInfoRslt.parseCompleteFoodInfo((JSONObject) arrList.opt(j)));
				}
			}
		}
	}
}

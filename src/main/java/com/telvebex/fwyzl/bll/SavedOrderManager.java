/*
 * Keeps orders put aside for later. saveOrderPack turns the food list, taste list, total price and
 * table number into one JSON string and stores it through DalSavedOrderPack. getAllList reads the
 * stored packs back, and parseSavedOrderPack rebuilds the lists from a pack's content string. The
 * JSON keys written in saveOrderPack must match the ones read in parseSavedOrderPack. deleteOne
 * removes a pack by its gid.
 */
package com.telvebex.fwyzl.bll;

import android.content.Context;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.FoodInfoRslt;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.core.utils.JsonUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.dal.DalSavedOrderPack;
import com.telvebex.fwyzl.entity.SavedOrderPack;

import app.util2.JsonParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SavedOrderManager {
	private DalSavedOrderPack dalSavedOrderPack;

	public SavedOrderManager(Context context) {
		dalSavedOrderPack = new DalSavedOrderPack(context);
	}

	/**
	 * 挂单
	 * 
	 * @param orderList
	 * @param tasteList
	 * @param computeOrderListTotalPrice
	 * @param tableNo
	 */
	public void saveOrderPack(ArrayList<FoodInfo> orderList,
			ArrayList<TasteInfo> tasteList, String computeOrderListTotalPrice,
			String tableNo) {
		// Nothing is stored when both lists are empty, but a pack with only foods or only tastes
		// is still saved.
		if (tasteList.size() == 0 && orderList.size() == 0) {
			return;
		}

		tableNo = StringUtil.notNullString(tableNo);
		computeOrderListTotalPrice = StringUtil
				.notNullString(computeOrderListTotalPrice);

		// Starts empty so that an exception while building the JSON leaves it empty, and the check
		// below then skips the store.
		String packStr = StringUtil.emptyString();
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("computeOrderListTotalPrice",
					computeOrderListTotalPrice);
			jsonObj.put("tableNo", tableNo);
			if (orderList != null && orderList.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (FoodInfo foodInfo : orderList) {
					// Each item is serialized to a JSON string by JsonParser and then reparsed, so
					// it sits in the array as an object rather than as a quoted string. An empty
					// list writes no key at all.
					jsonArray.put(new JSONObject(JsonParser.defaultInstance().toJson(foodInfo)));
				}
				jsonObj.put("orderList", jsonArray);
			}

			if (tasteList != null && tasteList.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (TasteInfo taste : tasteList) {
					jsonArray.put(new JSONObject(JsonParser.defaultInstance().toJson(taste)));
				}
				jsonObj.put("tasteList", jsonArray);
			}
			packStr = jsonObj.toString();
		} catch (Exception e) {

		}

		if (!StringUtil.isEmptyString(packStr)) {
			dalSavedOrderPack.addOne(packStr);
		}
	}

	public List<SavedOrderPack> getAllList() {
		return dalSavedOrderPack.getList();
	}

	public SavedOrderPack parseSavedOrderPack(SavedOrderPack savedOrderPack) {
		// Parsing only happens when the order list is null or empty, so a pack that is already
		// filled is returned unchanged.
		if (savedOrderPack.getOrderList() != null
				&& savedOrderPack.getOrderList().size() > 0) {

		} else {
			savedOrderPack.setOrderList(new ArrayList<FoodInfo>());
			savedOrderPack.setTasteList(new ArrayList<TasteInfo>());
			// If parsing fails partway, the lists keep whatever was parsed up to that point and
			// the exception is dropped.
			try {
				JSONObject object = new JSONObject(savedOrderPack.content);
				savedOrderPack.setComputeOrderListTotalPrice(JsonUtil
						.getString(object, "computeOrderListTotalPrice"));
				savedOrderPack.setTableNo(JsonUtil
						.getString(object, "tableNo"));

				JSONArray array = JsonUtil.getJSONArray(object, "orderList");
				FoodInfoRslt parser = new FoodInfoRslt();
				for (int j = 0; j < array.length(); j++) {
					JSONObject item = (JSONObject) array.get(j);
					FoodInfo foodInfo = parser.parseCompleteFoodInfo(item);
					savedOrderPack.getOrderList().add(foodInfo);
				}

				array = JsonUtil.getJSONArray(object, "tasteList");
				savedOrderPack.setTasteList(parser.parseTasteInfoList(array));
			} catch (Exception e) {

			}
		}

		return savedOrderPack;
	}

	public void deleteOne(SavedOrderPack data) {
		dalSavedOrderPack.deleteOne(data.gid);
	}

}

/*
 * Converts the "val" array of a server response into a fresh list of ReasonInfo items, one per
 * element in server order. ReasonNo becomes the number and ReasonName the name.
 */
package com.telvebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReasonRslt extends BaseRslt {

	private ArrayList<ReasonInfo> reasonList;

	public ArrayList<ReasonInfo> getReasonList() {
		return reasonList;
	}

	@Override
	public void parseJsonVal(JSONObject rootObject) throws JSONException {
		reasonList = new ArrayList<ReasonInfo>();
		JSONArray array = getJSONArray(rootObject,"val");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = (JSONObject) array.opt(i);
			ReasonInfo item = new ReasonInfo();
			item.setNo(getString(obj,"ReasonNo"));
			item.setName(getString(obj,"ReasonName"));
			reasonList.add(item);
		}


	}

}

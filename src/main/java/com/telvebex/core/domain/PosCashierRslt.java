/*
 * Reads the cashier record in the "val" object of a server response into a new PosCashier, exposed
 * through getCashierInfo. A missing "val" makes getJSONObject throw JSONException and leaves the
 * earlier record in place.
 */
package com.telvebex.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class PosCashierRslt  extends BaseRslt{
	private PosCashier info;

	public PosCashier getCashierInfo() {
		return info;
	}

	@Override
	public void parseJsonVal(JSONObject rootObject) throws JSONException {
		JSONObject jsonObject =rootObject.getJSONObject("val");
		info = new PosCashier();
		// Only the two discount amounts are numeric, with 0 as their fallback; the rest stay
		// strings.
		info.DiscAmt = getDouble(jsonObject,"DiscAmt", 0);
		info.SpDiscAmt = getDouble(jsonObject,"SpDiscAmt", 0);
		info.CashierName = getString(jsonObject,"CashierName");
		info.CashierPass = getString(jsonObject,"CashierPass");
		info.DogNo = getString(jsonObject,"DogNo");
		info.CashierId = getString(jsonObject,"CashierId");
		info.GrpId = getString(jsonObject,"GrpId");
		info.ServiceFlag = getString(jsonObject,"ServiceFlag");
		info.PromotFlag = getString(jsonObject,"PromotFlag");
		info.GrpAuth = getString(jsonObject,"GrpAuth");
	}
}

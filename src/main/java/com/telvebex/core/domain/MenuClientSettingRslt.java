/*
 * Reads the "val" object of a server response into a new MenuClientSetting of client configuration
 * values, replacing any earlier one; getSetting returns it.
 */
package com.telvebex.core.domain;

import com.telvebex.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuClientSettingRslt extends BaseRslt {

	private MenuClientSetting setting;

	public MenuClientSetting getSetting() {
		return setting;
	}

	@Override
	public void parseJsonVal(JSONObject rootObj) throws JSONException {
		// getJSONObject throws JSONException when "val" is absent, before setting is replaced, so
		// a failed parse keeps the previous setting.
		JSONObject jsonObject =rootObj.getJSONObject("val");
		setting=new MenuClientSetting();
		setting.DogNo = getString(jsonObject,"DogNo");
		setting.CatView = getString(jsonObject,"CatView");
		setting.FuncList = getString(jsonObject,"FuncList");
		setting.ConfirmPaidBill = getString(jsonObject,"ConfirmPaidBill");
		// Every boolean here passes false as its fallback argument, so a flag missing from the
		// response reads as off.
		setting.IsWaiterConfirmPaidBill = getBoolean(jsonObject,"IsWaiterConfirmPaidBill",false);
		setting.WmStartAmt = getDouble(jsonObject,"WmStartAmt",0);
		setting.OnlinePayStyle = getString(jsonObject,"OnlinePayStyle");
		setting.TableManage = getString(jsonObject,"TableManage");
		setting.KcAutoGenPaiHao = getString(jsonObject,"KcAutoGenPaiHao");

		setting.IsShowBigCat = getBoolean(jsonObject,"IsShowBigCat",false);

		setting.ShowDianCan = getBoolean(jsonObject,"ShowDianCan",false);
		setting.ShowWaiMai = getBoolean(jsonObject,"ShowWaiMai",false);
		setting.ShowYuDing = getBoolean(jsonObject,"ShowYuDing",false);

		setting.IsSupportOnlinePay = getBoolean(jsonObject,"IsSupportOnlinePay",false);
		setting.IsSupportOfflinePay = getBoolean(jsonObject,"IsSupportOfflinePay",false);
		setting.IsOpenOnlinePay = getBoolean(jsonObject,"IsOpenOnlinePay",false);

		setting.IsSupportFwzlCashPay = getBoolean(jsonObject,"IsSupportFwzlCashPay",false);
		// Unlike the other string fields, RoundOption goes through StringUtil.notNullString with
		// "0" as its fallback argument.
		setting.RoundOption = StringUtil.notNullString(getString(jsonObject,"RoundOption"),"0");
	}

}

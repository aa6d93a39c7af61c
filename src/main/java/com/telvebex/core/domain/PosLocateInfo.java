package com.telvebex.core.domain;

import com.telvebex.fwyzl.model.LocateInfo;

import java.util.ArrayList;

/**
 * Locate info of one POS from SaasApi.getPosLocateInfo: the categories it is located to, stored
 * as they come by SettingLocateActivity.
 */
public class PosLocateInfo {
	public ArrayList<LocateInfo> LocateList;
}

/*
 * Callback delivering a MenuClientSetting on success, or an error message on failure.
 */
package com.telvebex.fwyzl.bll.handler;

import com.telvebex.core.domain.MenuClientSetting;

public abstract class MenuClientSettingHandler {
	public abstract void onSuccess(MenuClientSetting result);
	public abstract void onFailure(String errMsg);
}

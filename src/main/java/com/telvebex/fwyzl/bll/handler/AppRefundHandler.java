/*
 * Callback that delivers a list of AppRefund results or an error message.
 */
package com.telvebex.fwyzl.bll.handler;

import com.telvebex.core.domain.AppRefund;

import java.util.ArrayList;

public abstract class AppRefundHandler {
	public abstract void onSuccess(ArrayList<AppRefund> result);
	public abstract void onFailure(String errMsg);
}

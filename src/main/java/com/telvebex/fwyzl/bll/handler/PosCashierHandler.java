/*
 * Callback delivering a PosCashier on success, or an error message on failure.
 */
package com.telvebex.fwyzl.bll.handler;

import com.telvebex.core.domain.PosCashier;

public abstract class PosCashierHandler {
	public abstract void onSuccess(PosCashier result);
	public abstract void onFailure(String errMsg);
}

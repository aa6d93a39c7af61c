/*
 * Callback delivering a list of ReasonInfo on success, or an error message on failure.
 */
package com.telvebex.fwyzl.bll.handler;

import com.telvebex.core.domain.ReasonInfo;

import java.util.ArrayList;

public abstract class ReasonHandler {
	public abstract void onSuccess(ArrayList<ReasonInfo> result);
	public abstract void onFailure(String errMsg);
}

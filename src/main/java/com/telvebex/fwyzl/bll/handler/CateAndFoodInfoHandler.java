/*
 * Callback that delivers a list of CateWithFood results on success or an error message.
 */
package com.telvebex.fwyzl.bll.handler;

import com.telvebex.core.domain.CateWithFood;

import java.util.ArrayList;

public abstract class CateAndFoodInfoHandler {
	
	public abstract void onSuccess(ArrayList<CateWithFood> result);
	public abstract void onFailure(String errMsg);
}

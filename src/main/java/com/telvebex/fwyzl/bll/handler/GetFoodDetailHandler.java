/*
 * Callback delivering a single FoodInfoRslt on success, or an error message on failure.
 */
package com.telvebex.fwyzl.bll.handler;

import com.telvebex.core.domain.FoodInfoRslt;

public abstract class GetFoodDetailHandler {
	public abstract void onSuccess(FoodInfoRslt result);
	public abstract void onFailure(String errMsg);
}

/*
 * Callback delivering a single TasteCateAndInfoRslt on success, or an error message on failure.
 */
package com.telvebex.fwyzl.bll.handler;

import com.telvebex.core.domain.TasteCateAndInfoRslt;

public abstract class GetTasteCateAndInfoHandler {

	public abstract void onSuccess(TasteCateAndInfoRslt result);
	public abstract void onFailure(String errMsg);
}

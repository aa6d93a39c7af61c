/*
 * Callback that delivers a plain string result or an error message.
 */
package com.telvebex.fwyzl.bll.handler;

public abstract class BaseHandler {

	public abstract void onSuccess(String result);
	public abstract void onFailure(String errMsg);
}

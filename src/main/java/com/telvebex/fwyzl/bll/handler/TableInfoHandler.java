/*
 * Callback with three argument-free outcomes: success, empty result, and failure.
 */
package com.telvebex.fwyzl.bll.handler;

public abstract class TableInfoHandler {
	public abstract void onSuccess();
	public abstract void onEmpty();
	public abstract void onFailure();
}

/*
 * Callback with three argument-free outcomes: onSuccess, onRefuseBefore and onRefuse.
 */
package com.telvebex.fwyzl.bll.handler;

public abstract class PermissonHandler {
	public abstract void onSuccess();
	public abstract void onRefuseBefore();
	public abstract void onRefuse();
}

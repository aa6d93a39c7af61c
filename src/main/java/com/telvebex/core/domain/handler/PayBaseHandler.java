package com.telvebex.core.domain.handler;

/**
 * Callback of a pay request: tradeNo is the trade or host the reply refers to.
 */
public abstract class PayBaseHandler<T> {
	public abstract void onSuccess(String tradeNo, String message, T result);
	public abstract void onFailure(String tradeNo, String message, Exception ex);
	public abstract void onFailure(String tradeNo, String message);
}

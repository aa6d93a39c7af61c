/*
 * Enumerates three loading actions; no behavior is attached to them here.
 */
package com.telvebex.fwyzl.enums;

public enum LoadingAction {
    Dismiss,
    DismissDelay,
    UpdateMsg
}

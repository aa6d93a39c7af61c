package com.telvebex.core.domain.waiter;

/**
 * A self-service desk order waiting for the waiter's confirmation; only counted so far.
 */
public class WaitingConfirmDesk {
}

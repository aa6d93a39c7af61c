/*
 * Pairs a payment flow with a boolean Expanded flag.
 */
package com.telvebex.fwyzl.model;

public class OrderPayFlowWrapper {

    public OrderPayFlow PayFlow;

    public boolean Expanded;

    public OrderPayFlowWrapper(OrderPayFlow payFlow){
        PayFlow = payFlow;
    }
}

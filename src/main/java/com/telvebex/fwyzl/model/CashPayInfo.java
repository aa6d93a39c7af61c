/*
 * Public-field record of a cash payment, with every value held as a string.
 */
package com.telvebex.fwyzl.model;

public class CashPayInfo {
    public String PayAmt;
    public String PayNo;//外部编号
    public String OutFlowNo;//返回的流水号
}

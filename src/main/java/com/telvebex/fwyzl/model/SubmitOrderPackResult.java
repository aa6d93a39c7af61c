/*
 * Public-field result of submitting an order pack: a score increment, its error text and a new
 * flow number.
 */
package com.telvebex.fwyzl.model;

public class SubmitOrderPackResult {
    public int AddScore;
    public String AddScoreErr;
    public String NewFlowNo;
}

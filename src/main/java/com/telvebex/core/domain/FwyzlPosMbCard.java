/*
 * Member and card fields, with amounts and scores held as doubles.
 */
package com.telvebex.core.domain;

public class FwyzlPosMbCard {
	public String MbNo;
	public String MbName;
	public String MbMobile;
	public String CardID;
	public double CardCurrAmt;
	public double CardCurrScore;
	public double CardCostAmt;
	public double AddScore2;
}

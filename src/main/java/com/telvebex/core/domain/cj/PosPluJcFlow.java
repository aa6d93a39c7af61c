/*
 * One flow line holding the product, unit, prices, quantities and costs as doubles, plus a flag,
 * mark, member and operator. It has the same JcFlowNo field as PosPluJcMaster.
 */
package com.telvebex.core.domain.cj;

import java.util.Date;

public class PosPluJcFlow {
	public String JcFlowNo;
	public int Seq;
	public String PluNo;
	public String PluName;
	public String UnitName;
	public double SalePrice;
	public double SaleAmt;
	public double JcQty;
	public double JcTkQty;
	public double JcCost;
	public double JcCostReal;
	public double JcValidDay;
	/** -1 not taken out yet */
	public int JcFlag;
	public String JcMark;
	public String MbNo;
	public String MbName;
	public String OperId;
	public Date OperDate;
}

/*
 * Header data for a JcFlowNo: state, location, customer details, member, operator, date and
 * remark.
 */
package com.telvebex.core.domain.cj;

import java.util.Date;

public class PosPluJcMaster {
	public String JcFlowNo;
	public int JcState;
	public String JcLocNo;
	public String JcLocName;
	public String CustName;
	public String CustTel;
	public String CustManId;
	public String CustAddr;
	public String MbNo;
	public String OperId;
	public Date OperDate;
	public String Remark;
}

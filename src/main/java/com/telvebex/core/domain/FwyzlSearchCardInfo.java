/*
 * Holds a card lookup's member and card fields as public data.
 */
package com.telvebex.core.domain;

public class FwyzlSearchCardInfo {
	public String MbNo;
	public String MbName;
	public String CardID;
	public String CardType;
	public String Mobile;
	public String SellWay;
}

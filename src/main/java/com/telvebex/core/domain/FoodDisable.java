/*
 * A food number paired with a LeftQty held as a double.
 */
package com.telvebex.core.domain;

public class FoodDisable {
	public String FoodNo;
	public double LeftQty;
}

/*
 * Category number, name and ClientIndex, held as public fields.
 */
package com.telvebex.core.domain;

public class FoodCatInfo {
	public String CatNo;
	public String CatName;
	public int ClientIndex;
}

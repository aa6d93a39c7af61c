/*
 * Number and name of a ware, held as public fields.
 */
package com.telvebex.core.domain.cj;

public class CjWareInfo {
	public String No;
	public String Name;
}

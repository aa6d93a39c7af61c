/*
 * A name with a boolean value, both set by the constructor and left public.
 */
package com.telvebex.core.domain;

public class NameBoolValuePair {

	public String Name;

	public boolean Val;

	public NameBoolValuePair(String name, boolean val) {
		this.Name = name;
		this.Val = val;
	}
}

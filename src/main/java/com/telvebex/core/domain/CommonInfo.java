/*
 * Holds a number and a name; the number can be set but not read here.
 */
package com.telvebex.core.domain;

public class CommonInfo {
	private String no;
	private String name;

	public void setNo(String no) {
		this.no = no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

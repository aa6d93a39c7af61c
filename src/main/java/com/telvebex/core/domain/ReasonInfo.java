/*
 * Reason number and name; setNo and setName write ReasonNo and ReasonName.
 */
package com.telvebex.core.domain;

public class ReasonInfo {
	public String ReasonNo;
	public String ReasonName;

	public void setNo(String no) {
		ReasonNo = no;
	}

	public void setName(String name) {
		ReasonName = name;
	}
}

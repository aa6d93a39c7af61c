/*
 * A food category with a number, a name and a big-category flag.
 */
package com.telvebex.core.domain;

/**
 * A food category; categories with the same No are equal.
 */
public class FoodCate {
	public String No;
	public String Name;
	public boolean isBigCate;

	public String getNo() {
		return No;
	}

	public void setNo(String no) {
		No = no;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setIsBigCate(boolean isBigCate) {
		this.isBigCate = isBigCate;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof lets a subclass such as CateWithFood equal a plain FoodCate with the same No;
		// Name and isBigCate are ignored.
		if (!(o instanceof FoodCate)) {
			return false;
		}
		// Two null Nos count as equal.
		return No == null ? ((FoodCate) o).No == null : No.equals(((FoodCate) o).No);
	}

	@Override
	public int hashCode() {
		// Agrees with equals: a null No hashes to 0.
		return No == null ? 0 : No.hashCode();
	}
}

/*
 * Holds one value set at construction; subclasses in this package implement check().
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public abstract class ValueChecker {
	final Object value;

	ValueChecker(Object value) {
		this.value = value;
	}

	public abstract boolean check();
}

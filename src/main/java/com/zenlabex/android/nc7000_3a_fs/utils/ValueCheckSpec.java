/*
 * Pairs a ValueChecker with an error code and a message; all three are fixed at construction.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

public class ValueCheckSpec {
	public final ValueChecker checker;
	public final int errorCode;
	public final String errorMsg;

	public ValueCheckSpec(ValueChecker checker, int errorCode, String errorMsg) {
		this.checker = checker;
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
}

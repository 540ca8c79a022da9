/*
 * Two-step contract that FSConfig implements and ConfigLoader calls in order: normalize, then
 * validate, which may throw FSException.
 */
package com.zenlabex.android.nc7000_3a_fs.config;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

interface ConfigValidator
{
	public void normalize(Context context);

	public void validate(Context context) throws FSException;
}

///////////////////////////////////////////////////////////////////////////////
// EOF.

/*
 * Holds the product and custom version numbers as packed hexadecimal long constants.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

public class VersionInfo {

	public static final long FS_PRODUCT_VERSION			= 0x01020000;
	public static final long FS_CUSTOM_VERSION			= (long)0x00000000;

}

package com.zenlabex.android.nc7000_3a_fs.asm;

/**
 * Receives the result of an ASM operation.
 */
public abstract class ASMCallBack {

	/**
	 * @param response
	 * @param errorCode
	 * @param errorMessage
	 */
    public abstract void onCompletion(String response, int errorCode, String errorMessage);

}

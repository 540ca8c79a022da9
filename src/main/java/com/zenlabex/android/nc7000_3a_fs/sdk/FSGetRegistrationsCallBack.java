/*
 * Receives a map of string keys to string lists, with an error code and message.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

import java.util.List;
import java.util.Map;

public abstract class FSGetRegistrationsCallBack {
    public abstract void onCompletion(Map<String,List<String>> response, int errorCode, String errorMessage);
}

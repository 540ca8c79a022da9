/*
 * Receives discovered authenticator details as maps, or null on error.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

import java.util.List;
import java.util.Map;

public abstract class FSGetInfoCompletion {
    public abstract void onCompletion(List<Map<String, Object>> authenticatorDetails, int error, String message);
}

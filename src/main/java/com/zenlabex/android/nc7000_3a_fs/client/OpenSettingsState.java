/*
 * Carries one openSettings call's data between its asynchronous steps. info is filled in only
 * after GetInfo returns a non-empty authenticator list.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.GetInfoOut;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSClientImpl;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSOpenSettingsCompletion;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;

public final class OpenSettingsState {
    public FSClientImpl impl;
    public String aaid;
    public FSParameter parameter;
    public FSOpenSettingsCompletion completion;
    public GetInfoOut info;
}

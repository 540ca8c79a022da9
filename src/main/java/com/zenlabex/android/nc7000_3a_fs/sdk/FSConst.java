/*
 * Default values that FSParameter copies in its field initialisers, together with the
 * FS_EXTRA_ERRORCODE and FS_EXTRA_ERRORMESSAGE key strings.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

import java.util.HashMap;
import java.util.Map;

public class FSConst {
    // Initial parameter Summary:

    // Activity class name passed on to the authenticator (null by default)
    public static final String FS_ACTIVITYCLASS_NAME = null;

    // SDK PARAMETER DEFAULT
    static final boolean DFT_CONFIG_PRIVATEASMONLY = false;
    static final boolean DFT_CONFIG_ALLASM = true;

    // HTTP settings
    static final int DFT_CONFIG_HTTPTIMEOUT = 20;
    static final int DFT_CONFIG_HTTPRETRY = 0;
    static final int DFT_CONFIG_HTTPRETRYINTERVAL = 2;
    static final String DFT_CONFIG_HTTPUSERAGENT = null;

    // fo TLS channel binding.
    static final String DFT_CONFIG_ORIGIN = null;
    /**
     * All channel-binding defaults are null, so each FSParameter binding field starts unset unless
     * the caller fills it.
     */
    static final String DFT_CONFIG_CHANNELBINDING_SERVERENDPOINT = null;
    static final String DFT_CONFIG_CHANNELBINDING_TLSSERVERCERTIFICATE = null;
    static final String DFT_CONFIG_CHANNELBINDING_TLSUNIQUE = null;
    static final String DFT_CONFIG_CHANNELBINDING_CID_PUBKEY = null;

    static final String DFT_CONFIG_PREFERRED_AAID = null;
    static final long DFT_CONFIG_PREFERRED_USERVERIFICATION = 0;

    static final boolean DFT_AUTO_AUTHNTR_FILTER = true;

    /**
     * One mutable HashMap created once. FSParameter stores this same reference as its default, so
     * it is shared by all instances and every thread using them, and it is not synchronized.
     */
    public static final Map<String, String> FS_EXTRA_PARAM_KEY_VALUE_STORE = new HashMap<String,String>();

    public static final String FS_EXTRA_ERRORCODE = "FSErrorCode";
    public static final String FS_EXTRA_ERRORMESSAGE = "FSErrorMessage";
}

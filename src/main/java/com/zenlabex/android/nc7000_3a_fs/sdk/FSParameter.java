/*
 * Per-call options handed to each FSClient operation. FSClientImpl builds one with every FSConst
 * default when the caller passes null.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

import android.content.ComponentName;

import java.util.Map;

public class FSParameter {
    public boolean privateASMonly = FSConst.DFT_CONFIG_PRIVATEASMONLY;
    public boolean allASM = FSConst.DFT_CONFIG_ALLASM;
    public int httpTimeout = FSConst.DFT_CONFIG_HTTPTIMEOUT;
    public int httpRetry = FSConst.DFT_CONFIG_HTTPRETRY;
    public int httpRetryInterval = FSConst.DFT_CONFIG_HTTPRETRYINTERVAL;
    public String httpUserAgent = FSConst.DFT_CONFIG_HTTPUSERAGENT;

    // Fields for TLS channel binding.
    public String origin = FSConst.DFT_CONFIG_ORIGIN;
    public String ChannelBinding_serverEndPoint = FSConst.DFT_CONFIG_CHANNELBINDING_SERVERENDPOINT;
    public String ChannelBinding_tlsServerCertificate = FSConst.DFT_CONFIG_CHANNELBINDING_TLSSERVERCERTIFICATE;
    public String ChannelBinding_tlsUnique = FSConst.DFT_CONFIG_CHANNELBINDING_TLSUNIQUE;
    public String ChannelBinding_cid_pubkey = FSConst.DFT_CONFIG_CHANNELBINDING_CID_PUBKEY;

    public String preferredAAID = FSConst.DFT_CONFIG_PREFERRED_AAID;

    public long preferredUserVerification = FSConst.DFT_CONFIG_PREFERRED_USERVERIFICATION;

    /**
     * A boxed Boolean, so unlike the other flags it can be set to null; it starts as true.
     */
    public Boolean autoAuthntrFilter = FSConst.DFT_AUTO_AUTHNTR_FILTER;

    /**
     * Defaults to the single static map in FSConst, so an entry put through one instance's default
     * map is seen by every other instance still using it.
     */
    public Map extraParamKeyValueStore = FSConst.FS_EXTRA_PARAM_KEY_VALUE_STORE;

    /**
     * Not taken from FSConst, so it stays null until the caller assigns it.
     */
    public ComponentName callingActivity; // Activity that is calling the FS

    public String activityClass = FSConst.FS_ACTIVITYCLASS_NAME;
}

package com.zenlabex.android.nc7000_3a_fs.asm.obj;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.TcDisplayPngCharacteristics;

import java.util.List;

/**
 * UAF client API Authenticator dictionary: what discover reports of each authenticator. Field names
 * are those of AuthenticatorInfo, so it is filled from that class's JSON.
 */
public class Authenticator {
    public String title;
    public String aaid;
    public String description;
    public String assertionScheme;
    public int authenticationAlgorithm;
    public List<Integer> attestationTypes;
    /**
     * userVerification and attachmentHint are long so that 32-bit unsigned flag sets fit without
     * turning negative.
     */
    public long userVerification;
    public int keyProtection;
    public int matcherProtection;
    public long attachmentHint;
    public boolean isSecondFactorOnly;
    public int tcDisplay;
    public String tcDisplayContentType;
    public List<TcDisplayPngCharacteristics> tcDisplayPNGCharacteristics;
    public String icon;
    public List<String> supportedExtensionIDs;
}

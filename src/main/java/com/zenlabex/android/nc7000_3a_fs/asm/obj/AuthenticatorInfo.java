/*
 * Plain record for one authenticator as listed in a getInfo reply: identity, index, capability
 * flags, supported versions and extensions, and transaction-display details. clone() gives a copy
 * for callers that change fields without touching the listed object.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.obj;


import com.zenlabex.android.nc7000_3a_fs.uaf.msg.TcDisplayPngCharacteristics;
import com.zenlabex.android.nc7000_3a_fs.uaf.msg.Version;
import java.util.List;

public class AuthenticatorInfo implements Cloneable{
	public String aaid;
	public String description;
	public String title;
	public String icon;
	public int authenticatorIndex;
	public boolean hasSettings;
	public List<Version> asmVersions;
	public List<String> supportedExtensionIDs;
	public boolean isSecondFactorOnly;
	public long userVerification;
	public int keyProtection;
	public int matcherProtection;
	public long attachmentHint;
	public boolean isRoamingAuthenticator;
	public String assertionScheme;
	public int authenticationAlgorithm;
	public List<Integer> attestationTypes;
	public int tcDisplay;
	public String tcDisplayContentType;
	public List<TcDisplayPngCharacteristics> tcDisplayPNGCharacteristics;
	public boolean isUserEnrolled;
	public int reserved1;
	public String reserved2;
	public String _packageName;

	@Override
	public Object clone() {
		Object ret = null;
		try {
			ret = super.clone();
        } catch(CloneNotSupportedException e) {
        	// returns null
        }
		return ret;
	}

}

/*
 * Gson-mapped authenticator state: a version, a registration counter, key infos, two private-key
 * maps keyed by key ID, and a feature key pair. The no-argument constructor leaves the version at
 * 0, which AuthntrStorage replaces on load. The Context constructor marks fresh contents as
 * version 3. Every lookup and removal helper treats a null kid as no match.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.storage;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AuthntrStorageContents {

	@SerializedName("version")
	public long contentVersion = 0; 
	@SerializedName("regCounter")
	public int regCounter = 0;
	@SerializedName("authKeyInfos")
	public Map<String, UAuthKeyInfo> authKeyInfos = new HashMap<String, UAuthKeyInfo>();
	@SerializedName("privateKeys")
	public Map<String, String> privateKeys = new HashMap<String, String>();
	@SerializedName("privateKeysWB")
	public Map<String, String> privateKeysWB = new HashMap<String, String>();

	@SerializedName("featurePrivateKey")
	public String featurePrivateKey = null;
	@SerializedName("featurePublicKey")
	public String featurePublicKey = null;


	public AuthntrStorageContents() {
	}

	/**
	 * Sets only the version, so new contents start with empty maps and null feature keys.
	 */
	public AuthntrStorageContents(Context context) {
		contentVersion = 3;
	}


	/**
	 * Returns the value stored under kid, or null when it is absent. The key-by-key equals scan
	 * gives the same result as a direct lookup.
	 */
	public String findPrivateKey(String kid) {
		String private_key = null;
		if (kid == null) {
			return null;

		}

		Set<String> keys = privateKeys.keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
	    	String key = i.next();
	    	if ( kid.equals(key)) {
	    		private_key = privateKeys.get(key);
				break;
			}
		}
		return private_key;
	}

	public String findPrivateKeyWB(String kid) {
		String private_key = null;
		if (kid == null) {
			return null;

		}

		Set<String> keys = privateKeysWB.keySet();
		Iterator<String> i = keys.iterator();
		while (i.hasNext()) {
	    	String key = i.next();
	    	if ( kid.equals(key)) {
	    		private_key = privateKeysWB.get(key);
				break;
			}
		}
		return private_key;
	}

	/**
	 * Matches on each value's keyID field, not on the map key, and returns the first entry found.
	 */
	public UAuthKeyInfo findUAuthKeyInfo(String kid) {
		UAuthKeyInfo uAuthKey = null;
		if (kid == null) {
			return null;
		}

		for (Map.Entry<String, UAuthKeyInfo> entries : authKeyInfos.entrySet()) {
			String current_key = entries.getValue().keyID;
			if (current_key.equals(kid)){
				uAuthKey = entries.getValue();
				break;
			}
		}

		return uAuthKey;
	}

	public void removePrivateKey(String kid)
	{
		if (kid == null) {
			return;
		}
		privateKeys.remove(kid);
	}

	public void removePrivateKeyWB(String kid)
	{
		if (kid == null) {
			return;
		}
		privateKeysWB.remove(kid);
	}

	/**
	 * Removes by map key, so the entry is found only when it is stored under its keyID, as
	 * replaceUAuthKeyInfo's put does.
	 */
	public void removeUAuthKeyInfo(String kid)
	{
		if (kid == null) {
			return;
		}
		authKeyInfos.remove(kid);
	}

	/**
	 * If a value with keyID "k1" exists, it is swapped in place under its existing map key and
	 * true is returned. Otherwise the info is put under "k1" and false is returned. Null input
	 * returns false and changes nothing.
	 */
	public boolean replaceUAuthKeyInfo(UAuthKeyInfo uAuthKeyInfo) {
		boolean exist = false;
		
		if (uAuthKeyInfo == null) {
			return false;
		}

		String kid = uAuthKeyInfo.keyID;
		
		for (Map.Entry<String, UAuthKeyInfo> entries : authKeyInfos.entrySet()) {
			String current_key = entries.getValue().keyID;
			if (current_key.equals(kid)){
				entries.setValue(uAuthKeyInfo);
				exist = true;
				break;
			}
		}
		
		if (exist == false) {
			authKeyInfos.put(kid, uAuthKeyInfo);
		}
		
		return exist;
	}
	
	
}

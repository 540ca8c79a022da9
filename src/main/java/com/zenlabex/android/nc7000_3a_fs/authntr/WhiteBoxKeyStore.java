/*
 * Keeps authenticator keys whose generation and signing are delegated to native ECUtils routines
 * from the fsasm_jni library, which is loaded once when the class is first initialised. The
 * private key bytes produced by the native call are stored, Base64url-encoded, in the
 * privateKeysWB map of the AuthntrStorage named by storageName. sign passes those bytes back to
 * native code together with the data. Each method loads, edits and saves the storage itself, and a
 * nonzero native result or a storage error becomes a false return.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
import com.zenlabex.android.nc7000_3a_fs.jni.ECUtils;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;

class WhiteBoxKeyStore extends AuthKeyStore {
	static { System.loadLibrary("fsasm_jni"); }

	private final String storageName;

	WhiteBoxKeyStore(String storageName) {
		this.storageName = storageName;
	}

	@Override
	public boolean deleteAll(Context context) {
		AuthntrStorage storage;
		try {
			storage = new AuthntrStorage();
			storage.load(context, storageName);
			storage.contents.privateKeysWB = new HashMap<>();
			storage.save(context, storageName);
			return true;
		}
		catch (FSException e) {
			return false;
		}
	}

	@Override
	public boolean delete(Context context, String keyId) {
		if (keyId == null)
			return false;
		AuthntrStorage storage;
		try  {
			storage = new AuthntrStorage();
			storage.load(context, storageName);
			storage.contents.privateKeysWB.remove(keyId);
			storage.save(context, storageName);
			return true;
		}
		catch (FSException e) {
			return false;
		}
	}

	@Override
	public boolean generateKey(Context context, String keyId, ByteArrayOutputStream output) {
		if (keyId == null || output == null)
			return false;
		try {
			ByteBuffer[] buffs = new ByteBuffer[2];
			if (ECUtils.generateECKeyPair(buffs) != 0)
				return false;
			output.write(0x04); // SEC1 header
			// Only the second buffer is written, after the prefix, and only the bytes from its
			// array offset up to its limit count.
			output.write(buffs[1].array(), buffs[1].arrayOffset(), buffs[1].limit());

			AuthntrStorage storage = new AuthntrStorage();
			storage.load(context, storageName);
			// copyOfRange trims the first buffer's backing array to the range starting at its
			// offset, so unused array bytes are not stored.
			storage.contents.privateKeysWB.put(keyId, Base64.encodeBase64URLSafeNoPaddingString(Arrays.copyOfRange(buffs[0].array(), buffs[0].arrayOffset(), buffs[0].arrayOffset() + buffs[0].limit())));
			storage.save(context, storageName);
			return true;
		}
		catch (FSException e) {
			return false;
		}
	}

	@Override
	public boolean sign(Context context, String keyId, byte[] data, ByteArrayOutputStream output) {
		if (keyId == null)
			return false;
		AuthntrStorage storage = new AuthntrStorage();
		storage.load(context, storageName);
		String privKeyStr = storage.contents.privateKeysWB.get(keyId);
		if (privKeyStr == null)
			return false;

		try {
			byte[] privKeyEncoded = Base64.decodeBase64URLSafeNoPaddingString(privKeyStr);
			// A fixed 64-byte buffer receives the signature and is written out whole.
			byte[] sig = new byte[2 * 32];
			if (ECUtils.signECKey(privKeyEncoded, data, sig) != 0)
				return false;
			output.write(sig);
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}
}

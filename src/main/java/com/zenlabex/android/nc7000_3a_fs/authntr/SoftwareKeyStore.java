/*
 * Keeps authenticator EC private keys in application storage. Each key is a P-256 pair whose
 * PKCS#8-encoded private key is stored, Base64url-encoded without padding, in the privateKeys map
 * of the AuthntrStorage named by storageName, keyed by key id. Every method loads the storage
 * afresh, changes the map and saves it back, so a change made through one instance is seen by
 * later calls on any instance using the same name. sign decodes the stored string back into a
 * PrivateKey and signs with SHA-256 ECDSA. The privateKeysWB map is never touched here.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr;

import com.zenlabex.android.nc7000_3a_fs.utils.Asn1SignatureUtil;
import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;

class SoftwareKeyStore extends AuthKeyStore {
	private final String storageName;

	SoftwareKeyStore(String storageName) {
		this.storageName = storageName;
	}

	@Override
	public boolean deleteAll(Context context) {
		AuthntrStorage storage;
		try {
			storage = new AuthntrStorage();
			storage.load(context, storageName);
			// Replacing the map with an empty one drops every software key in one save while
			// leaving the rest of the loaded storage contents as they were.
			storage.contents.privateKeys = new HashMap<>();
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
			// Removing an absent id is not an error, so deleting an unknown key still saves and
			// returns true.
			storage.contents.privateKeys.remove(keyId);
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
			ByteArrayOutputStream priv = new ByteArrayOutputStream();
			KeyPairGenerator kpgen = KeyPairGenerator.getInstance("EC");
			kpgen.initialize(new ECGenParameterSpec("prime256v1"));
			KeyPair kp = kpgen.generateKeyPair();

			byte[] pubEncoded = encodePublicKey((ECPublicKey)kp.getPublic());
			// The public key reaches output before the private key is saved, so if saving fails,
			// output already holds the key while false is returned.
			output.write(pubEncoded);


			ECPrivateKey ecPrivateKey = (ECPrivateKey) kp.getPrivate();
			priv.write(ecPrivateKey.getEncoded());
			if (priv.size() == 0)
				return false;

			AuthntrStorage storage = new AuthntrStorage();
			storage.load(context, storageName);
			// A key id already present is overwritten, discarding the earlier private key.
			storage.contents.privateKeys.put(keyId, Base64.encodeBase64URLSafeNoPaddingString(priv.toByteArray()));
			storage.save(context, storageName);
			return true;
		}
		catch (IOException |
					   NoSuchAlgorithmException |
					   InvalidAlgorithmParameterException |
					   FSException e) {
			return false;
		}
	}

	@Override
	public boolean sign(Context context, String keyId, byte[] data, ByteArrayOutputStream output) {
		if (keyId == null)
			return false;
		AuthntrStorage storage = new AuthntrStorage();
		storage.load(context, storageName);
		String privKeyStr = storage.contents.privateKeys.get(keyId);
		// An id with no stored key fails here, before any crypto provider is used.
		if (privKeyStr == null)
			return false;

		try {
			byte[] privKeyEncoded = Base64.decodeBase64URLSafeNoPaddingString(privKeyStr);
			KeyFactory kf = KeyFactory.getInstance("EC");
			PrivateKey pk = kf.generatePrivate(new PKCS8EncodedKeySpec(privKeyEncoded));

			if (pk == null)
				return false;

			Signature s = Signature.getInstance("SHA256withECDSA");
			s.initSign(pk);
			s.update(data);
			output.write(Asn1SignatureUtil.toRaw(Asn1SignatureUtil.decodeDer(s.sign())));
			return true;
		}
		catch (IOException |
					   NoSuchAlgorithmException |
					   InvalidKeyException |
					   SignatureException |
					   InvalidKeySpecException e) {
			return false;
		}
	}
}

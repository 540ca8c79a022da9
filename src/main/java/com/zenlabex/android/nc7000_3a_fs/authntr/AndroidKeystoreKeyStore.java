/*
 * Keeps authenticator EC key pairs inside the Android KeyStore. Each key is stored under the alias
 * "FSUAK" plus the caller's key id. Every method opens the "AndroidKeyStore" instance and loads it
 * with a null parameter before use. Every checked failure becomes a false return instead of an
 * exception. generateKey hands back the public key as an uncompressed point through the shared
 * encodePublicKey. sign signs with SHA-256 ECDSA under the same alias, so both calls must be given
 * the same key id.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr;

import com.zenlabex.android.nc7000_3a_fs.utils.Asn1SignatureUtil;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.interfaces.ECPublicKey;
import java.util.Enumeration;

/**
 * Holds no state of its own; all key material lives in the platform store, so separate instances
 * see the same keys.
 */
class AndroidKeystoreKeyStore extends AuthKeyStore {
	AndroidKeystoreKeyStore() {}

	/**
	 * Prefixes the id so this class's entries can be told apart from other aliases; key id "42"
	 * maps to "FSUAK42".
	 */
	String keyAlias(String ident) { return "FSUAK" + ident; }

	@Override
	public boolean deleteAll(Context context) {
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                // Only aliases carrying the prefix are deleted, so entries that other code placed
                // in the same store are left alone.
                if (alias.startsWith("FSUAK"))
					keyStore.deleteEntry(alias);
			}
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {
			return false;
		}
		return true;
	}

	@Override
	public boolean delete(Context context, String keyId) {
		if (keyId == null)
			return false;
		boolean success = false;
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			keyStore.deleteEntry(keyAlias(keyId));
			success = true;
		} catch (CertificateException | NoSuchAlgorithmException | KeyStoreException | IOException e) {}
		return success;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	public boolean generateKey(Context context, String keyId, ByteArrayOutputStream pubBytes) {
		if (keyId == null || pubBytes == null)
			return false;
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			// Create new key pair entry in the key store.
			KeyPairGenerator kpg = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
			java.util.Calendar start = java.util.Calendar.getInstance();
			java.util.Calendar end   = java.util.Calendar.getInstance();
			// The alias permits signing and verification with SHA-256 or SHA-512 digests; sign
			// relies on SHA-256 being in this list, since the Android KeyStore only lets a key be
			// used with digests it was created for.
			kpg.initialize(new KeyGenParameterSpec.Builder(keyAlias(keyId), KeyProperties.PURPOSE_SIGN | KeyProperties.PURPOSE_VERIFY)
								   .setCertificateNotBefore(start.getTime())
								   .setCertificateNotAfter(end.getTime())
								   .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
								   .build());
			KeyPair kp = kpg.generateKeyPair();
			// The cast holds because the generator was requested for the EC algorithm; for a
			// 256-bit curve the encoding is 1 + 32 + 32 = 65 bytes.
			byte[] encodedPublicKey = encodePublicKey((ECPublicKey)kp.getPublic());
			pubBytes.write(encodedPublicKey);
		} catch (IOException | CertificateException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | NoSuchProviderException | KeyStoreException e) {
			return false;
		}
		return true;
	}

	@Override
    public boolean sign(Context context, String keyId, byte[] data, ByteArrayOutputStream sigBytes) {
		if (keyId == null)
			return false;
		boolean success = false;
		try {
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);

			// The entry is looked up by the same prefixed alias that generateKey created, with no
			// password.
			PrivateKey privateKey = (PrivateKey)keyStore.getKey(keyAlias(keyId), null);
			Signature s = Signature.getInstance("SHA256withECDSA");
			s.initSign(privateKey);
			s.update(data);
			// The platform returns the signature DER-encoded; it is parsed with decodeDer and
			// reformatted by toRaw before being appended to sigBytes, the same conversion
			// SoftwareKeyStore applies.
			sigBytes.write(Asn1SignatureUtil.toRaw(Asn1SignatureUtil.decodeDer(s.sign())));
			success = true;
		} catch (IOException | CertificateException | NoSuchAlgorithmException
				| UnrecoverableKeyException | InvalidKeyException | SignatureException
				| KeyStoreException e) {}
		return success;
    }
}

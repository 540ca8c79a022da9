package com.zenlabex.android.nc7000_3a_fs.authntr;

import android.content.Context;
import android.os.Build;

import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;

import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

/**
 * Factory that creates different AuthKeyStore instances depending on where the keys are being stored.
 */
public class AuthKeyStoreFactory {
	static {
		// The provider is registered once, when this class is first used, before any key store is
		// created.
		Security.addProvider(new BouncyCastleProvider());
	}

	/**
	 * Create keypair storage instance based on the storage type.
	 * Software methods require that the storage was already created in the past.
	 * @param context Application context.
	 * @param storageIdent Storage identifier.
	 * @return AuthKeyStore instance that can be used to access the keypair.
	 */
	public static AuthKeyStore create(Context context, String storageIdent) {
		// The order decides which store is used. Stored software keys always win. On API 23 and
		// later the Android keystore is used only if no white-box keys exist, so existing
		// white-box keys keep their store after an upgrade.
		String id = storageIdent;
		AuthntrStorage storage = new AuthntrStorage();
		storage.load(context, id);

		if (storage.contents.privateKeys.size() != 0) {
			// Software storage.
			return new SoftwareKeyStore(id);
		}
		else if (Build.VERSION.SDK_INT >= 23 && storage.contents.privateKeysWB.size() == 0) {
			// If SDK api version >= 23 then we try to use Android KeyStore features (unless
			// we already use something else).
			return new AndroidKeystoreKeyStore();
		}
		else {
			// Whitebox storage.
			return new WhiteBoxKeyStore(id);
		}
	}
}

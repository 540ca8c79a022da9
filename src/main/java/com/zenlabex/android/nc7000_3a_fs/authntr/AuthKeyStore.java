package com.zenlabex.android.nc7000_3a_fs.authntr;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.interfaces.ECPublicKey;

import org.spongycastle.util.BigIntegers;

/**
 * Represents User Authenticator's keypair storage. Defines common interface for the methods that are
 * used to access the keys and its specific versions that are use specific underlying storage mechanism.
 */
public abstract class AuthKeyStore {
	/**
	 * Generate and store a new key pair.
	 *
	 * @param context Application context.
	 * @param keyId   Key pair identifier.
	 * @param output  Generated public key will be stored here.
	 * @return TRUE on success, FALSE otherwise.
	 */
	public abstract boolean generateKey(Context context, String keyId, ByteArrayOutputStream output);

	/**
	 * Sign arbitrary data.
	 *
	 * @param context  Application context.
	 * @param keyId    Key pair identifier.
	 * @param data     Data that will be signed.
	 * @param sigBytes Signature will be stored here.
	 * @return TRUE on success, FALSE otherwise.
	 */
	public abstract boolean sign(Context context, String keyId, byte[] data, ByteArrayOutputStream sigBytes);

	/**
	 * Delete the key pair.
	 * @param context Application context.
	 * @param keyId   Key pair identifier.
	 * @return TRUE on success, FALSE otherwise.
	 */
	public abstract boolean delete(Context context, String keyId);

	/**
	 * Delete all keys.
	 * @param context Application context.
	 * @return TRUE on success, FALSE otherwise.
	 */
	public abstract boolean deleteAll(Context context);

	/**
	 * Encodes the public key as an uncompressed SEC1 point.
	 */
	byte[] encodePublicKey(ECPublicKey publicKey) {
		// The output is 0x04 followed by the X and Y coordinates. For a P-256 key with 32-byte
		// coordinates this is 1 + 32 + 32 = 65 bytes, which matches the initial capacity.
		try {
			ByteArrayOutputStream pubBytes = new ByteArrayOutputStream(65);
			pubBytes.write(0x04); // SEC1 header
			int coordLen = (publicKey.getParams().getCurve().getField().getFieldSize() + 7) / 8;
			pubBytes.write(BigIntegers.asUnsignedByteArray(coordLen, publicKey.getW().getAffineX()));
			pubBytes.write(BigIntegers.asUnsignedByteArray(coordLen, publicKey.getW().getAffineY()));
			return pubBytes.toByteArray();
		} catch (IOException e) {
			// Writing to a ByteArrayOutputStream only declares IOException. The exception is
			// rethrown unchecked, so callers need no throws clause.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The cast to T is erased at runtime, so the original exception object is thrown as it is.
		throw (T) t;
	}
}

/*
 * Wraps native elliptic-curve routines. Key pair generation and signing pass direct buffers in
 * native byte order to native code and return its integer result code, where 0 means success. The
 * two attestation signers use plain arrays and return the signature, or null.
 */
package com.zenlabex.android.nc7000_3a_fs.jni;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ECUtils {
	private static final int EC256_PRIVATE_KEY_LENGTH = 2000;
	private static final int EC256_PUBLIC_KEY_LENGTH = 64;

	/**
	 * The caller must supply an array with at least two slots. They are filled with the private
	 * and public key buffers only when the native call returns 0; otherwise the array is left
	 * untouched and the code is returned.
	 */
	public static int generateECKeyPair(ByteBuffer[] keypair) {
		ByteBuffer privateKey = ByteBuffer.allocateDirect(EC256_PRIVATE_KEY_LENGTH);
		ByteBuffer publicKey = ByteBuffer.allocateDirect(EC256_PUBLIC_KEY_LENGTH);

		privateKey.order(ByteOrder.nativeOrder());
		publicKey.order(ByteOrder.nativeOrder());

		int rc = JNIgenerateECKeyPair(privateKey, publicKey);
		if (rc != 0) {
			return rc;
		}

		keypair[0] = privateKey;
		keypair[1] = publicKey;
		return rc;
	}

	public static int signECKey(byte[] privateKey, byte[] targetData, byte[] signature) {
		// The input arrays are copied into direct buffers. The output buffer takes its size from
		// the caller's signature array, which receives the result on success.
		ByteBuffer PrivateKey = ByteBuffer.allocateDirect(privateKey.length);
		ByteBuffer TargetData = ByteBuffer.allocateDirect(targetData.length);
		ByteBuffer Signature = ByteBuffer.allocateDirect(signature.length);

		PrivateKey.order(ByteOrder.nativeOrder());
		TargetData.order(ByteOrder.nativeOrder());
		Signature.order(ByteOrder.nativeOrder());

		PrivateKey.put(privateKey);
		TargetData.put(targetData);

		int rc = JNIsignECKey(PrivateKey, TargetData, Signature);
		if (rc != 0) {
			return rc;
		}

		System.arraycopy(Signature.array(), Signature.arrayOffset(), signature, 0, Signature.limit());
		return rc;
	}

	public static byte[] signFPAttestation(byte[] msg) {
		// Signatures are fixed at 64 bytes, and any nonzero native result gives null instead.
		byte[] signature = new byte[64];
		int result = JNIsignFPAttestation(msg, signature);
		if (0 != result) {
			return null;
		}

		return signature;
	}

	public static byte[] signFCAttestation(byte[] msg) {
		byte[] signature = new byte[64];
		int result = JNIsignFCAttestation(msg, signature);
		if (0 != result) {
			return null;
		}

		return signature;
	}


	public static native int JNIgenerateECKeyPair(ByteBuffer privateKey, ByteBuffer publicKey);
	public static native int JNIsignECKey(ByteBuffer privateKey, ByteBuffer targetData, ByteBuffer signature);
	public static native int JNIsignFPAttestation(byte[] msg, byte[] sig);
	public static native int JNIsignFCAttestation(byte[] msg, byte[] sig);
}

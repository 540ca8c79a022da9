/*
 * Provides encrypt and decrypt pairs for internal storage, the ASM database, features and score
 * info. Each static wrapper passes the byte array straight to its own native method and returns
 * the native result unchanged.
 */
package com.zenlabex.android.nc7000_3a_fs.jni;

public class CryptUtils  {

	public static byte[] encryptInternalStorage(byte[] input) {
		return JNIInternalStorageEncrypt(input);
	}

	public static byte[] decryptInternalStorage(byte[] input) {
		return JNIInternalStorageDecrypt(input);
	}

	public static byte[] encryptAsmDB(byte[] input) {
		return JNIAsmDBEncrypt(input);
	}

	public static byte[] decryptAsmDB(byte[] input) {
		return JNIAsmDBDecrypt(input);
	}

	public static byte[] encryptFeature(byte[] input) {
		return JNIFeatureStorageEncrypt(input);
	}

	public static byte[] decryptFeature(byte[] input) {
		return JNIFeatureStorageDecrypt(input);
	}

	public static byte[] encryptScoreInfo(byte[] input) {
		return JNIScoreInfoEncrypt(input);
	}

	public static byte[] decryptScoreInfo(byte[] input) {
		return JNIScoreInfoDecrypt(input);
	}

	/**
	 * The output, and any null or error behaviour, come entirely from the native side, because the
	 * Java wrappers add no checks.
	 */
	public static native byte[] JNIInternalStorageEncrypt(byte[] input);
	public static native byte[] JNIInternalStorageDecrypt(byte[] input);
	public static native byte[] JNIAsmDBEncrypt(byte[] input);
	public static native byte[] JNIAsmDBDecrypt(byte[] input);
	public static native byte[] JNIFeatureStorageEncrypt(byte[] input);
	public static native byte[] JNIFeatureStorageDecrypt(byte[] input);
	public static native byte[] JNIScoreInfoEncrypt(byte[] input);
	public static native byte[] JNIScoreInfoDecrypt(byte[] input);
}

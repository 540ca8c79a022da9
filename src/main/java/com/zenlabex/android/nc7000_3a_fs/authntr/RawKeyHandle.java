/*
 * Holds a key handle's fields and turns them into an opaque string: Gson serialises them to JSON,
 * the codec wraps the JSON into bytes, and those bytes become URL-safe Base64 without padding.
 * parseKeyHandle undoes each step in reverse order and returns null instead of throwing when any
 * step fails, including a null codec.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr;

import com.google.gson.annotations.SerializedName;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.IOException;

public class RawKeyHandle {
	@SerializedName("keyID")
	public String keyID;
	@SerializedName("khAccessToken")
	public String khAccessToken;
	@SerializedName("uAuthPriv")
	public String uAuthPriv;
	@SerializedName("userName")
	public String userName;

	public RawKeyHandle() {
	}

	public static RawKeyHandle parseKeyHandle(String keyHandle, StringBytesCodec codec) {
		if (keyHandle == null)
			return null;
		String kh;
		try {
			kh = codec.unwrap(Base64.decodeBase64URLSafeNoPaddingString(keyHandle));
		} catch (Exception e) {
			return null;
		}
		if (kh == null)
			return null;
		try {
			return new Gson().fromJson(kh, RawKeyHandle.class);
		} catch (JsonSyntaxException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Returns null when codec is null or its wrap yields null, so callers must check the result
	 * before using the handle.
	 */
	public String buildKeyHandle(StringBytesCodec codec) {
		Gson mapper = new Gson();
		String json = mapper.toJson(this);
		byte[] buf = codec != null ? codec.wrap(json) : null;
		if (buf == null)
			return null;
		return Base64.encodeBase64URLSafeNoPaddingString(buf);
	}
}

package com.zenlabex.android.nc7000_3a_fs.authntr;

import com.zenlabex.android.nc7000_3a_fs.authntr.command.StringBytesCodec;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.IOException;

public class RawKeyHandle {
	@e.c.c.y.c_2("keyID")
	public String keyID;
	@e.c.c.y.c_2("khAccessToken")
	public String khAccessToken;
	@e.c.c.y.c_2("uAuthPriv")
	public String uAuthPriv;
	@e.c.c.y.c_2("userName")
	public String userName;

	public RawKeyHandle() {
	}

	/**
	 * Returns null rather than throwing when the input is null, is not valid URL-safe Base64,
	 * cannot be unwrapped by the codec, or is not parseable JSON.
	 */
	public static RawKeyHandle parseKeyHandle(String keyHandle, StringBytesCodec codec) {
		if (keyHandle == null)
			return null;
		String kh;
		try {
			kh = codec.unwrap(Base64.decodeBase64URLSafeNoPaddingString(keyHandle));
		} catch (IOException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (kh == null)
			return null;
		try {
			return new e.c.c.f_2().a(kh, RawKeyHandle.class);
		} catch (e.c.c.u | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * Reverse of parseKeyHandle: the fields become JSON, the codec wraps it, and the bytes are
	 * Base64-encoded URL-safe without padding. A null codec, or a wrap that returns null, gives
	 * null.
	 */
	public String buildKeyHandle(StringBytesCodec codec) {
		e.c.c.f_2 mapper = new e.c.c.f_2();
		String json = mapper.a(this);
		byte[] buf = codec != null ? codec.wrap(json) : null;
		if (buf == null)
			return null;
		return Base64.encodeBase64URLSafeNoPaddingString(buf);
	}
}

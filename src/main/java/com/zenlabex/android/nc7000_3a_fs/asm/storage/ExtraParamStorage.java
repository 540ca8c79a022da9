/*
 * Keeps a map of extra parameters and an activity class name as JSON that is encrypted,
 * Base64url-encoded and saved in its own private SharedPreferences file. Saving and loading follow
 * the same steps as the ASM database, with the 7000-series error codes on write failure. Any JSON
 * that parses is installed without field checks.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zenlabex.android.nc7000_3a_fs.common.ContentsConverter;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.Storage;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.jni.CryptUtils;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import lombok.SneakyThrows;

import java.io.IOException;
import java.nio.charset.Charset;

public class ExtraParamStorage extends Storage {
	public final static long  EXTRAPARAM_CONTENT_VERSION = 1;
	public final static String EXTRAPARAM_DB_NAME = "3a_fs_extraParamdb";
	/**
	 * SharedPreferences file used by both readStorage and writeStorage.
	 */
	private final static String EXTRAPARAM_INTERNAL_STORAGE_NAME = "3a_fsepd";
	/**
	 * Java date-pattern syntax, where kk is the 1–24 hour field, so midnight prints as 24.
	 */
	private final static String EXTRAPARAM_DATE_FORMAT = "yyyy/MM/dd kk:mm:ss";
	/**
	 * When set to 1, writeStorage drops the encrypted bytes and takes its encryption-failure path.
	 */
	public static int EXTRAPARAMDB_DEBUG = 0;

	public ExtraParamStorageContents contents = new ExtraParamStorageContents();

	/**
	 * Unparsable or empty input becomes fresh version-0 contents with SUCCESS. Stored version 0 is
	 * swapped for empty version-1 contents and still reports NOT_CONVERTED, as does any nonzero
	 * version, which is kept as parsed.
	 */
	@Override
	protected ContentsConverter.CONVERT_STATUS deserializeContents(Context context, String contents) {
		Gson mapper = new Gson();
		ExtraParamStorageContents deserialized_contents;
		try {
			deserialized_contents = mapper.fromJson(contents, ExtraParamStorageContents.class);
		} catch (Exception e) {
			this.contents = new ExtraParamStorageContents();
			return ContentsConverter.CONVERT_STATUS.SUCCESS;
		}
		if (deserialized_contents == null) {
			this.contents = new ExtraParamStorageContents();
			return ContentsConverter.CONVERT_STATUS.SUCCESS;
		}
		ContentsConverter.CONVERT_STATUS convert_status = ContentsConverter.CONVERT_STATUS.NOT_CONVERTED;
		if (deserialized_contents.contentVersion == 0) {
			deserialized_contents = new ExtraParamStorageContents(null);
		}
		verifyContents(deserialized_contents);
		this.contents = deserialized_contents;
		return convert_status;
	}

	public void verifyContents(ExtraParamStorageContents contents) {
	}

	public void dump() {
		Logger.d("## ExtraParamStorage dump");
	}

	/**
	 * Returns the decrypted UTF-8 text under filename, or "" when the key is missing, decryption
	 * yields null or any step throws.
	 */
	@Override
	protected String readStorage(Context context, String filename) {
		SharedPreferences preferences = context.getSharedPreferences(EXTRAPARAM_INTERNAL_STORAGE_NAME,
    																 Context.MODE_PRIVATE);
		String read_data = preferences.getString(filename, null);
		if (read_data != null) {
			try {
				byte encrypted_content[] = CryptUtils.decryptAsmDB(Base64.decodeBase64URLSafeNoPaddingString(read_data));
				if (encrypted_content == null) {
					return "";
				}
				String content = new String(encrypted_content, Charset.forName("UTF-8"));
				Logger.d("ExtraParamStorage.readStorage name=" + filename + " length=" + content.length());
				return content;
			} catch (Exception ioe) {}
		} else {
			return "";
		}
		return "";
	}

	/**
	 * Encrypts and Base64url-encodes write_data, then commits it under filename; a null encryption
	 * result throws FSException code 7000 and a failed commit code 7001.
	 */
	@Override
	@SneakyThrows
	protected void writeStorage(Context context, String write_data, String filename) {
		byte encrypted_content[] = CryptUtils.encryptAsmDB(write_data.getBytes(Charset
																			   .forName("UTF-8")));

		//--- for DEBUG ---//
		if (EXTRAPARAMDB_DEBUG == 1) {
			encrypted_content = null;
		}

		if (encrypted_content == null) {
			// throw exception
			String exception_name = "GeneralSecurityException";
			throw new FSException(exception_name, context
	        		.getString(R.string.FS_EMSG_07002), 7000);
		}
		String write_crypted_data = Base64.encodeBase64URLSafeNoPaddingString(encrypted_content);
		Logger.d("ExtraParamStorage.writeStorage name=" + filename + " write_data=" + write_crypted_data);
		SharedPreferences preferences = context.getSharedPreferences(EXTRAPARAM_INTERNAL_STORAGE_NAME,
				 													 Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(filename, write_crypted_data);

		if (!editor.commit()) {
			String exception_name = "GeneralSecurityException";
			throw new FSException(exception_name, context.getResources().getString(
					R.string.FS_EMSG_07030), 7001);
		}
	}

	@Override
	protected String serializeContents() {
		return new Gson().toJson(contents, ExtraParamStorageContents.class);
	}
}

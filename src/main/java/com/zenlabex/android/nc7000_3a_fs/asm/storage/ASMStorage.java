/*
 * Keeps the ASM registration database as JSON that is encrypted, Base64url-encoded and stored as
 * one string in a private SharedPreferences file. serializeContents and writeStorage handle
 * saving, readStorage and deserializeContents handle loading, and the loaded result replaces
 * contents. Read-side failures end in empty or fresh contents, while write failures raise
 * FSException.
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

public class ASMStorage extends Storage {

    /**
     * When set to 1, writeStorage drops the encrypted bytes and takes its encryption-failure path.
     */
    public static int DEBUG = 0;

    public ASMStorageContents contents = new ASMStorageContents();

    /**
     * Throws if any registration lacks keyID, keyHandle, appID, callerID or AAID; other fields may
     * be absent.
     */
    public void validateContents(ASMStorageContents contents) throws Exception {
        for (String key : contents.regInfos.keySet()) {
            RegistrationInfo info = contents.regInfos.get(key);
            if (info.keyID == null || info.keyHandle == null || info.appID == null ||
                    info.callerID == null || info.AAID == null) {
                throw new Exception("invalid storage contents");
            }
        }
    }

    /**
     * Unparsable input, empty input (Gson returns null for an empty string) and contents failing
     * validation become fresh version-0 contents with SUCCESS. Version 0 becomes empty version-1
     * contents with SUCCESS; valid nonzero versions are kept with NOT_CONVERTED.
     */
    @Override
    protected ContentsConverter.CONVERT_STATUS deserializeContents(Context context, String contents) {
        Gson mapper = new Gson();
        ASMStorageContents deserialized_contents;
        try {
            deserialized_contents = mapper.fromJson(contents, ASMStorageContents.class);
        } catch (Exception e) {
            this.contents = new ASMStorageContents();
            return ContentsConverter.CONVERT_STATUS.SUCCESS;
        }
        if (deserialized_contents == null) {
            this.contents = new ASMStorageContents();
            return ContentsConverter.CONVERT_STATUS.SUCCESS;
        }
        ContentsConverter.CONVERT_STATUS convert_status = ContentsConverter.CONVERT_STATUS.NOT_CONVERTED;
        // Example: {"version":0,"regInfos":{...}} loses its registrations here and ends as empty
        // version-1 contents.
        if (deserialized_contents.contentVersion == 0) {
            deserialized_contents = new ASMStorageContents(null);
            convert_status = ContentsConverter.CONVERT_STATUS.SUCCESS;
        }
        try {
            validateContents(deserialized_contents);
        } catch (Exception e) {
            this.contents = new ASMStorageContents();
            return ContentsConverter.CONVERT_STATUS.SUCCESS;
        }
        this.contents = deserialized_contents;
        return convert_status;
    }

    /**
     * Returns the decrypted UTF-8 text under filename, or "" when the key is absent, decryption
     * yields null or any step throws, so the result is never null.
     */
    @Override
    protected String readStorage(Context context, String filename) {
        SharedPreferences preferences = context.getSharedPreferences(  "3a_fsad",
                                                                       Context.MODE_PRIVATE);
        String read_data = preferences.getString(filename, null);
        if (read_data != null) {
            try {
                byte encrypted_content[] = CryptUtils.decryptAsmDB(Base64
                        .decodeBase64URLSafeNoPaddingString(read_data));
                if (encrypted_content == null) {
                    return "";
                }
                String content = new String(encrypted_content, Charset.forName("UTF-8"));
                // the decrypted contents hold key handles and tokens, so only the length is logged
                Logger.d("ASMStorage.readStorage contents length=" + content.length());
                return content;
            } catch (Exception ioe) {
            }
        } else {
            return "";
        }
        return "";
    }

    /**
     * Encrypts the UTF-8 bytes, Base64url-encodes them without padding and commits them under
     * filename. A null encryption result throws FSException code 2000, a failed commit code 2001.
     */
    @Override
    @SneakyThrows
    protected void writeStorage(Context context, String write_data, String filename) {
        byte encrypted_content[] = CryptUtils.encryptAsmDB(write_data.getBytes(Charset
                .forName("UTF-8")));
        if (DEBUG == 1) {
            encrypted_content = null;
        }
        if (encrypted_content == null) {
            // throw exception
            String exception_name = "GeneralSecurityException";
            throw new FSException(exception_name, context
                    .getString(R.string.FS_EMSG_02002), 2000);
        }
        String write_crypted_data = Base64.encodeBase64URLSafeNoPaddingString(encrypted_content);
        Logger.d("ASMStorage.writeStorage name=" + filename + " write_data=" + write_crypted_data);
        SharedPreferences preferences = context.getSharedPreferences(  "3a_fsad",
                                                                       Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(filename, write_crypted_data);

        // commit writes synchronously and returns false on failure, which is what lets the failure
        // surface here.
        if (!editor.commit()) {
            String exception_name = "GeneralSecurityException";
            throw new FSException(exception_name, context.getResources().getString(
                    R.string.FS_EMSG_02030), 2001);
        }
    }

    @Override
    protected String serializeContents() {
        return new Gson().toJson(contents, ASMStorageContents.class);
    }
}

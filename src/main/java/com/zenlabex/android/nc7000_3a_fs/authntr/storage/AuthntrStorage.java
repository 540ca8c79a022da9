/*
 * Keeps the authenticator contents (registration counter, key infos, private-key maps and feature
 * key pair) in the private SharedPreferences file "3a_fsis" under a caller-given name. To write,
 * serializeContents turns the contents field into JSON, and writeStorage encrypts it with
 * CryptUtils, Base64-encodes it URL-safe without padding and commits it. To read, readStorage
 * reverses those steps and returns an empty string on any failure, and deserializeContents parses
 * the text back into the contents field. Both directions share that one public field, so callers
 * edit it between a read and a write.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlabex.android.nc7000_3a_fs.common.ContentsConverter.CONVERT_STATUS;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.Storage;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.jni.CryptUtils;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.Charset;

public class AuthntrStorage extends Storage {

    // contents
    public AuthntrStorageContents contents = new AuthntrStorageContents();

    /** {@inheritDoc} */
    @Override
    protected CONVERT_STATUS deserializeContents(Context context, String data) {
        // SUCCESS stays the result when parsing yields null or throws, since both paths install
        // fresh version-3 contents.
        CONVERT_STATUS ret = CONVERT_STATUS.SUCCESS;
        Gson mapper = new Gson();
        try {
            AuthntrStorageContents contentsTmp = mapper.fromJson(data, AuthntrStorageContents.class);
            if (contentsTmp != null) {
                // Parsed contents with any version other than 0 are kept as they are and reported
                // NOT_CONVERTED. Gson leaves the field at its default 0 when "version" is absent,
                // so {"regCounter":5} is replaced by empty version-3 contents with regCounter 0
                // and reported SUCCESS, while {"version":3,"regCounter":5} is kept.
                ret = CONVERT_STATUS.NOT_CONVERTED;
                if (contentsTmp.contentVersion == 0) {// 0to3
                    contentsTmp = new AuthntrStorageContents(null);
                    ret = CONVERT_STATUS.SUCCESS;
                }

                validateContents(contentsTmp);
                contents = contentsTmp;
            } else {
                contents = new AuthntrStorageContents(null);
            }
        } catch (JsonSyntaxException e) {
            // Malformed JSON falls back to empty version-3 contents, so stored data that cannot be
            // parsed is dropped on the next write.
            contents = new AuthntrStorageContents(null);
        }
        return ret;
    }

    /** {@inheritDoc} */
    @Override
    protected String readStorage(Context context, String name) {
        // The file name must match the one in writeStorage, or stored data would never be found.
        SharedPreferences pref = context.getSharedPreferences("3a_fsis", Context.MODE_PRIVATE);
        String read_data = pref.getString(name, null);
        if( read_data == null ){
            return "";
        }

        byte[] base64_decode_storage = null;

        try {
            // Reverses writeStorage: Base64 URL-safe without padding first, then decryption of the
            // raw bytes.
            base64_decode_storage = Base64.decodeBase64URLSafeNoPaddingString(read_data);
            byte[] decryptedStorage = CryptUtils.decryptInternalStorage(base64_decode_storage);
            if (decryptedStorage == null) {
                return "";
            }
            read_data = new String(decryptedStorage, Charset.forName("UTF-8"));
        } catch (Exception e) {
            return "";
        }

        // the decrypted contents hold private keys, so only their size is logged
        Logger.d("AuthntrStorage.readStorage contents length=" + read_data.length());
        return read_data;
    }

    /** {@inheritDoc} */
    @Override
    protected String serializeContents() {
        Gson mapper = new Gson();
        String data = mapper.toJson(contents, AuthntrStorageContents.class);
        return data;
    }

    /** {@inheritDoc} */
    @Override
    protected void writeStorage(Context context, String data, String name) throws FSException {
        SharedPreferences pref = context.getSharedPreferences("3a_fsis", Context.MODE_PRIVATE);
        byte[] byte_encrypt_read_data = data.getBytes(Charset.forName("UTF-8"));

        // Encrypts the UTF-8 bytes of the JSON. A null result is reported as an FSException, and
        // nothing is written.
        byte[] encrypt_data = CryptUtils.encryptInternalStorage(byte_encrypt_read_data);
        if (encrypt_data == null) {
            throw new FSException("GeneralSecurityException",
                    context.getResources().getString(R.string.FS_EMSG_03005),
                    3004);
        }
        String write_data = Base64.encodeBase64URLSafeNoPaddingString(encrypt_data);
        Logger.d("AuthntrStorage.writeStorage name=" + name + " write_data=" + write_data);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(name, write_data);
        // commit writes synchronously and returns false on failure, which becomes an FSException
        // so the caller knows the data was not stored.
        boolean commit = edit.commit();
        if (commit == false) {
            throw new FSException("GeneralSecurityException",
                    context.getResources().getString(R.string.FS_EMSG_03005),
                    3004);
        }
    }

    private void validateContents(AuthntrStorageContents content) {
    }
}

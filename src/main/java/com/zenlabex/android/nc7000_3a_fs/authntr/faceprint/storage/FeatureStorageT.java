/*
 * Persists a CONTENTS object as JSON that is encrypted and Base64-encoded into a private
 * SharedPreferences file. Loading goes through readStorage, which fetches, decodes and decrypts
 * the entry named contentsName from the file named by getStorageName(), then through
 * deserializeContents, which parses the JSON, runs three converters and checks the first record.
 * Saving goes through serializeContents, then writeStorage, which encrypts, encodes and commits.
 * Subclasses supply createStorageContents, getContentsClass and getStorageName, whose base
 * versions return null.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlabex.android.nc7000_3a_fs.common.ContentsConverter;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.Storage;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.jni.CryptUtils;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

public class FeatureStorageT<CONTENTS extends FeatureStorageContentsT, REC extends FeatureStorageRecord> extends Storage {
    public CONTENTS contents;

    public FeatureStorageT() {
        // With the base factory this leaves contents null until a subclass overrides it.
        contents = (CONTENTS) createStorageContents();
    }

    /**
     * Create CONTENTS.
     *
     * @return CONTENTS
     */
    protected Object createStorageContents() {
        return null;
    }

    /**
     * Create CONTENTS.
     *
     * @param context Context.
     * @return CONTENTS
     */
    protected Object createStorageContents(Context context) {
        return null;
    }

    @Override
    protected ContentsConverter.CONVERT_STATUS deserializeContents(Context context, String contentsString) {
        Gson jsonMapper = new Gson();

        try {
            // Gson yields null for empty input, such as the "" that readStorage returns on
            // failure; that case falls back to fresh contents below.
            contents = (CONTENTS) jsonMapper.fromJson(contentsString, getContentsClass());
            if (contents == null) {
                contents = (CONTENTS) createStorageContents();
            }
            // The converters run in this order over the loaded contents, and their combined status
            // is what this method returns.
            ArrayList<ContentsConverter> converterList = new ArrayList<>(Arrays.asList(
                    new FeatureConverter1(),
                    new FeatureConverter2(),
                    new FeatureConverter3()
            ));
            ContentsConverter.CONVERT_STATUS convertStatus = ContentsConverter.convert(context, contents, converterList);
            verifyContents(contents);
            return convertStatus;

        } catch (JsonSyntaxException e) {
            // Malformed JSON discards the stored data in favour of fresh contents, yet still
            // reports SUCCESS.
            contents = (CONTENTS) createStorageContents();
            return ContentsConverter.CONVERT_STATUS.SUCCESS;
        }
    }

    /**
     * Only record 0 is checked: a non-null feature that is not URL-safe unpadded Base64 is cleared
     * to "", and other records stay as loaded.
     */
    private void verifyContents(FeatureStorageContentsT<REC> contents) {
        REC rec = contents.getRecord(0);
        if (rec != null && rec.feature != null) {
            if (!Base64.isEncodedURLSafeNoPadding(contents.records.get(0).feature)) {
                rec.feature = "";
            }
        }
    }

    /**
     * Obtain CONTENTS class.
     *
     * @return CONTENTS class.
     */
    protected Class getContentsClass() {
        return null;
    }

    /**
     * Get the storage name.
     *
     * @return Storage name
     */
    protected String getStorageName() {
        return null;
    }

    @Override
    protected String readStorage(Context context, String contentsName) {
        SharedPreferences pref = context.getSharedPreferences(getStorageName(), Context.MODE_PRIVATE);
        // A missing key, a decode or I/O failure, and a null from decryptFeature all yield "",
        // which cannot be told apart from an empty entry.
        String str = pref.getString(contentsName, null);
        if (str != null) {
            // Decoding
            byte[] decoded;
            try {
                decoded = Base64.decodeBase64URLSafeNoPaddingString(str);
                byte[] selfDecoded = CryptUtils.decryptFeature(decoded);
                if (selfDecoded == null) {
                    return "";
                }
                str = new String(selfDecoded, "UTF-8");
                Logger.d("FeatureStorage.readStorage contents length=" + str.length());
            } catch (IOException e) {
                str = "";
            }
        } else {
            str = "";
        }
        return str;
    }

    @Override
    protected String serializeContents() {
        Gson mapper = new Gson();
        // Using the runtime class keeps subclass fields in the JSON.
        return mapper.toJson(contents, contents.getClass());
    }

    @Override
    protected void writeStorage(Context context, String data, String contentsName) {
        try {
            try {
                // Mirrors readStorage: UTF-8 bytes are encrypted, then Base64-encoded. A null from
                // encryptFeature becomes FSException 5006, and a failed commit or missing UTF-8
                // charset becomes 5000.
                byte[] selfEncoded = CryptUtils.encryptFeature(data.getBytes("UTF-8"));
                if (selfEncoded == null) {
                    throw new FSException("GeneralSecurityException",
                            context.getResources().getString(R.string.FS_EMSG_05013), 5006);
                }
                String str = Base64.encodeBase64URLSafeNoPaddingString(selfEncoded);
                Logger.d("FeatureStorage.writeStorage name=" + contentsName + " write_data=" + str);
                SharedPreferences pref = context.getSharedPreferences(getStorageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(contentsName, str);
                boolean ret = editor.commit();
                if (!ret) {
                    // SharedPreferences.Editor.commit() failed
                    throw new FSException("GeneralSecurityException",
                            context.getResources().getString(R.string.FS_EMSG_05004), 5000);
                }
            } catch (UnsupportedEncodingException e) {
                throw new FSException("GeneralSecurityException",
                        context.getResources().getString(R.string.FS_EMSG_05004), 5000);
            }
        } catch (Throwable thrown) {
            // Any Throwable, including FSException, leaves unchanged through sneakyRethrow, even
            // though this override declares no checked exceptions.
            throw sneakyRethrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // The cast to the erased type parameter is unchecked, so the compiler accepts rethrowing
        // any Throwable; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}

/*
 * In-memory form of the extra-parameter store: a format version, a string-keyed parameter map and
 * an activity class name, plus a username hashing helper.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.storage;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class ExtraParamStorageContents {
    @SerializedName("version")
    public long contentVersion;

    /**
     * Values are typed Object, so Gson reads JSON numbers back as Double: a stored 5 returns as
     * 5.0.
     */
    @SerializedName("fsExtraParam")
	public HashMap<String, Object> fsExtraParam = new HashMap<>();
    @SerializedName("activityClass")
	public String activityClass;

    public ExtraParamStorageContents() {
        contentVersion = 0;
        activityClass = "";
    }

    public ExtraParamStorageContents(Context context) {
        contentVersion = 1;
        activityClass = "";
    }

    /**
     * SHA-256 of the non-null UTF-8 username, Base64url-encoded without padding into 43
     * characters; null if SHA-256 is unavailable.
     */
    public static String hashUsername(String username, int userVerification) {
        String userhash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte hash[] = digest.digest(username.getBytes(Charset.forName("UTF-8")));
            userhash = Base64.encodeBase64URLSafeNoPaddingString(hash);
        } catch (NoSuchAlgorithmException e) {
        }
        return userhash;
    }
}

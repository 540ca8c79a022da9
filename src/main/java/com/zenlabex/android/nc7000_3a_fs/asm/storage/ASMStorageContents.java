/*
 * In-memory form of the ASM database: a format version, a token string and registrations keyed by
 * string, plus a username hashing helper.
 */
package com.zenlabex.android.nc7000_3a_fs.asm.storage;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

public class ASMStorageContents {
    @SerializedName("version")
    public long contentVersion;

    @SerializedName("asmToken")
    public String  asmToken  = null;

    @SerializedName("regInfos")
	public HashMap<String, RegistrationInfo> regInfos = new HashMap<String, RegistrationInfo>();

    /**
     * Version 0 marks contents that deserializeContents replaces; Gson also starts from this
     * constructor, so JSON without a version key stays 0.
     */
    public ASMStorageContents() {
        contentVersion = 0;
    }

    public ASMStorageContents(Context context) {
        contentVersion = 1;
    }

    /**
     * SHA-256 of the non-null UTF-8 username, Base64url-encoded without padding, so 32 digest
     * bytes become 43 characters; null if SHA-256 is unavailable.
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

/*
 * Produces tokens as 32-character random alphanumeric strings from RandomString.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.common.RandomString;
import com.zenlabex.android.nc7000_3a_fs.common.Token;

public class FsTokenGenerator extends Token {
    /**
     * Prepends a fixed tag, so "abc" becomes "3a_fs_abc".
     */
    public static String withFsPrefix(String id) {
        return "3a_fs_" + id;
    }

    @Override
    protected String buildToken(Context ctx) {
        return RandomString.getInstance().genAlphaNum(32);
    }
}

/*
 * Turns final challenge parameters into their transmitted string form and hashes strings with
 * SHA-256.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.FinalChallengeParams;
import android.annotation.TargetApi;

import com.google.gson.Gson;


import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FinalChallengeParamsUtil
{

    public FinalChallengeParamsUtil()
    {
    }

    @TargetApi(9)
    public static String buildFinalChallenge(FinalChallengeParams obj)
    {
    	String convert;
    	byte[] data;
        Gson mapper = new Gson();
        convert = mapper.toJson(obj, FinalChallengeParams.class);
        Charset charset = Charset.forName("UTF-8");
        data = convert.getBytes(charset);
         
        return Base64.encodeBase64URLSafeNoPaddingString(data);
    }

    @TargetApi(9)
    public static byte[] hash(String data, int metaderivedhash)
    {
        byte hash[] = null;
        try
        {
            MessageDigest md = null;
            md = MessageDigest.getInstance("SHA-256");
            md.update(data.getBytes(Charset.forName("UTF-8")));
            hash = md.digest();
        }
        catch(NoSuchAlgorithmException snea)
        {
        	
            return null;
        }
        return hash;
    }
}

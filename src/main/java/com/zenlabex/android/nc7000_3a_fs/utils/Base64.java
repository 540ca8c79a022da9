/*
 * Encodes and decodes URL-safe base64 by swapping '-' and '_' with '+' and '/' around
 * android.util.Base64's standard alphabet. Both encoders use NO_WRAP so the output has no line
 * breaks, and isEncodedURLSafeNoPadding checks a string's shape without decoding it.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

import android.annotation.TargetApi;
import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Base64
{

    public Base64()
    {
    }

    @TargetApi(14)
    public static byte[] decodeBase64URLSafeNoPaddingString(String data)
    {
    	// Maps the URL-safe characters back to the standard alphabet before decoding. Neither
    	// character is special in a regex, so replaceAll treats them literally.
    	String replaceData = data.replaceAll("_", "/").replaceAll("-", "+");
    	byte[] decode = null;
    	// Any decoding failure is swallowed here, leaves decode null and is reported below as an
    	// IOException.
    	try {
	        decode = android.util.Base64.decode(replaceData,
	                android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING );
    	} catch(Exception e) {}
    	
    	if (decode == null) {
    		// sneakyThrow lets the checked IOException escape even though this method declares no
    		// throws clause, so callers catching only unchecked exceptions will miss it.
    		throw sneakyThrow(new IOException());
    	}
        return decode;
    }

    @TargetApi(14)
    public static byte[] decodeBase64URLSafeString(String data) throws IOException {
    	String replaceData = data.replaceAll("_", "/").replaceAll("-", "+");
        // Without the catch used in the no-padding variant, an IllegalArgumentException from
        // android.util.Base64 on bad input propagates unchanged instead of becoming an
        // IOException.
        byte[] decode = android.util.Base64.decode(replaceData, android.util.Base64.NO_WRAP );
    	if (decode == null) {
    		throw new IOException();
    	}
        return decode;
    }

    @TargetApi(14)
    public static String encodeBase64URLSafeNoPaddingString(byte data[])
    {
    	// NO_PADDING drops the trailing '=' characters, so one input byte encodes to two
    	// characters instead of four.
    	String encoded = android.util.Base64.encodeToString(data,
                android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING );
    	encoded = encoded.replace("/", "_");
    	encoded = encoded.replace("+", "-");
    	return encoded;
    }

    @TargetApi(14)
    public static String encodeBase64URLSafeString(byte data[])
    {
    	String encoded = android.util.Base64.encodeToString(data,
                android.util.Base64.NO_WRAP );
    	encoded = encoded.replace("/", "_");
    	encoded = encoded.replace("+", "-");
    	return encoded;
    }

    /**
     * Accepts only non-empty strings made of letters, digits, '-' and '_' with no '='. The last
     * group must have 2, 3 or 4 characters, so "abc" and "abcd" pass while "abcde" fails.
     */
    public static boolean isEncodedURLSafeNoPadding(String data)
    {
        if(TextUtils.isEmpty(data))
            return false;
        if(data.contains("="))
            return false;
        try
        {
            Pattern p = Pattern.compile("^([A-Za-z0-9-_]{4})*([A-Za-z0-9-_]{4}|[A-Za-z0-9-_]{3}|[A-Za-z0-9-_]{2})$");
            Matcher m = p.matcher(data);
            return m.matches();
        }
        catch(Exception e)
        {
            return false;
        }
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The cast to T is unchecked and erased at run time, so the compiler treats the throw as
        // unchecked. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}

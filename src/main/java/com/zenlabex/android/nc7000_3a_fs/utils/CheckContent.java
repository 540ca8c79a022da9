/*
 * Validates content by its MIME type: "image/png" passes without inspecting the content,
 * "text/plain" must decode from URL-safe unpadded base64 as UTF-8, and any other type fails.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

import android.annotation.TargetApi;

import java.nio.charset.Charset;

public class CheckContent extends ValueChecker
{

    public CheckContent(String contentType, String content, boolean chkContentLength)
    {
        // Nothing is passed to the inherited value because this checker reads only its own fields.
        super(null);
        this.contentType = contentType;
        this.content = content;
        this.chkContentLength = chkContentLength;
    }

    @Override
    @TargetApi(9)
    public boolean check()
    {
        boolean ret = false;
        if(content == null || contentType == null)
            return false;
        
        if(contentType.equals("image/png"))
            return true;
        if(contentType.equals("text/plain"))
        {
            String str = null;
            try
            {
                // Any failure to decode here, including the IOException thrown by the decoder,
                // makes the check fail.
                byte s[] = Base64.decodeBase64URLSafeNoPaddingString(content);
                Charset  cset =  Charset.forName("UTF-8");
                str = new String(s, cset);
            }
            catch(Exception e)
            {
                return ret;
            }
            // The limit counts UTF-16 characters of the decoded text, not bytes. With
            // chkContentLength false, any decodable text passes.
            if(!chkContentLength || str.length() <= 200)
            {
                return true;
            }
        }
        return ret;
    }

    private final String contentType;
    private final String content;
    private final boolean chkContentLength;
}

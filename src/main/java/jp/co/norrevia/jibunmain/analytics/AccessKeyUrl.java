/*
 * Appends an accesskey query parameter to a URL. The key is built from today's date in yyyyMMdd
 * form plus a fixed suffix, passed through CryptoUtil.digest2, so its value changes once per
 * calendar day of the device clock.
 */
package jp.co.norrevia.jibunmain.analytics;

import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import jp.co.norrevia.jibunmain.response.CryptoUtil;

/**
 * アクセスキーURLを構築するクラス
 */
public class AccessKeyUrl {
    /**
     * 渡されたURLにアクセスキーを付加して返却する
     *
     * @param url URL
     * @return url
     */
    public static String buildAccessKeyUrl(String url) {

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);
        String today = sdf.format(cal.getTime());
        today += "acmefinance";
        String accesskey = CryptoUtil.digest2(today, 1);

        try {
            // buildUpon keeps the existing query and appends to it, so a URL that already has
            // parameters gets accesskey added after them.
            Uri.Builder buider = Uri.parse(url).buildUpon();
            buider.appendQueryParameter("accesskey", accesskey);
            url = buider.toString();
        } catch (NullPointerException ex) {
            // url が null の場合は null を返す
            url = null;
        }

        return url;
    }
}

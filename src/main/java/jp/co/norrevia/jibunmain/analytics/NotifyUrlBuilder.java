package jp.co.norrevia.jibunmain.analytics;

import android.content.Context;

import java.net.URLEncoder;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.response.EventLogTask;

/**
 * 通知ＵＲＬ作成クラス.
 */
public class NotifyUrlBuilder {

    /* --- Static methods ----------------------------------------------*/

    /**
     * create url of emmd
     *
     * @param regnumCd     IDcode
     */
    public static String buildMp0200Query(String regnumCd) {
        StringBuilder emmdSb = new StringBuilder();
        String retSt = "";

        // Entire "MP0200&notify_id=..." string is encoded, so '&' and '=' are escaped too.
        emmdSb.append("MP0200");
        emmdSb.append("&");
        emmdSb.append("notify_id");
        emmdSb.append("=");
        if (regnumCd != null && !regnumCd.isEmpty()) {
            emmdSb.append(regnumCd);
        }

        try {
            // Encoding failure leaves the empty string as the result.
            retSt = URLEncoder.encode(emmdSb.toString(), "SHIFT-JIS");
        } catch (Exception e) {
        }

        return retSt;
    }

    /**
     * create url of emmd
     *
     * @param regnumCd IDcode
     */
    public static String buildTl0200Query(String regnumCd, String pushType) {
        StringBuilder emmdSb = new StringBuilder();
        String retSt = "";

        emmdSb.append("TL0200");
        emmdSb.append("&");
        emmdSb.append("notify_id");
        emmdSb.append("=");
        if (regnumCd != null && !regnumCd.isEmpty()) {
            emmdSb.append(regnumCd);
        }
        emmdSb.append("&");
        emmdSb.append("type");
        emmdSb.append("=");
        // A null pushType is appended as the text "null".
        emmdSb.append(pushType);

        try {
            retSt = URLEncoder.encode(emmdSb.toString(), "SHIFT-JIS");
        } catch (Exception e) {
        }

        return retSt;
    }

    /**
     * Sending notification to emmd.
     *
     * @param context Context
     * @param emmd    Text of notification
     */
    public static void sendNotification(Context context, String emmd) {
        // Logger (for development): Start.
        DebugLog.logEnter();
        // Logger (for development): Finish.

        try {
            // The task is started only after setParam; exceptions from start are logged and
            // swallowed.
            EventLogTask elTask = new EventLogTask(null, null);
            // Set parameter
            elTask.setParam(emmd);
            elTask.startEventLog(context);
            elTask.start();
        } catch (Exception e) {
            // Logger (for development): Start.
            DebugLog.logError("ERROR : Exception occured.");
            // Logger (for development): Finish.
        }

        // Logger (for development): Start.
        DebugLog.logExit();
        // Logger (for development): Finish.

    }

    /**
     * create url of emmd
     *
     * @param actionCode action code
     * @param trxData    transaction data
     */
    public static String buildSt0400Query(String actionCode, String trxData) {
        StringBuilder emmdSb = new StringBuilder();
        String retSt = "";

        emmdSb.append("ST0400");
        emmdSb.append("&");
        emmdSb.append("msg_text");
        emmdSb.append("=");
        if (actionCode != null && !actionCode.isEmpty()) {
            emmdSb.append(actionCode);
        }
        emmdSb.append("&");
        emmdSb.append("url");
        emmdSb.append("=");
        if (trxData != null && !trxData.isEmpty()) {
            emmdSb.append(trxData);
        }

        try {
            retSt = URLEncoder.encode(emmdSb.toString(), "SHIFT-JIS");
        } catch (Exception e) {
        }

        return retSt;
    }

}

/*
 * Sends screen views and events to the Google Analytics tracker held by AnalyticsApplication, and
 * sends select and auth events to Firebase Analytics. All state is static and shared across
 * activities. The last screen name, event label and destination suppress repeated hits, while
 * tapAction and tapMode choose between tap and swipe naming and are reset after each send.
 * initFirebaseAnalytics must run before any method that logs to Firebase, because
 * firebaseAnalytics is used without a null check.
 */
package jp.co.norrevia.jibunmain.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

import jp.co.norrevia.jibunmain.AnalyticsApplication;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.StackTraceExceptionParser;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Utility class that helps tracking Activities.
 */
public class AnalyticsTracker {

    /**
     * Maps a service code to a label string resource. Because it is built with double-brace
     * initialization, it is an anonymous HashMap subclass.
     */
    private static HashMap<String, Integer> labelMap = new HashMap<String, Integer>() {{
        put("TR0700", R.string.GA_LABEL_MP0100_06);
        put("TR0100", R.string.GA_LABEL_MP0100_07);
        put("TR1400", R.string.GA_LABEL_MP0100_08);
        put("TR1300", R.string.GA_LABEL_MP0100_09);
        put("TR1000", R.string.GA_LABEL_MP0100_10);
        put("KEIHIN", R.string.GA_LABEL_MP0100_11);
        put("TR0300", R.string.GA_LABEL_MP0100_12);
        put("TR1100", R.string.GA_LABEL_MP0100_13);
        put("TR1600", R.string.GA_LABEL_MP0100_14);
        put("TR0400", R.string.GA_LABEL_MP0100_15);
        put("TR0500", R.string.GA_LABEL_MP0100_16);
        put("FX", R.string.GA_LABEL_MP0100_17);
        put("BIG_TOTO", R.string.GA_LABEL_MP0100_18);
        put("TR1700", R.string.GA_LABEL_MP0100_19);
        put("BOAT_RACE", R.string.GA_LABEL_MP0100_20);
        put("TR1500", R.string.GA_LABEL_MP0100_21);
        put("AU_TOTO", R.string.GA_LABEL_MP0100_22);
        put("CARD_LOAN", R.string.GA_LABEL_MP0100_23);
        put("HOUSING_LOAN", R.string.GA_LABEL_MP0100_24);
        put("AI_FOREIGN_CURRENCY", R.string.GA_LABEL_MP0100_25);
        put("JIBUN_PLUS", R.string.GA_LABEL_MP0100_26);
        put("MM0100", R.string.GA_LABEL_MP0100_27);
        put("WALLET", R.string.GA_LABEL_MP0100_28);
        put("AS0100", R.string.GA_LABEL_MP0100_29);
        put("SUICA_CHARGE", R.string.GA_LABEL_MP0100_30);
        put("EDY_CHARGE", R.string.GA_LABEL_MP0100_31);
        put("ER0200", R.string.GA_LABEL_MP0100_32);
        put("SE0100", R.string.GA_LABEL_MP0100_33);
        put("SE0200", R.string.GA_LABEL_MP0100_34);
        put("SF0100", R.string.GA_LABEL_MP0100_35);
        put("TA0100", R.string.GA_LABEL_MP0100_36);
        put("SF0200", R.string.GA_LABEL_MP0100_37);
        put("PN0300", R.string.GA_LABEL_MP0100_38);
        put("IBMENU", R.string.GA_LABEL_MP0100_39);
        put("SUPPORT", R.string.GA_LABEL_MP0100_40);
        put("LO0300", R.string.GA_LABEL_MP0100_41);
        put("MP0400", R.string.GA_LABEL_MP0100_42);
        put("WEALTHNAVI", R.string.GA_LABEL_MP0100_45);
        put("TR1800", R.string.GA_LABEL_MP0100_46);
        put("TR1900", R.string.GA_LABEL_MP0100_47);
        put("AU_PAY", R.string.GA_LABEL_MP0100_48);
        put("TR2000", R.string.GA_LABEL_MP0100_49);
        put("JIBUN_SETTLEMENT", R.string.GA_LABEL_MP0100_50);
        put("EM_CHARGE", R.string.GA_LABEL_MP0100_51);
        put("PAY_B", R.string.GA_LABEL_MP0100_52);
        put("JIBUN_PMI", R.string.GA_LABEL_MP0100_53);
        put("PONTA", R.string.GA_LABEL_MP0100_54);
        put("CONTRIBUTION", R.string.GA_LABEL_MP0100_55);
        put("INFORMATION", R.string.GA_LABEL_MP0100_56);
    }};

    /**
     * Returns null for a null code or a code missing from labelMap; otherwise the label is
     * resolved through AppState.getAppContext().
     */
    public static String getLabel(String authSrv) {

        String ret = null;

        if (authSrv != null) {
            Integer resId = labelMap.get(authSrv);
            if (resId != null) {
                ret = AppState.getAppContext().getString(resId);
            }
        }

        return ret;
    }

    /**
     * Shared by trackScreen and trackScreenName, and updated only when a screen view hit is
     * actually sent.
     */
    private static String lastScreenName;
    /**
     * Set by every sendEvent, and cleared to an empty string when trackEventIfNew drops a repeat.
     */
    private static String lastEventLabel;
    /**
     * Chooses the tap or swipe action in logTapOrSwipe. sendEvent resets it to false after each
     * event, so callers must set it again before every tap.
     */
    private static boolean tapAction;
    private static ExceptionReporter exceptionReporter;
    /**
     * Destination of the last event sent through logFirebaseEvent, which logSelectIfNew compares
     * against to drop repeats.
     */
    private static String lastDestination;

    // 選択イベント名(Tap or Swipe)の判定に使うＵＩモード
    private static boolean tapMode = false;

    private static FirebaseAnalytics firebaseAnalytics;

    public static void installExceptionReporter(Activity activity) {
        // The reporter is built only once and wraps whichever default handler exists at that
        // moment. Later calls reuse it instead of wrapping it inside itself, and simply reinstall
        // it as the default handler.
        if (exceptionReporter == null) {
            AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
            Tracker t = application.getTracker();
            exceptionReporter = new ExceptionReporter(
                    t, Thread.getDefaultUncaughtExceptionHandler(), activity);
        }
        exceptionReporter.setExceptionParser(new StackTraceExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(exceptionReporter);
    }

    public static void initFirebaseAnalytics(Activity activity) {
        if (firebaseAnalytics == null) {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        }
    }

    public static void showScreen(Activity activity, String name) {

        if (activity != null) {
            AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
            // The GA screen view is skipped when the name equals the last one sent, but the
            // Firebase current screen is set on every call.
            trackScreenName(application, name);
            firebaseAnalytics.setCurrentScreen(activity, name, null);
        }
    }

    /**
     * 画面表示イベントの処理を行う
     * @param activity Activity
     * @param prefix 画面表示名
     * @param entryPage 遷移元画面
     */
    public static void trackScreen(Activity activity, String prefix, String entryPage) {
        // The check uses the prefix only, so a different entryPage under the same prefix is not
        // reported. For example, with a last screen of "Top_A", trackScreen(a, "Top_", "B") sends
        // nothing.
        if (lastScreenName == null || !lastScreenName.startsWith(prefix)) {

            AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();

            trackScreenName(application, prefix + entryPage);
        }
    }

    /**
     * イベントの処理を行う
     * @param activity Activity
     * @param category 画面種類
     * @param action 処理種類
     * @param label 処理名
     */
    public static void trackEvent(Activity activity, String category, String action, String label) {
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        sendEvent(application, category, action, label, 0);
    }

    /**
     * ラベルが変化した場合のみトラッキングをする
     * 前回と同じラベルの場合は送信せず、保存ラベルをクリアする
     *
     * @param activity Activity
     * @param category 画面種類
     * @param action 処理種類
     * @param label 処理名
     */
    public static void trackEventIfNew(Activity activity,
                                       String category,
                                       String action,
                                       String label) {
        // Suppression alternates: sending label X stores X, and a second X is dropped and clears
        // the stored label to "". A third X is then sent again. A null label is always sent.
        if (lastEventLabel == null ||
            !lastEventLabel.equals(label)) {

            AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
            sendEvent(application, category, action, label, 0);

        } else {
            lastEventLabel = "";
        }
    }

    public static void trackEventWithValue(Activity activity, String category, String action, String label, long value) {
        AnalyticsApplication application = (AnalyticsApplication) activity.getApplication();
        sendEvent(application, category, action, label, value);
    }

    /**
     * 画面表示イベントの処理を行う
     * @param application AnalyticsApplication
     * @param name 画面表示名
     */
    public static void trackScreenName(AnalyticsApplication application, String name) {
        // Only a name that differs from the last one sent produces a hit. setScreenName stays on
        // the tracker, so later event hits also carry this screen name.
        if (lastScreenName == null || !lastScreenName.equals(name)) {
            Tracker t = application.getTracker();
            t.setScreenName(name);
            t.send(new HitBuilders.ScreenViewBuilder().build());
            lastScreenName = name;
        }
    }

    /**
     * イベントを送信する
     * @param application AnalyticsApplication
     * @param category 画面種類
     * @param action 処理種類
     * @param label 処理名
     * @param value 値
     */
    public static void sendEvent(AnalyticsApplication application, String category, String action, String label, long value) {
        // Build and send an Event.
        application.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
        // Every event, including those from trackEvent and trackEventWithValue, becomes the
        // reference label for trackEventIfNew, and the tap flag returns to false.
        lastEventLabel = label;
        setTapAction(false);
    }

    /**
     * ＵＩモード(Tap or Swipe)を設定する
     * @param ui ＵＩモード
     */
    public static void setTapMode(boolean ui) {
        // Read by logSelectEvent, and reset to false by logFirebaseEvent after each event it logs.
        tapMode = ui;
    }

    // FireBase対応

    public static void logSelectOnOff(
            Activity activity,
            String on_off,
            String slideCondition) {

        // This method always logs, and it does not update lastDestination or tapMode.
        Bundle bundle = new Bundle();
        bundle.putString(activity.getString(R.string.CUSTOM_PARAM_OBJECT), on_off);
        bundle.putString(activity.getString(R.string.CUSTOM_PARAM_DESTINATION), slideCondition);

        String ev_name = activity.getString(R.string.CUSTOM_EVENT_NAME_SELECT_ONOFF);
        firebaseAnalytics.logEvent(ev_name, bundle);
    }

    public static void logAuthComplete(
            Activity activity,
            String auth_result) {

        Bundle bundle = new Bundle();
        bundle.putString(activity.getString(R.string.CUSTOM_PARAM_AUTH_TYPE), auth_result);

        String ev_name = activity.getString(R.string.CUSTOM_EVENT_NAME_AUTH_COMPLETE);
        firebaseAnalytics.logEvent(ev_name, bundle);
    }

    public static void logSelectEvent(
            Activity activity,
            Bundle bundle) {

        String modName = null;
        // Because logFirebaseEvent resets tapMode, a tap must be flagged before each select event;
        // otherwise the event is logged under the swipe name.
        if (tapMode) {
            modName = activity.getString(R.string.CUSTOM_EVENT_NAME_SELECT_TAP);
        } else {
            modName = activity.getString(R.string.CUSTOM_EVENT_NAME_SELECT_SWIPE);
        }
        logSelectIfNew(activity, modName, bundle);
    }

    // イベントを送信する(前回と同じ遷移先の場合、イベントの送信を行わない)
    public static void logSelectIfNew(
            Activity activity,
            String ev_name,
            Bundle bundle) {

        // Follows the same alternation as trackEventIfNew, keyed on the bundle's destination. A
        // repeat is dropped once and clears lastDestination, so the next identical destination is
        // logged. A bundle without a destination never matches and is always logged.
        if (lastDestination != null &&
            lastDestination.equals(bundle.getString(activity.getString(R.string.CUSTOM_PARAM_DESTINATION)))) {
            lastDestination = "";
        } else {
            logFirebaseEvent(activity, ev_name, bundle);
        }
    }

    // FireBaseの共通イベントログ
    public static void logFirebaseEvent(
            Activity activity,
            String ev_name,
            Bundle bundle) {

        firebaseAnalytics.logEvent(ev_name, bundle);
        // Stores the destination even when it is absent (null), and a null lastDestination makes
        // the next logSelectIfNew call log unconditionally.
        lastDestination = bundle.getString(activity.getString(R.string.CUSTOM_PARAM_DESTINATION));
        AnalyticsTracker.setTapMode(false);
    }

    public static void logSelectContent(
            String contentType,
            String itemId) {

        Bundle bundle = new Bundle();
        // Uses Firebase's standard select_content event and parameters, and leaves lastDestination
        // and tapMode untouched.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);

        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    public static void setTapAction(boolean taped) {
        tapAction = taped;
    }

    public static void logTapOrSwipe(Activity activity, String category, String label) {
        Context context = activity.getApplicationContext();
        // The action is the GA_ACTION_TAP text when tapAction is set, and GA_ACTION_SWIPE
        // otherwise. Because the event goes through trackEventIfNew, an immediate repeat of the
        // same label is dropped, and a dropped event leaves tapAction as it was.
        trackEventIfNew(
                activity,
                category,
                tapAction
                        ? context.getString(R.string.GA_ACTION_TAP)
                        : context.getString(R.string.GA_ACTION_SWIPE), label);
    }
}

/*
 * Premium deposit screen: onCreate inflates tr1800, assigns the inherited banner fields, fixes the
 * amount query to category "JPY" and code "SD", and shows the matching amount in the
 * TR1800_DEPOSITS view. On resume, when bannerLocked is set and no result is pending, it gathers
 * business codes into the static pendingCodes list and sends them together through startBatchComm.
 * Code 14 is added only when StateStore reports no account, and code 501 is always added. Four tap
 * handlers log a select-content event, then open a menu page, a banking service or the parent's
 * handler.
 */
package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.model.StateStore;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * プレミアム預金の画面クラス.
 */
public class Tr1800 extends WebInfoActivity {

    /** ペンディングな業務コードのリスト. */
    private static List<Integer> pendingCodes;

    /**
     * pendingCodes is static, so every Tr1800 instance shares it; onCreate points it at a new
     * empty list, which also discards anything an earlier instance had queued.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        // After the readiness check fails, category, code, statusView and pendingCodes are never
        // set.
        super.onCreate(savedInstanceState);

        // 初期化ができていなければ終了します。
        if (AppState.isNotReady()) {
            this.openHomeScreen();
            return;
        }

        // スクリーンIDを設定します。
        this.setScreenId("TR1800");

        // コンテンツデータを設定します。
        this.setContentView(R.layout.tr1800);

        // バナーエリアのコンテナ を取得します。
        this.contentContainer = (ViewGroup) this
                .findViewById(R.id.BANNER_PROGUESS_AREA);

        // バナーエリアを取得します。
        this.errorBanner = (LinearLayout) this
                .findViewById(R.id.TR1800_BANNER_LAYOUT);

        // WebViewを取得します。
        this.webView = (WebView) this.findViewById(R.id.BANNER_WEBVIEW);

        // バナーURLの取得先を指定します。
        this.pageKey = "TR1800_URL";

        // 金額算出の通貨区分を指定します。
        this.category = "JPY";

        // 金額算出の区分を指定します。
        this.code = "SD";

        // ステータス表示のViewを取得します。
        this.statusView = (TextView) this.findViewById(R.id.TR1800_DEPOSITS);

        // ペンディングな業務コードのリストを生成します。
        pendingCodes = new ArrayList<Integer>();

        // 残高を算出します。
        this.showMatchedAmount(this.category, this.code, this.statusView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // スクリーンヒットを送信します。
        AnalyticsTracker.showScreen(this,
                getString(R.string.GA_SCREEN_NAME_TR1800));

        // StateStore の取得
        StateStore dbHelper = AppState.getDbHandler();

        // Runs only when the inherited bannerLocked flag is set and resultPending is false;
        // otherwise the resume only sends the screen hit.
        if (bannerLocked && !resultPending) {
            ScrollView scrollView = (ScrollView) this
                    .findViewById(R.id.ScrollView01);
            // Scrolls to the top before the batch request.
            scrollView.fullScroll(ScrollView.FOCUS_UP);

            // 口座情報がなければ業務コード14を追加します。
            if (!dbHelper.hasAccount()) {
                // Example: with no stored account the batch becomes [14, 501]; with an account it
                // is [501] alone.
                pendingCodes.add(14);
            }

            // フラグを初期化します。
            resultPending = true;

            // セッションをクリアします。
            AppState.setSession((ParamMap) null);

            // バナー情報の業務コードを追加します。
            pendingCodes.add(501);

            // ペンディングな業務コードを要求します。
            if (bannerLocked && pendingCodes.size() != 0) {
                // Inside this branch bannerLocked is still true and 501 has just been added, so
                // this check passes each time it is reached. The list handed to startBatchComm is
                // not emptied afterwards, because the field is pointed at a new list instead of
                // being cleared.
                this.startBatchComm(pendingCodes, null, true);

                // ペンディングな業務コードのリストを再生成します。
                pendingCodes = new ArrayList<Integer>();
            }

            // フラグを初期化します。
            bannerLocked = false;
        }
    }

    /**
     * 「プレミアム預金詳細」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickPremiumDepositDetail(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1800_01));

        // Opens menu page code 223 after logging label TR1800_01; no trackEvent is sent on this
        // screen.
        this.openMenuPage(223,
                getString(R.string.TR1800_WEBVIEW_TITLE01), true);
    }

    /**
     * 「金利をみる」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickPremiumDepositInterestRate(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1800_02));

        // Menu page code 224, logged under label TR1800_02.
        this.openMenuPage(224,
                getString(R.string.TR1800_WEBVIEW_TITLE02), true);
    }

    /**
     * 「インターネットバンキングTOP」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    @Override
    public void onClickInternetBankingTop(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1800_03));

        // Only the log is added, and the parent performs the navigation.
        super.onClickInternetBankingTop(view);
    }

    /**
     * 取引開始のボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickStartTrade(View view) {
        DebugLog.logEnter();

        // ログを記録します。
        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_TR1800_04));

        // Service code "CFT" is passed through unchanged.
        this.openBankingService("CFT");
    }
}

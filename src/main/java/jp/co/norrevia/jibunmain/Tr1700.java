/*
 * Immediate yen settlement screen: onCreate inflates tr1700 and assigns the inherited banner
 * container, error banner, WebView and page key TR1700_URL, and two handlers open a menu page or a
 * banking service with no analytics. The banner is not requested in onCreate. onResume repeats the
 * refresh only when the inherited bannerLocked flag is set and resultPending is false, and then
 * re-arms both flags.
 */
package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 即時円決済の画面クラス.
 */
public class Tr1700 extends WebInfoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // メソッドのログを出力します。
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        // 初期化ができていなければ終了します。
        if (AppState.isNotReady()) {
            // Returns before setContentView, so the banner fields stay unassigned on this path.
            this.openHomeScreen();
            return;
        }

        // スクリーンIDを設定します。
        this.setScreenId("TR1700");

        // コンテンツデータを設定します。
        this.setContentView(R.layout.tr1700);

        // バナーエリアのコンテナ を取得します。
        this.contentContainer = (ViewGroup) this
                .findViewById(R.id.BANNER_PROGUESS_AREA);

        // バナーエリアを取得します。
        this.errorBanner = (LinearLayout) this
                .findViewById(R.id.TR1700_BANNER_LAYOUT);

        // WebViewを取得します。
        this.webView = (WebView) this.findViewById(R.id.BANNER_WEBVIEW);

        // バナーURLの取得先を指定します。
        this.pageKey = "TR1700_URL";
    }

    @Override
    public void onResume() {
        super.onResume();

        // スクリーンヒットを送信します。
        AnalyticsTracker.showScreen(this,
                getString(R.string.GA_SCREEN_NAME_TR1700));

        // The order matters: resultPending goes true and the session is cleared before
        // openTimelineCategory(501), and bannerLocked is cleared last, so a later resume will not
        // repeat the request until bannerLocked is set again.
        if (bannerLocked && !resultPending) {
            ScrollView scrollView = (ScrollView) this
                    .findViewById(R.id.ScrollView01);
            // Returns the content to the top before the banner reloads.
            scrollView.fullScroll(ScrollView.FOCUS_UP);

            // フラグを初期化します。
            resultPending = true;

            // セッションをクリアします。
            AppState.setSession((ParamMap) null);

            // バナー情報を要求します。
            this.openTimelineCategory(501);

            // フラグを初期化します。
            bannerLocked = false;
        }
    }

    /**
     * 「即時円決済詳細」ボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickImmediatelyPat(View view) {

        // メソッドのログを出力します。
        DebugLog.logEnter();
        // Opens menu page code 193 with its title; unlike Tr1600, no tracking or log is recorded
        // first.
        this.openMenuPage(193,
                getString(R.string.TR1700_WEBVIEW_TITLE01), true);
    }

    /**
     * 登録のボタンの押下イベントです.
     * 
     * @param view
     *            サブミットしたボタンのView
     */
    public void onClickRegist(View view) {
        DebugLog.logEnter();
        // Service code "BDD" is passed unchanged, with no analytics.
        this.openBankingService("BDD");
    }
}

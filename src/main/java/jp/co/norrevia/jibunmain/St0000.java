/*
 * Hosts the pre-login intro as a five-page pager with swiping turned off, so pages change only
 * through the button handlers, the back key and results from child screens. Each page is a
 * fragment inflated from its own layout, and its views appear some time after setCurrentItem. For
 * that reason every page change calls scheduleStageCheck, whose run loop checks every 12 ms until
 * the page's version text exists, then fills it in and wires that page's two link labels. The
 * buttons start the login, account-opening or reshoot screens for a result. onActivityResult
 * finishes this screen after login, or jumps to page 2 when the static pendingPageSwitch flag has
 * been set.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.CardState;
import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.fragments.IntroPageFragment;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * ログイン前　イントロ画面
 */
public class St0000 extends BaseCommActivity implements Runnable{
    /**
     * The page the code treats as shown; it picks which view ids run() looks up and which
     * analytics item the help button logs. It is set from the INTRO_PAGE extra, by onClickStart,
     * and to 2 after an account-opening result; the back key moves the pager without changing it.
     */
    private int currentPage = 0;
    /**
     * Static, so it can be set from outside this instance; reset in onCreate. When true at the
     * login result, it makes this screen finish with result 2 even though the login screen did not
     * return 2.
     */
    public static boolean loginCancelled = false;
    /**
     * Read and cleared in onActivityResult for request codes 1900, 1904 and 1905; when set, it
     * moves the pager to page 2.
     */
    public static boolean pendingPageSwitch;

    /**
     * Static reference assigned in onCreate to the most recently created instance.
     */
    public static St0000 instance;

    /**
     * The five screen names are loaded from string resources in onCreate and held in public static
     * fields; nothing in this class reads them.
     */
    public static String gaScreenName1;
    public static String gaScreenName2;
    public static String gaScreenName3;
    public static String gaScreenName4;
    public static String gaScreenName5;

    /**
     * Supplies the five intro pages: positions 0 to 4 map to layouts st0000_intro1 to
     * st0000_intro5, and any other position yields null.
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {
        public IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = IntroPageFragment.newInstance(R.layout.st0000_intro1);
                    break;
                case 1:
                    fragment = IntroPageFragment.newInstance(R.layout.st0000_intro2);
                    break;
                case 2:
                    fragment = IntroPageFragment.newInstance(R.layout.st0000_intro3);
                    break;
                case 3:
                    fragment = IntroPageFragment.newInstance(R.layout.st0000_intro4);
                    break;
                case 4:
                    fragment = IntroPageFragment.newInstance(R.layout.st0000_intro5);
                    break;
            }
            return fragment;
        }
    }

    public IntroViewPager introPager;
    PagerAdapter pagerAdapter;

    private Handler handler = null;
    private int pendingStage = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(introPager.getCurrentItem() == 1) {
                if(introPager!=null) {
                    introPager.setCurrentItem(introPager.getCurrentItem()-1, true);
                    return false;
                }
            }else {
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Must run after setContentView and after handler is created, because it looks up the pager
     * and ends by posting the first label check. The start page is currentPage, taken from the
     * INTRO_PAGE extra.
     */
    public void initPager(){
        introPager = (IntroViewPager) findViewById(R.id.intro_pager);
        introPager.setBackgroundResource(R.drawable.st_intro01_background); // ページ初期化
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        introPager.setAdapter(pagerAdapter);
        // With swiping off, every page change comes from code that also updates currentPage or
        // restarts the label check.
        introPager.setSwipeEnabled(false);
        introPager.setCurrentItem(currentPage, true);
        scheduleStageCheck();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        DebugLog.logEnter();
        switch (requestCode) {
            case 100: // Rg0100
                if(resultCode != 2) {
                    if(!loginCancelled) {
                        break;
                    }
                   loginCancelled = false;
                    setResult(2);
                }else{
                    setResult(resultCode);
                }
                finish();
                break;
            // The three account-opening launches share one path. Only when pendingPageSwitch is
            // set does the pager move to page 2 and the labels get bound again; otherwise nothing
            // happens.
            case 1900: // Ao0100
            case 1904: // Ao0500
            case 1905: // Ao0600
                if(St0000.pendingPageSwitch) {
                    currentPage = 2;
                    introPager.setCurrentItem(currentPage, true);
                    St0000.pendingPageSwitch = false;
                    // The page 2 views may not exist yet, so polling restarts for that page's ids.
                    scheduleStageCheck();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, arg2);
                break;
        }

    }



    @Override
    public void onAttachedToWindow(){
        DebugLog.logEnter();
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // Defaults to page 0 when the extra is absent; it is read before initPager, which shows
        // this page.
        currentPage = getIntent().getIntExtra("INTRO_PAGE",0);
        loginCancelled = false;
        setContentView(R.layout.activity_intro);
        // Created before initPager because initPager posts to it through scheduleStageCheck.
        handler = new Handler();
        initPager();

        instance = this;
        gaScreenName1 = getString(R.string.GA_SCREEN_NAME_ST0000_01);
        gaScreenName2 = getString(R.string.GA_SCREEN_NAME_ST0000_02);
        gaScreenName3 = getString(R.string.GA_SCREEN_NAME_ST0000_03);
        gaScreenName4 = getString(R.string.GA_SCREEN_NAME_ST0000_04);
        gaScreenName5 = getString(R.string.GA_SCREEN_NAME_ST0000_05);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Arms the check in run() by setting pendingStage to 1 and posting this activity as a Runnable
     * after 12 ms. If it is called again before a post runs, two posts are queued; the first one
     * to find the views removes the rest with removeCallbacks.
     */
    private void scheduleStageCheck() {
        pendingStage = 1;
        handler.postDelayed(this, 12);
    }

    @Override
    public void run(){
        if (pendingStage == 1) {
            int id_text_ver = 0;
            int id_text_link_license = 0;
            int id_text_link_customer_info = 0;

            switch(currentPage) {
            case 0:
                id_text_ver = R.id.ST0000_TEXT_VERSION;
                id_text_link_license = R.id.ST0000_TEXT_LINK_LICENSE;
                id_text_link_customer_info = R.id.ST0000_TEXT_LINK_CUSTOMER_INFO;
                break;
            case 1:
                id_text_ver = R.id.ST0000_TEXT_VERSION2;
                id_text_link_license = R.id.ST0000_TEXT_LINK_LICENSE2;
                id_text_link_customer_info = R.id.ST0000_TEXT_LINK_CUSTOMER_INFO2;
                break;
            case 2:
                id_text_ver = R.id.ST0000_TEXT_VERSION3;
                id_text_link_license = R.id.ST0000_TEXT_LINK_LICENSE3;
                id_text_link_customer_info = R.id.ST0000_TEXT_LINK_CUSTOMER_INFO3;
                break;
            case 3:
                id_text_ver = R.id.ST0000_TEXT_VERSION4;
                id_text_link_license = R.id.ST0000_TEXT_LINK_LICENSE4;
                id_text_link_customer_info = R.id.ST0000_TEXT_LINK_CUSTOMER_INFO4;
                break;
            case 4:
                id_text_ver = R.id.ST0000_TEXT_VERSION5;
                id_text_link_license = R.id.ST0000_TEXT_LINK_LICENSE5;
                id_text_link_customer_info = R.id.ST0000_TEXT_LINK_CUSTOMER_INFO5;
                break;
            }

            // ページのビューが生成されるまで再試行する
            TextView t = (TextView) findViewById(id_text_ver);
            // Finding the version view marks the page as inflated. Its labels are filled,
            // pendingStage becomes 2 so stray posts do nothing, and queued posts are removed.
            // Otherwise it posts itself again in 12 ms, with no limit on retries.
            if (t != null){
                setPageTran(id_text_ver);
                setupLinkClicks(id_text_link_license, id_text_link_customer_info);
                pendingStage = 2;
                handler.removeCallbacks(this);
            }
            else {
                handler.postDelayed(this, 12);
            }
        }
    }

    /**
     * Both ids must resolve to views, because the listeners are set without null checks; run()
     * calls this only after the version view of the same page is found. URL keys 221 and 222 are
     * resolved by AppState's lifecycle manager and opened through openLink.
     */
    private void setupLinkClicks(int id_text_link_license, int id_text_link_customer_info) {
        TextView t;

        t = (TextView) findViewById(id_text_link_license);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppState.getLifecycleManager().getUrl(221);
                String title = getString(R.string.St0000_WEBVIEW_TITLE_LICENSE);
                openLink(url, title,true);
            }
        });

        t = (TextView) findViewById(id_text_link_customer_info);
        t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppState.getLifecycleManager().getUrl(222);
                String title = getString(R.string.St0000_WEBVIEW_TITLE_CUSTOMER_INFO);
                openLink(url, title,true);
            }
        });
    }

    /**
     * Writes the St0000_VERSION string followed by getVersionCode() into the given view.
     */
    private void setPageTran(int resourceId) {
        String text = getString(R.string.St0000_VERSION) + getVersionCode();
        TextView textView = (TextView) findViewById(resourceId);
        textView.setText(text);
    }

    /**
     * Request code 1900 sends the result to the shared account-opening case in onActivityResult;
     * the transition override runs right after the launch.
     */
    private void openNewAccount() {
        Intent intent = new Intent(getApplicationContext(), Ao0100.class);
        startActivityForResult(intent, 1900);
        ActivityTransition.overrideEnterTransition(this, 2);
    }

    /**
     * Passes IS_MODAL and FORM_ID 1002, plus a CardState naming the stored identity document type,
     * or LICENCE when none is stored; the result returns under 1904.
     */
    private void openModalForm() {
        Intent i = new Intent(getApplicationContext(), Ao0500.class);
        Bundle b = new Bundle();
        b.putBoolean("IS_MODAL", true);
        b.putInt("FORM_ID", 1002);

        // スキャンすべきカードのタイプ情報を取得
        CardState cardState = new CardState();
        cardState.cardType = AccountOpeningStore.getIdentificationDocumentType(getApplicationContext()).orElse(CardType.LICENCE);
        b.putSerializable(getString(R.string.AO_ADDITIONAL_DATA), cardState);

        i.putExtras(b);
        startActivityForResult(i, 1904);
        ActivityTransition.overrideEnterTransition(this, 2);
    }

    /**
     * Uses the same card-type lookup as openModalForm, but sends RESHOOT instead of IS_MODAL and
     * returns under 1905.
     */
    private void openReshoot() {
        Intent intentAo0600 = new Intent(getApplicationContext(), Ao0600.class);

        // 後続画面へ引き渡す追加引数を設定
        Bundle args = new Bundle();
        args.putInt("FORM_ID", 1002);
        args.putBoolean("RESHOOT", true);

        // スキャンすべきカードのタイプ情報を取得
        CardState cardState = new CardState();
        cardState.cardType = AccountOpeningStore.getIdentificationDocumentType(getApplicationContext()).orElse(CardType.LICENCE);
        args.putSerializable(getString(R.string.AO_ADDITIONAL_DATA), cardState);

        intentAo0600.putExtras(args);

        startActivityForResult(intentAo0600, 1905);
        ActivityTransition.overrideEnterTransition(this, 2);
    }

    /**
     * Advances one page and sets currentPage to 1 outright, so it matches the pager only when
     * pressed on page 0. It then restarts the label check for page 1.
     */
    public void onClickStart(View view) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK)
                ,getString(R.string.FIREBASE_ST0000_ITEM_ID_01)
        );
        if(introPager!=null) {
            introPager.setCurrentItem(introPager.getCurrentItem()+1, true);
            currentPage = 1;
            scheduleStageCheck();
        }
    }

    public void onClickReshoot(View view) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK)
                ,getString(R.string.FIREBASE_ST0000_ITEM_ID_02)
        );
        // A skipped liveness check leads to the reshoot screen; otherwise the modal form opens.
        if (AccountOpeningStore.isSkippedLiveness(this)) {
            this.openReshoot();
        } else {
            this.openModalForm();
        }
    }

    /**
     * Logs analytics only when currentPage is 1, then opens login under request code 100, which
     * onActivityResult handles.
     */
    public void onClickLogin(View view) {
        if(currentPage == 1) {
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK)
                    , getString(R.string.FIREBASE_ST0000_ITEM_ID_06)
            );
        }
        Intent intent = new Intent(getApplicationContext(), Rg0100.class);
        startActivityForResult(intent, 100);
    }

    public void onClickWebsiteApply(View view) {
        // Opens URL key 211 from the lifecycle manager through openLink, with the website title.
        String url = AppState.getLifecycleManager().getUrl(211);
        String title = getString(R.string.St0000_WEBVIEW_TITLE_WEBSITE);
        openLink(url, title,true);
    }
    /**
     * Pages 1 to 4 each log their own analytics item before the FAQ link opens; page 0 opens it
     * without logging.
     */
    public void onClickHelp(View view) {
        String url = AppState.getLifecycleManager().getUrl(212);
        String title = getString(R.string.St0000_WEBVIEW_TITLE_FAQ);
        switch (currentPage) {
            case 1:
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK)
                        , getString(R.string.FIREBASE_ST0000_ITEM_ID_08)
                );
                break;
            case 2:
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK)
                        , getString(R.string.FIREBASE_ST0000_ITEM_ID_04)
                );
                break;
            case 3:
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK)
                        , getString(R.string.FIREBASE_ST0000_ITEM_ID_05)
                );
                break;
            case 4:
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK)
                        , getString(R.string.FIREBASE_ST0000_ITEM_ID_03)
                );
                break;
        }
        openLink(url, title,true);
    }

    public void onClickNewAccount(View view) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK)
                ,getString(R.string.FIREBASE_ST0000_ITEM_ID_07)
        );
        openNewAccount();
    }
}

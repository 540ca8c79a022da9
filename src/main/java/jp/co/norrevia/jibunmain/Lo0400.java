/*
 * Internal menu overlay that closes itself on any background touch or menu choice. While resumed,
 * a single-thread scheduler fires every 2000 ms and posts a two-phase ripple animation of two
 * circle views to the UI thread. The bottom menu slides between an open panel and a closed bar,
 * using the panel height measured in onWindowFocusChanged. A menu tap sets one St0100 flag for the
 * chosen item and finishes. A background touch closes the screen, and finish applies transition 11
 * after a rightward swipe and 10 otherwise.
 */
package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.LoCircleView;

/** 内部メニュー表示画面 */
public class Lo0400 extends BaseActivity {

    /**
     * Shared by the open and close slides.
     */
    private static long menuAnimDuration = 250; // メニューアニメーション時間(ms)

    //===============================================//

    /** スワイプ：右方向フラグ */
    private boolean swipedRight = false;
    /** スケジューラー */
    private ScheduledExecutorService scheduler = null;
    /** ハンドラ */
    Handler uiHandler = new Handler();
    /** アニメーションタスクを実行する */
    private final Runnable animationTask = new Runnable()
    {
        // This runs on the scheduler's background thread, so it posts to uiHandler; a Handler
        // built with no arguments during construction is tied to the main thread, where views may
        // be touched.
        public void run()
        {
            uiHandler.post(new Runnable()
            {
                public void run()
                {
                    animateCircles();
                }
            });
        }
    };
    /** 波紋アニメーションを開始 */
    private void animateCircles() {

        // The views are looked up on each cycle instead of being cached.
        final LoCircleView circle1 = (LoCircleView) findViewById(R.id.LO_CIRCLE01);
        final LoCircleView circle2 = (LoCircleView) findViewById(R.id.LO_CIRCLE02);

        // 初期設定
        circle1.setAlpha(0.0f);
        // circle1 starts fully transparent, then fades in.
        circle1.setVisibility(View.VISIBLE);

        // アニメーションセット
        AnimationBuilder anim = ViewAnimator.animate(circle1);
        // Phase one, 1000 ms: circle1 grows from 80% to full size while its alpha follows the 0 to
        // 0.8 range.
        anim.scale(0.8f, 1.0f);
        anim.duration(1000L);
        anim.custom(new AnimationListener.Update<LoCircleView>()
        {
            @Override
            public void update(LoCircleView target, float value)
            {
                target.setAlpha(value);
            }
        }, new float[]{0.0f, 0.8f});

        // When phase one ends, circle1 fades out over 750 ms while circle2 expands over 1000 ms.
        // The two cycles of 1000 ms add up to 2000 ms, which equals the scheduling period, so the
        // next ripple starts just as circle2 finishes.
        anim.onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {

                AnimationBuilder anim = ViewAnimator.animate(circle1);
                anim.duration(750L);
                anim.custom(new AnimationListener.Update<LoCircleView>()
                {
                    @Override
                    public void update(LoCircleView target, float value)
                    {
                        // value runs from 0 to 0.8, so alpha falls from 0.8 to 0; halfway, a value
                        // of 0.4 gives alpha 0.4.
                        target.setAlpha(0.8f - value);
                    }
                }, new float[]{0.0f, 0.8f});
                anim.start();


                // 初期設定
                circle2.setVisibility(View.VISIBLE);
                circle2.setAlpha(1.0f);

                // アニメーションセット
                AnimationBuilder anim2 = ViewAnimator.animate(circle2);
                // circle2 grows from 102% to 113% while alpha goes 0.4 - value, falling from 0.4
                // to 0 as value runs from 0 to 0.4.
                anim2.scale(1.02f, 1.13f);
                anim2.duration(1000L);
                anim2.custom(new AnimationListener.Update<LoCircleView>()
                {
                    @Override
                    public void update(LoCircleView target, float value)
                    {
                        target.setAlpha(0.4f - value);
                    }
                }, new float[]{0.0f, 0.4f});
                anim2.start();

            }

        });

        anim.start();

    }

    //===============================================//

    /** 画面を閉じる操作のtrack */
    private void trackMenuTap() {
        // Sent when a background touch closes the screen.
        AnalyticsTracker.trackEvent(this,
            getString(R.string.GA_CATEGORY_INTERNALMENU),
            getString(R.string.GA_ACTION_TAP),
            getString(R.string.GA_LABEL_LO0400_01));
    }

    /** 終了時にスワイプ方向に応じた遷移アニメーションを設定 */
    @Override
    public void finish() {
        // The transition is applied after super.finish: 11 when swipedRight is set, 10 otherwise.
        super.finish();
        ActivityTransition.applyTransition(this, swipedRight ? 11 : 10);
    }

    /** メニューボタン押下：内部メニュー選択時処理 @param view view */
    public void onClickMenu(View view)
    {
        St0100.resetLaunchState();

        // Each item has a layout id and a button id sharing one case, so tapping the row or its
        // button acts the same. Ids not listed set no flag.
        switch (view.getId()) {
            case R.id.LO0400_MENU_LAYOUT_ATMLOCK:
            case R.id.LO0400_MENU_BUTTON_ATMLOCK:
                AnalyticsTracker.trackEvent(this,
                    getString(R.string.GA_CATEGORY_INTERNALMENU),
                    getString(R.string.GA_ACTION_TAP),
                    getString(R.string.GA_LABEL_LO0400_02));
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                    getString(R.string.GA_LABEL_LO0400_02));
                St0100.setNeedsRestart(true);
                break;
            case R.id.LO0400_MENU_LAYOUT_IBLOCK:
            case R.id.LO0400_MENU_BUTTON_IBLOCK:
                AnalyticsTracker.trackEvent(this,
                    getString(R.string.GA_CATEGORY_INTERNALMENU),
                    getString(R.string.GA_ACTION_TAP),
                    getString(R.string.GA_LABEL_LO0400_03));
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                    getString(R.string.GA_LABEL_LO0400_03));
                St0100.setOutSideStart(true);
                break;
            case R.id.LO0400_MENU_LAYOUT_TL0100:
            case R.id.LO0400_MENU_BUTTON_TL0100:
                AnalyticsTracker.trackEvent(this,
                    getString(R.string.GA_CATEGORY_INTERNALMENU),
                    getString(R.string.GA_ACTION_TAP),
                    getString(R.string.GA_LABEL_LO0400_04));
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                    getString(R.string.GA_LABEL_LO0400_04));
                St0100.setReloadRequested(true);
                break;
            case R.id.LO0400_MENU_LAYOUT_MP0100:
            case R.id.LO0400_MENU_BUTTON_MP0100:
                AnalyticsTracker.trackEvent(this,
                    getString(R.string.GA_CATEGORY_INTERNALMENU),
                    getString(R.string.GA_ACTION_TAP),
                    getString(R.string.GA_LABEL_LO0400_05));
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                    getString(R.string.GA_LABEL_LO0400_05));
                St0100.setPushStart(true);
                break;
        }

        // Every tap closes the screen, whichever id matched.
        finish();
    }

    /** メニュー閉じる 
     * @param view */
    public void onClickMenuClose(View view)
    {

        final LinearLayout menuOpen = (LinearLayout) findViewById(R.id.LO0400_MENU_OPEN);
        final LinearLayout menuClose = (LinearLayout) findViewById(R.id.LO0400_MENU_CLOSE);

        final AnimationBuilder anim = ViewAnimator.animate(menuOpen);
        anim.dp();
        // Moves the open panel down by menuHeight. The panel is swapped for the closed bar only
        // when the animation stops, so it stays visible while it slides.
        anim.translationY(0f,menuHeight);
        anim.duration(menuAnimDuration);
        anim.onStop(new AnimationListener.Stop() {
            @Override
            public void onStop() {
                menuOpen.setVisibility(View.GONE);
                menuClose.setVisibility(View.VISIBLE);
            }
        });
        anim.start();

    }

    /** メニュー開く
     * @param view */
    public void onClickMenuOpen(View view)
    {

        final LinearLayout menuOpen = (LinearLayout) findViewById(R.id.LO0400_MENU_OPEN);
        final LinearLayout menuClose = (LinearLayout) findViewById(R.id.LO0400_MENU_CLOSE);

        // On opening, the panel is made visible first and then slid up from menuHeight to 0.
        menuClose.setVisibility(View.GONE);
        menuOpen.setVisibility(View.VISIBLE);

        final AnimationBuilder anim = ViewAnimator.animate(menuOpen);
        anim.dp();
        anim.translationY(menuHeight, 0f);
        anim.duration(menuAnimDuration);
        anim.start();

    }

    /** onCreate
     * @param savedInstanceState savedInstanceState */
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        setScreenId("LO0400");
        setContentView(R.layout.lo0400);
        // The layout is set before the readiness check, so the home redirect happens after
        // setContentView.
        RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.linear);

        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        // タッチイベント用初期化
        linearLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                // ACTION_MASK removes the pointer index bits, so multi-touch actions match these
                // cases.
                switch (e.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // タッチ開始位置
                        touchDownX = e.getX();
                        break;
                    // A right swipe means lifting more than 10 px to the right of the touch-down
                    // point. Down at 100 and up at 115 gives transition 11; up at 105, or any
                    // leftward move, gives 10. Any lift, including a plain tap, closes the screen.
                    case MotionEvent.ACTION_UP:
                        // タッチ終了位置
                        touchUpX = e.getX();

                        // スワイプ判定
                        if( (touchDownX + 10) < touchUpX) {
                            // 右スワイプ
                            swipedRight = true;
                        }

                        trackMenuTap();        // タップ時のGA設定
                        finish();               // スタック落とす
                        break;
                }
                // Returning false leaves the event to the view's own handling.
                return false;
            }
        });

        getApplicationContext();
        // Each newly created screen starts with no swipe recorded.
        swipedRight = false;

    }

    /* backkey押下イベント */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       // 抑制
       if(keyCode == KeyEvent.KEYCODE_BACK)
          return false;
       // The back key returns false without calling super.onKeyDown, so the default back handling
       // is skipped; other keys get the base behaviour.
       return super.onKeyDown(keyCode, event);
    }

    /* Pause時処理 */
    @Override
    public void onPause() {
        super.onPause();
        // Stops further ripple cycles. The field is set to null, and onResume builds a fresh
        // scheduler.
        scheduler.shutdown();
        scheduler = null;
    }

    /* Resume時処理 */
    @Override
    public void onResume() {
        DebugLog.logEnter();
        // A new scheduler is created on each resume. The first ripple runs at once with delay 0,
        // then again every 2000 ms.
        super.onResume();
        // スケジューラを生成
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // タスクを設定し、実行
        scheduler.scheduleAtFixedRate(animationTask, 0, 2000, TimeUnit.MILLISECONDS);
    }

    /** Window Focus変更イベント */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Runs on every focus change, gained or lost. It re-measures the panel height, which is
        // only known after layout, and resets the menu to the closed bar.
        final LinearLayout menuOpen = (LinearLayout) findViewById(R.id.LO0400_MENU_OPEN);
        final LinearLayout menuClose = (LinearLayout) findViewById(R.id.LO0400_MENU_CLOSE);

        // アニメーション幅を設定（レイアウト決定後に値が登録される）
        this.menuHeight = menuOpen.getHeight();
        // メニューのViewを切り替え
        menuOpen.setVisibility(View.GONE);
        menuClose.setVisibility(View.VISIBLE);
    }

    /** タッチイベント用 */
    private float touchDownX; // 開始位置（X軸）
    /** タッチイベント用 */
    private float touchUpX; // 終了位置（X軸）
    /** タッチイベント用：アニメーション位置設定対象 */
    private long menuHeight;   // メニューの高さ
}

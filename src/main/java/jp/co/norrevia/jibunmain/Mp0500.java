/*
 * Shows free-transaction counts and a stage icon from StageInfo, a cash card view, and a link to a
 * detail web page. onCreate exits to the top page if the app state is not ready; otherwise it
 * binds the detail link, shows the deposit-count area only in secondary mode "ON", and starts
 * batch 1701. The batch result returns as request 900, where showFreeCounts fills the labels
 * unless the result code is -10. onResume refreshes the card and its stage icon each time the
 * screen returns.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.StageInfo;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.card.MyCardView;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;

public class Mp0500 extends BaseCommActivity {
    /**
     * Stage code to icon, filled once in the static block. Any code outside "01" to "05" falls
     * back to mp_icon_stage_00.
     */
    private static final Map<String, Integer> stageIcons = new HashMap<>();

    /**
     * Anonymous MenuHost that returns null for its activity and fragment; openJibunPlusDetail uses
     * only its menu history.
     */
    private MenuHost jibunPlusDetailDelegate;

    private MenuHistory jibunPlusCardView;

    private MyCardView myCashCard;

    /**
     * Passes the page-transition key both as the PageTran extra and to the enter transition of the
     * fragment's activity.
     */
    public static void startForResult(Fragment fromFragment, int requestCode, int pageTranKey) {
        FragmentActivity fromActivity = fromFragment.getActivity();
        Intent intent = new Intent(fromActivity, Mp0500.class);
        intent.putExtra("PageTran", pageTranKey);
        fromFragment.startActivityForResult(intent, requestCode);
        ActivityTransition.overrideEnterTransition(fromActivity, pageTranKey);
    }

    private String setPageTran(int id) {
        DebugLog.logEnter();
        return AppState.getLifecycleManager().getMessage(id, 0);
    }

    /**
     * Promotes JIBUN_PLUS in the menu history before opening message 149 as a link, with the
     * detail title.
     */
    private void openJibunPlusDetail() {
        DebugLog.logEnter();
        AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_MP0500));
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_MP0500));
        this.jibunPlusDetailDelegate.getMenuHistory().promote("JIBUN_PLUS");
        openLink(setPageTran(149), getString(R.string.MP0500_WEBVIEW_TITLE_JIBUN_PLUS_DETAIL), true);
    }

    private void bindJibunPlusDetail() {
        findViewById(R.id.MP0500_JIBUN_PLUS_DETAIL_AREA).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Mp0500.this.openJibunPlusDetail();
            }
        });
        TransitionIconHelper.setImageIcon((ImageView) findViewById(R.id.MP0500_JIBUN_PLUS_DETAIL_ICON), setPageTran(149));
    }

    /**
     * The batch result comes back through onActivityResult as request 900.
     */
    private void requestJibunPlusInfo() {
        List<Integer> batchTypes = new ArrayList<>();
        batchTypes.add(Integer.valueOf(1701));
        startBatchCommActivity(batchTypes, null, true, true);
    }

    private void refreshMyCashCard() {
        this.myCashCard.updateAccount();
    }

    /**
     * Fills five labels from StageInfo and picks the stage icon. Example: stage "03" shows
     * mp_icon_stage_03 and returns early, while "06" or a null StageInfo reaches mp_icon_stage_00.
     * With null StageInfo every label shows the error string.
     */
    private void showFreeCounts() {
        DebugLog.logEnter();
        TextView otherFreeCountLabel = (TextView) findViewById(R.id.MP0500_OTHER_FREE_COUNT);
        TextView withdrawalFreeCountLabel = (TextView) findViewById(R.id.MP0500_WITHDRAWAL_FREE_COUNT);
        TextView withdrawalJpFreeCountLabel = (TextView) findViewById(R.id.MP0500_WITHDRAWAL_JPBANK_FREE_COUNT);
        TextView depositFreeCountLabel = (TextView) findViewById(R.id.MP0500_DEPOSIT_FREE_COUNT);
        TextView depositJpFreeCountLabel = (TextView) findViewById(R.id.MP0500_DEPOSIT_JPBANK_FREE_COUNT);
        ImageView stageCardView = (ImageView) findViewById(R.id.MP0500_STAGE_ICON);
        StageInfo stageInfo = AppState.getBridge();
        if (stageInfo != null) {
            otherFreeCountLabel.setText(stageInfo.getFreeCountYearly());
            withdrawalFreeCountLabel.setText(stageInfo.getFreeCountMonthly());
            withdrawalJpFreeCountLabel.setText(stageInfo.getFreeCountWeekly());
            depositFreeCountLabel.setText(stageInfo.getFreeCountDaily());
            depositJpFreeCountLabel.setText(stageInfo.getFreeCountSpecial());
            String stageName = stageInfo.getStageName();
            if (stageIcons.containsKey(stageName)) {
                stageCardView.setImageResource(((Integer) stageIcons.get(stageName)).intValue());
                return;
            }
        } else {
            String strError = getString(R.string.STAGE_INFO_ERROR_FREE_COUNT);
            otherFreeCountLabel.setText(strError);
            withdrawalFreeCountLabel.setText(strError);
            withdrawalJpFreeCountLabel.setText(strError);
            depositFreeCountLabel.setText(strError);
            depositJpFreeCountLabel.setText(strError);
        }
        stageCardView.setImageResource(R.drawable.mp_icon_stage_00);
    }

    public void updateCardState() {
        this.myCashCard.updateStageIcon();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        DebugLog.logEnter();
        switch (requestCode) {
            // Any result other than -10, including a failed batch, shows the counts. -10 opens the
            // timeline with 704 and -1.
            case 900:
                if (resultCode != -10) {
                    showFreeCounts();
                    return;
                } else {
                    startTimelineScreen(704, -1);
                    return;
                }
            default:
                super.onActivityResult(requestCode, resultCode, resultIntent);
                return;
        }
    }

    public void onClickBack(View v) {
        DebugLog.logEnter();
        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        if (AppState.isNotReady()) {
            openTopPage();
            return;
        }
        openExternalUrl("MP0500");
        setContentView(R.layout.mp0500);
        bindJibunPlusDetail();
        String depositVisibility = AppState.getHelper().getSecondaryMode();
        LinearLayout depositArea = (LinearLayout) findViewById(R.id.MP0500_DEPOSIT_FREE_COUNT_AREA);
        LinearLayout depositAreaLine = (LinearLayout) findViewById(R.id.MP0500_DEPOSIT_FREE_COUNT_AREA_UNDERLINE);
        // GONE unless the mode is exactly "ON"; calling equals on the literal also copes with a
        // null mode.
        int visibility = 8;
        if ("ON".equals(depositVisibility)) {
            visibility = 0;
        }
        depositArea.setVisibility(visibility);
        depositAreaLine.setVisibility(visibility);
        // The delegate is created before jibunPlusCardView is assigned, but getMenuHistory reads
        // the field at call time, so it returns the instance created on the next statement.
        this.jibunPlusDetailDelegate = new MenuHost() {
            @Override
            public TimelineRootActivity getActivity() {
                return null;
            }

            @Override
            public MenuHistory getMenuHistory() {
                return Mp0500.this.jibunPlusCardView;
            }

            @Override
            public Fragment getFragment() {
                return null;
            }
        };
        // The detail request is sent last, after the card view has started listening for layout.
        this.jibunPlusCardView = new MenuHistory(getApplicationContext());
        this.myCashCard = (MyCardView) findViewById(R.id.myCashCard);
        this.myCashCard.listenForLayout();
        requestJibunPlusInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            // Back (4) always leaves with result 9003, and Search (84) is consumed.
            case 4:
                onClickBack(null);
                return true;
            case 84:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Runs on each return to the screen, so the screen view is tracked and the card is refreshed
     * every time, not only after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_MP0500));
        refreshMyCashCard();
        updateCardState();
    }

    static {
        stageIcons.put("01", Integer.valueOf(R.drawable.mp_icon_stage_01));
        stageIcons.put("02", Integer.valueOf(R.drawable.mp_icon_stage_02));
        stageIcons.put("03", Integer.valueOf(R.drawable.mp_icon_stage_03));
        stageIcons.put("04", Integer.valueOf(R.drawable.mp_icon_stage_04));
        stageIcons.put("05", Integer.valueOf(R.drawable.mp_icon_stage_05));
    }
}

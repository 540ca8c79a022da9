/*
 * Runs the consent step. The user must tick all three check boxes before the Next button is
 * enabled, and Next opens Ao1500 with request 1918. Five text links each open a policy page,
 * fetched by number from the lifecycle manager, in an in-app view with its own title. Back or the
 * back key clears the applicant info and Ao0200's shared state, then finishes with result 1902.
 * onCreate must inflate the layout in setupScreen before initViews looks up the views; this also
 * fills checkBoxes and nextButton, which onClickCheckBox relies on.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ao0300 extends ApplicationFlowActivity {

    /**
     * Null until initViews runs; onClickCheckBox and allCheckBoxesChecked assume it holds exactly
     * the three boxes from the layout.
     */
    private List<CheckBox> checkBoxes = null;
    private Button nextButton = null;

    private void initCheckBoxes() {
        this.checkBoxes = new ArrayList<>();
        CheckBox checkBox1 = (CheckBox) findViewById(R.id.AO0300_ITEM_CHECKBOX_1);
        CheckBox checkBox2 = (CheckBox) findViewById(R.id.AO0300_ITEM_CHECKBOX_2);
        CheckBox checkBox3 = (CheckBox) findViewById(R.id.AO0300_ITEM_CHECKBOX_3);
        this.checkBoxes.add(checkBox1);
        this.checkBoxes.add(checkBox2);
        this.checkBoxes.add(checkBox3);
    }

    /**
     * setContentView must come before initViews, because every findViewById in the init methods
     * reads the inflated ao0300 layout.
     */
    private void setupScreen() {
        setScreenId("Ao0300");
        setContentView(R.layout.ao0300);
        requestId = 0;
        initViews();
    }

    /**
     * Rebuilds the list and then unchecks each box, so the boxes always start cleared, consistent
     * with Next starting disabled.
     */
    private void resetCheckBoxes() {
        initCheckBoxes();
        for (CheckBox checkBox : this.checkBoxes) {
            checkBox.setChecked(false);
        }
    }

    private void initNextButton() {
        this.nextButton = (Button) findViewById(R.id.AO0300_NEXT);
        // Starts disabled to match the unchecked boxes; only onClickCheckBox enables it.
        this.nextButton.setEnabled(false);
    }

    private void bindPolicyLinks() {
        TextView privacyPolicy = (TextView) findViewById(R.id.AO0300_TEXT_LINK_PRIVACY_POLICY);
        // Each link listener reads its URL (numbers 213 to 217) when clicked, logs a distinct
        // analytics item, and opens the page with a screen-specific title and true as the last
        // flag.
        privacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppState.getLifecycleManager().getUrl(213);
                String title = Ao0300.this.getString(R.string.AO0300_WEBVIEW_TITLE_PRIVACY_POLICY);
                AnalyticsTracker.logSelectContent(Ao0300.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), Ao0300.this.getString(R.string.FIREBASE_AO0300_ITEM_ID_05));
                Ao0300.this.openLink(url, title, true);
            }
        });
        TextView termsOfService = (TextView) findViewById(R.id.AO0300_TEXT_LINK_TERMS_OF_SERVICE);
        termsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppState.getLifecycleManager().getUrl(214);
                String title = Ao0300.this.getString(R.string.AO0300_WEBVIEW_TITLE_TERMS_OF_SERVICE);
                AnalyticsTracker.logSelectContent(Ao0300.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), Ao0300.this.getString(R.string.FIREBASE_AO0300_ITEM_ID_06));
                Ao0300.this.openLink(url, title, true);
            }
        });
        TextView appTermsOfService = (TextView) findViewById(R.id.AO0300_TEXT_LINK_APP_TERMS_OF_SERVICE);
        appTermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppState.getLifecycleManager().getUrl(215);
                String title = Ao0300.this.getString(R.string.AO0300_WEBVIEW_TITLE_APP_TERMS_OF_SERVICE);
                AnalyticsTracker.logSelectContent(Ao0300.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), Ao0300.this.getString(R.string.FIREBASE_AO0300_ITEM_ID_07));
                Ao0300.this.openLink(url, title, true);
            }
        });
        TextView notAntisocialForces = (TextView) findViewById(R.id.AO0300_TEXT_LINK_NOT_ANTISOCIAL_FORCES);
        notAntisocialForces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppState.getLifecycleManager().getUrl(216);
                String title = Ao0300.this.getString(R.string.AO0300_WEBVIEW_TITLE_NOT_ANTISOCIAL_FORCES);
                AnalyticsTracker.logSelectContent(Ao0300.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), Ao0300.this.getString(R.string.FIREBASE_AO0300_ITEM_ID_09));
                Ao0300.this.openLink(url, title, true);
            }
        });
        TextView jitsutokuho = (TextView) findViewById(R.id.AO0300_TEXT_LINK_JITSUTOKUHO);
        jitsutokuho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = AppState.getLifecycleManager().getUrl(217);
                String title = Ao0300.this.getString(R.string.AO0300_WEBVIEW_TITLE_JITSUTOKUHO);
                AnalyticsTracker.logSelectContent(Ao0300.this.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), Ao0300.this.getString(R.string.FIREBASE_AO0300_ITEM_ID_11));
                Ao0300.this.openLink(url, title, true);
            }
        });
    }

    private void initViews() {
        resetCheckBoxes();
        initNextButton();
        bindPolicyLinks();
    }

    /**
     * Stops at the first unchecked box; for example, states checked, checked, unchecked return
     * false at the third box, and only three checked boxes return true.
     */
    private boolean allCheckBoxesChecked() {
        for (CheckBox checkBox : this.checkBoxes) {
            if (!checkBox.isChecked()) {
                return false;
            }
        }
        return true;
    }

    private void completeFlow() {
        // Clears the applicant info and Ao0200's request id and hash before finishing, so a fresh
        // pass through Ao0200 starts with no pending request.
        AppState.setApplicantInfo(null);
        Ao0200.resetState();
        // 1902 is also the request code Ao0200 used to launch this screen.
        setResult(1902);
        finish();
        ActivityTransition.overrideExitTransition(this, 1);
    }

    private void openNextStep() {
        startActivityForResult(new Intent(getApplicationContext(), Ao1500.class), 1918);
        ActivityTransition.overrideEnterTransition(this, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        // Every result, including 1918 from Ao1500, is handled only by the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0300_ITEM_ID_02));
        completeFlow();
    }

    public void onClickCheckBox(View view) {
        // A null view returns before the button state is recomputed.
        if (view == null) {
            return;
        }
        // The id only chooses which analytics item to log; an unmatched id logs nothing but still
        // reaches the button update below.
        switch (view.getId()) {
            case R.id.AO0300_ITEM_CHECKBOX_1:
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0300_ITEM_ID_04));
                break;
            case R.id.AO0300_ITEM_CHECKBOX_2:
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0300_ITEM_ID_08));
                break;
            case R.id.AO0300_ITEM_CHECKBOX_3:
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0300_ITEM_ID_10));
                break;
        }
        // Recomputed after every click, so unticking any box disables Next again.
        this.nextButton.setEnabled(allCheckBoxesChecked());
    }

    public void onClickClose(View view) {
        DebugLog.logEnter();
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0300_ITEM_ID_03));
        showCancelDialog();
    }

    /**
     * Does not recheck the boxes itself; reaching it depends on the button having been enabled by
     * onClickCheckBox.
     */
    public void onClickNext(View view) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0300_ITEM_ID_01));
        openNextStep();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        setupScreen();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            // Back key (4) takes the same path as the back button, so it also clears the shared
            // state; search key (84) is consumed and ignored.
            case 4:
                onClickBack(null);
                return true;
            case 84:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO0300));
    }
}

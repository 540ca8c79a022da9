/*
 * Shows the debit card screen: a banner web page, a card image that can be masked, and one of
 * three card-setup layouts chosen from three flags. onCreate binds the views and calls loadBanner.
 * loadBanner either starts a session reload (batch 501) or goes straight to checkCardStatus.
 * checkCardStatus either settles the flags locally or initializes TapAndPayHelper, whose callbacks
 * read pendingAction to decide how a token-status reply is handled. That field is 1 for the first
 * status check, 2 for the select-to-main-card tap and 3 after request 7002 returns. All results
 * end in updateCardViews, and the click handlers stay inert until checkCardStatus has set
 * resumable.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import androidx.fragment.app.FragmentTransaction;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.analytics.TapAndPayHelper;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.events.TextHolder;
import jp.co.norrevia.jibunmain.fragments.SimpleTutorialFragment;
import jp.co.norrevia.jibunmain.model.CardReader;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.prefs.MpCardStatus;
import jp.co.norrevia.jibunmain.prefs.TutorialStore;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.card.DebitCardView;

public class Mp0400 extends WebViewActivity implements TapAndPayHelper.TapAndPayCallback, TapAndPayHelper.TokenStatusListener {
    private LinearLayout quicPayLayout = null;
    private LinearLayout selectToMainCardLayout = null;
    private LinearLayout mainCardSelectedLayout = null;

    private DebitCardView debitCardView;

    /**
     * Feature gate: true only when checkCardStatus finds API 21+ and FeliCa, and cleared again by
     * failed readiness or status callbacks.
     */
    private boolean cardFeatureEnabled = false;
    /**
     * True once a token status other than 3 arrives, or when request 705 returns the flag; false
     * when the stored token id is missing or cleared.
     */
    private boolean cardProvisioned = false;
    /**
     * Overwritten by every onTokenStatus call with the reported selection, so it mirrors the last
     * status reply rather than the last user action.
     */
    private boolean cardSelected = false;

    /**
     * Tells the shared TapAndPayHelper callbacks which request they answer; 0 means none, and then
     * onTokenStatus only hides progress.
     */
    private int pendingAction = 0;
    /**
     * Set while the tutorial fragment is on screen so the Back key is not handled; cleared by
     * onEvent.
     */
    private boolean tutorialShowing = false;

    /**
     * With no session or an empty MP0400_URL, clears the session and requests batch 501 instead of
     * loading; checkCardStatus is then deferred until request 900 returns a 501 extra, so
     * resumable stays false and the click handlers do nothing meanwhile.
     */
    private void loadBanner() {
        ParamMap params = AppState.getSession();
        if (params == null || params.getValues().get("MP0400_URL").equals("")) {
            List<Integer> batchList = new ArrayList<>();
            AppState.setSession((ParamMap) null);
            batchList.add(Integer.valueOf(501));
            startBatchCommQuiet(batchList, null, true, true);
            this.bannerLocked = true;
            return;
        }
        updateOverlay(false, false);
        checkCardStatus();
        loadPage(this.webView, this.pageKey);
    }

    /**
     * Maps the three flags to layout visibility (8 is GONE, 0 is VISIBLE) and reports the matching
     * analytics screen on every call. Example: enabled, provisioned and not selected shows only
     * selectToMainCardLayout and reports MAIN_CARD_NOT_SET. When the feature is disabled, all
     * three layouts are hidden.
     */
    private void updateCardViews() {
        boolean isViewSwiped = false;
        if (this.cardFeatureEnabled) {
            if (this.cardProvisioned) {
                this.quicPayLayout.setVisibility(8);
                if (this.cardSelected) {
                    this.selectToMainCardLayout.setVisibility(8);
                    this.mainCardSelectedLayout.setVisibility(0);
                    isViewSwiped = true;
                } else {
                    this.selectToMainCardLayout.setVisibility(0);
                    this.mainCardSelectedLayout.setVisibility(8);
                }
            } else {
                this.quicPayLayout.setVisibility(0);
                this.selectToMainCardLayout.setVisibility(8);
                this.mainCardSelectedLayout.setVisibility(8);
            }
        } else {
            this.quicPayLayout.setVisibility(8);
            this.selectToMainCardLayout.setVisibility(8);
            this.mainCardSelectedLayout.setVisibility(8);
        }
        // Only the provisioned-and-selected branch counts as set; a disabled feature also reports
        // NOT_SET.
        int screenName;
        if (isViewSwiped) {
            screenName = R.string.GA_SCREEN_NAME_MP0400_MAIN_CARD_SET;
        } else {
            screenName = R.string.GA_SCREEN_NAME_MP0400_MAIN_CARD_NOT_SET;
        }
        AnalyticsTracker.showScreen(this, getString(screenName));
    }

    /**
     * Uses page transition key 2 as the default.
     */
    public static void startDebitCardScreen(Activity fromActivity, int requestCode) {
        startDebitCardScreenForResult(fromActivity, requestCode, 2);
    }

    /**
     * Only BaseActivity and BaseCommActivity get the page-transition start; any other activity is
     * started with no transition key.
     */
    public static void startDebitCardScreenForResult(Activity fromActivity, int requestCode, int pageTranKey) {
        Intent intent = new Intent(fromActivity.getApplicationContext(), Mp0400.class);
        if (fromActivity instanceof BaseActivity) {
            ((BaseActivity) fromActivity).startActivityForResultWithPageTran(intent, requestCode, pageTranKey);
        } else if (fromActivity instanceof BaseCommActivity) {
            ((BaseCommActivity) fromActivity).startActivityForResultWithPageTran(intent, requestCode, pageTranKey);
        } else {
            fromActivity.startActivityForResult(intent, requestCode);
        }
    }

    private String setPageTran(int id) {
        DebugLog.logEnter();
        return AppState.getLifecycleManager().getMessage(id, 0);
    }

    /**
     * Shows the status code i inside the formatted message. The dialog is not cancelable, so the
     * only ways out are OK or Back, and both re-render the card views. onTokenStatus relies on
     * this, because it skips updateCardViews before showing this dialog.
     */
    private void showErrorDialog(int i) {
        AnalyticsTracker.trackScreen(this, getString(R.string.GA_SCREEN_NAME_MP0430), String.valueOf(i));
        new AlertDialog.Builder(this).setTitle(R.string.JBK_SP_DEBIT_TITLE).setMessage(String.format(getString(R.string.MP0430_MESSAGE_FORMAT), Integer.valueOf(i))).
                setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Mp0400.this.updateCardViews();
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 4 is KEYCODE_BACK. The listener returns true for every key, so all key events
                // are consumed while the dialog is shown.
                if (keyCode == 4) {
                    Mp0400.this.updateCardViews();
                    dialog.dismiss();
                }
                return true;
            }
        }).setCancelable(false).show();
    }

    private String showProgress() {
        return TapAndPayHelper.getIssuerTokenId(getApplicationContext());
    }

    private boolean isDebitCardUsable() {
        return CardReader.isFelicaAvailable(getApplicationContext());
    }

    /**
     * Non-null and non-empty issuer token id returned by showProgress; an empty string counts as
     * no identifier.
     */
    private boolean hasCardIdentifier() {
        String tokenId = showProgress();
        return tokenId != null && !tokenId.isEmpty();
    }

    private void hideAllCardLayouts() {
        this.quicPayLayout.setVisibility(8);
        this.selectToMainCardLayout.setVisibility(8);
        this.mainCardSelectedLayout.setVisibility(8);
    }

    private boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= 21;
    }

    /**
     * Without a stored token id the card is treated as neither provisioned nor selected, and the
     * views are settled at once. With one, initialize only starts the async path; views and
     * progress are then settled in onReadyChanged and the status callbacks. resumable is set on
     * every path, even while that reply is still pending.
     */
    private void checkCardStatus() {
        boolean viewUpdateNeeded = false;
        if (isLollipopOrLater() && isDebitCardUsable()) {
            this.cardFeatureEnabled = true;
            if (hasCardIdentifier()) {
                TapAndPayHelper.getInstance().initialize(this, this);
            } else {
                this.cardProvisioned = false;
                this.cardSelected = false;
                viewUpdateNeeded = true;
            }
        } else {
            this.cardFeatureEnabled = false;
            viewUpdateNeeded = true;
        }
        if (viewUpdateNeeded) {
            updateCardViews();
            hideProgress();
        }
        this.resumable = true;
    }

    private void clearCardSetting() {
        TapAndPayHelper.clearIssuerTokenId(getApplicationContext());
    }

    /**
     * Fills the WebViewActivity fields used by loadPage. pageKey must match the key loadBanner
     * checks in the session values.
     */
    private void bindBannerViews() {
        this.contentContainer = (ViewGroup) findViewById(R.id.BANNER_PROGUESS_AREA);
        this.errorBanner = (LinearLayout) findViewById(R.id.MP0400_BANNER_LAYOUT);
        this.webView = (WebView) findViewById(R.id.BANNER_WEBVIEW);
        this.pageKey = "MP0400_URL";
    }

    /**
     * The card image needs the layout inflated first; onCreate calls this after setContentView.
     */
    private void setupDebitCard() {
        this.debitCardView = (DebitCardView) findViewById(R.id.DebitCard);
        this.debitCardView.setCardImageResource(R.drawable.mp_debitcard);
        this.debitCardView.positionCardContent();
        this.debitCardView.cardInfoRegion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Integer> batchKindList;
                Bundle extra;
                // With session info present, a tap only toggles the card mask. Otherwise batches
                // 1868 and 6001 are requested with KEY_REQUEST_KBN "2", and their outcome is
                // evaluated in onActivityResult under request 900.
                if (AppState.getSessionInfo() != null) {
                    Mp0400.this.debitCardView.toggleCardMask();
                    return;
                }
                DeviceInfoUtil.installSecurityProvider(Mp0400.this.getApplicationContext());
                batchKindList = new ArrayList<>();
                batchKindList.add(Integer.valueOf(1868));
                extra = new Bundle();
                extra.putString("KEY_REQUEST_KBN", "2");
                batchKindList.add(Integer.valueOf(6001));
                Mp0400.this.startBatchCommQuiet(batchKindList, extra, false, true);
            }
        });
        // The popup shown on long click uses the mp0130 layout, with this activity passed as both
        // host and listener.
        View menuView = getLayoutInflater().inflate(R.layout.mp0130, null);
        this.debitCardView.enableLongClickPopup(this, menuView, this);
        this.debitCardView.refreshCardDisplay();
    }

    /**
     * Must run after setContentView, since hideAllCardLayouts and updateCardViews dereference
     * these fields.
     */
    private void bindCardLayouts() {
        this.quicPayLayout = (LinearLayout) findViewById(R.id.MP0400_REGISTER_QUICPAY_LAYOUT);
        this.selectToMainCardLayout = (LinearLayout) findViewById(R.id.MP0400_SELECT_TO_MAIN_CARD_LAYOUT);
        this.mainCardSelectedLayout = (LinearLayout) findViewById(R.id.MP0400_MAIN_CARD_SELECTED_LAYOUT);
        TransitionIconHelper.setButtonIcon((Button) findViewById(R.id.MP0400_APPLICATION_FORDEBITDETAIL_BUTTON), setPageTran(198));
    }

    /**
     * Not cancelable by design choice only through OK; dismissing does not re-render the card
     * views.
     */
    private void showMainCardSettingError() {
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_MP0420));
        new AlertDialog.Builder(this).setTitle(R.string.JBK_SP_DEBIT_TITLE).setMessage(R.string.JBK_SP_DEBIT_MAIN_CARD_SETTING_ERROR_MESSAGE).setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();
    }

    /**
     * Shown only until TutorialStore records MP0410; the flag is cleared when onEvent receives the
     * fragment's TextHolder.
     */
    private void showTutorial() {
        if (!TutorialStore.isShown(this, "MP0410")) {
            SimpleTutorialFragment popup = SimpleTutorialFragment.newInstance("MP0410", getString(R.string.TUTORIAL_MP0410_TITLE), getString(R.string.TUTORIAL_MP0410_DESCRIPTION), null, 0, getString(R.string.TUTORIAL_MP0410_BUTTON));
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.mp0400_tutorial_container, popup);
            ft.commit();
            this.tutorialShowing = true;
        }
    }

    /**
     * During the first check (pendingAction 1), states 15002 and 15003 drop the stored token id
     * and show the unprovisioned layout, and any other state disables the feature. For other
     * pending actions the error is handled as onStatusFailed.
     */
    @Override
    public void onStatusError(int state) {
        DebugLog.logEnter();
        if (this.pendingAction != 1) {
            onStatusFailed();
        } else if (state == 15002 || state == 15003) {
            clearCardSetting();
            this.cardProvisioned = false;
            this.cardSelected = false;
            updateCardViews();
            hideProgress();
        } else {
            this.cardFeatureEnabled = false;
            updateCardViews();
            hideProgress();
        }
    }

    /**
     * Progress is hidden by every branch except case 2 with no selection, which hands over to the
     * token-selection request and leaves progress showing.
     */
    @Override
    public void onTokenStatus(int status, boolean selected) {
        DebugLog.logEnter();
        this.cardSelected = selected;
        boolean hideSpinner = false;
        switch (this.pendingAction) {
            case 1:
                // Status 3 clears the stored token id. Status 5 is the normal provisioned display.
                // Any other status keeps the card provisioned but shows it in an error dialog, and
                // the dialog's buttons do the re-render.
                if (status == 3) {
                    clearCardSetting();
                    this.cardProvisioned = false;
                    this.cardSelected = false;
                    updateCardViews();
                    hideProgress();
                    break;
                }
                this.cardProvisioned = true;
                if (status != 5) {
                    showErrorDialog(status);
                    hideProgress();
                    break;
                }
                updateCardViews();
                hideProgress();
                break;
            case 2:
                if (selected) {
                    updateCardViews();
                    hideSpinner = true;
                    break;
                }
                TapAndPayHelper.getInstance().requestSelectToken(this, showProgress());
                break;
            // Reached after request 7002. An unselected reply shows the error dialog but leaves
            // the views as they were.
            case 3:
                this.cardProvisioned = true;
                if (selected) {
                    updateCardViews();
                    hideSpinner = true;
                    break;
                }
                showMainCardSettingError();
                hideSpinner = true;
                break;
            default:
                hideSpinner = true;
                break;
        }
        if (hideSpinner) {
            hideProgress();
        }
    }

    @Override
    public void onTokenizeFailed() {
    }

    /**
     * When ready, starts the first status check by marking pendingAction 1; its reply arrives in
     * onTokenStatus, onStatusError or onStatusFailed. When not ready, the card feature is
     * disabled.
     */
    @Override
    public void onReadyChanged(boolean ready) {
        DebugLog.logEnter();
        if (ready) {
            this.pendingAction = 1;
            TapAndPayHelper.getInstance().getTokenStatus(this, this, showProgress());
            return;
        }
        this.cardFeatureEnabled = false;
        updateCardViews();
        hideProgress();
    }

    @Override
    public void onNotReady() {
        DebugLog.logEnter();
        showMainCardSettingError();
        hideProgress();
    }

    /**
     * pendingAction 1 disables the feature, 2 shows the main-card error, and 3 re-renders with the
     * cardSelected value set in onActivityResult. Any other value only hides progress.
     */
    @Override
    public void onStatusFailed() {
        DebugLog.logEnter();
        switch (this.pendingAction) {
            case 1:
                this.cardFeatureEnabled = false;
                updateCardViews();
                break;
            case 2:
                showMainCardSettingError();
                break;
            case 3:
                updateCardViews();
                break;
        }
        hideProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        DebugLog.logEnter();
        switch (requestCode) {
            // Request 705 comes from onClickRegisterQuicpay. The flags are applied only when both
            // extras are present. A non-null intent always returns here, and a null intent reaches
            // super only with result code 80.
            case 705:
                if (resultIntent != null) {
                    if (resultIntent.hasExtra("isCardProvisioned") && resultIntent.hasExtra("isCardSelected")) {
                        this.cardProvisioned = resultIntent.getBooleanExtra("isCardProvisioned", false);
                        this.cardSelected = resultIntent.getBooleanExtra("isCardSelected", false);
                        updateCardViews();
                    }
                    return;
                }
                if (resultCode != 80) {
                    return;
                }
                break;
            case 900:
                // A 501 result means the session reload started in loadBanner has finished, so the
                // deferred card check runs here. A result with no intent is ignored.
                if (resultIntent == null) {
                    return;
                }
                if (resultIntent.hasExtra(String.valueOf(501))) {
                    super.onActivityResult(requestCode, resultCode, resultIntent);
                    updateOverlay(false, false);
                    checkCardStatus();
                }
                // A missing 1868 extra or a 1868 value of 0 gives no error. A non-zero 6001 value
                // replaces it, and result code -4 overrides both. Example: 1868=0 and 6001=7 gives
                // error 7.
                int sessionError = resultIntent.getIntExtra(String.valueOf(1868), -1);
                int maskResult = resultIntent.getIntExtra(String.valueOf(6001), -1);
                int error = sessionError;
                if (!resultIntent.hasExtra(String.valueOf(1868)) || sessionError == 0) {
                    error = 0;
                }
                if (resultIntent.hasExtra(String.valueOf(6001)) && maskResult != 0) {
                    error = maskResult;
                }
                if (resultCode == -4) {
                    error = resultCode;
                }
                if (resultCode == -10) {
                    startTimelineScreen(requestCode, -1);
                    return;
                }
                // For a real error, an extra "14" sends the timeline the original request code and
                // returns. Otherwise the timeline is opened with 1868, except when the loader code
                // is S0002, and the card display is refreshed either way.
                if (error != 0 && error != -4) {
                    if (resultIntent.hasExtra(String.valueOf(14))) {
                        startTimelineScreen(requestCode, error);
                        return;
                    }
                    if (!AppState.getResourceLoader().getCode().equals("S0002")) {
                        startTimelineScreen(1868, error);
                    }
                } else {
                    // Card status is updated only when the 6001 extra is present and 0. A 501-only
                    // result has no 6001 extra, so maskResult is -1 and this returns before any
                    // refresh.
                    if (error != 0 || maskResult != 0) {
                        return;
                    }
                    MpCardStatus.setActive(false);
                    MpCardStatus.setVerified(true);
                }
                this.debitCardView.refreshCardDisplay();
                return;
            // RESULT_OK assumes the card is now selected, then re-queries with pendingAction 3 to
            // confirm. Any other result shows the main-card error.
            case 7002:
                MpCardStatus.setVerified(true);
                if (resultCode == Activity.RESULT_OK) {
                    this.cardSelected = true;
                    this.pendingAction = 3;
                    TapAndPayHelper.getInstance().getTokenStatus(this, this, showProgress());
                    return;
                }
                showMainCardSettingError();
                hideProgress();
                return;
            default:
                break;
        }
        // Both the default case and 705 with result 80 forward with request code 10001, not the
        // original one.
        super.onActivityResult(10001, resultCode, resultIntent);
    }

    /**
     * Like the other click handlers, does nothing until checkCardStatus has set resumable.
     */
    public void onClickAboutJbkSmartPhoneDebit(View v) {
        if (this.resumable) {
            AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_MP0400_01));
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_MP0400_ITEM_ID_01));
            openLink(setPageTran(198), getString(R.string.MP0400_WEBVIEW_TITLE_ABOUT_JBK_SP_DEBIT), true);
        }
    }

    /**
     * Marks card status verified before finishing with result 9003 and exit transition 2.
     */
    public void onClickBack(View v) {
        DebugLog.logEnter();
        MpCardStatus.setVerified(true);
        setResult(9003);
        finish();
        ActivityTransition.overrideExitTransition(this, 2);
    }

    public void onClickMyJcb(View v) {
        if (this.resumable) {
            AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_MP0400_03));
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_MP0400_ITEM_ID_03));
            openUrlInAnyApp(AppState.getLifecycleManager().getMessageWithParam(196, "2"));
        }
    }

    public void onClickRegisterQuicpay(View v) {
        if (this.resumable) {
            AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_MP0400_02));
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_MP0400_ITEM_ID_02));
            Mp0600.launch(this, 705);
        }
    }

    /**
     * pendingAction 2 routes the status reply to the select branch of onTokenStatus, which asks
     * for token selection when the card is not yet selected.
     */
    public void onClickSelectToMainCard(View v) {
        if (this.resumable) {
            AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_MP0400_04));
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_MP0400_ITEM_ID_04));
            updateOverlay(false, true);
            this.pendingAction = 2;
            TapAndPayHelper.getInstance().getTokenStatus(this, this, showProgress());
        }
    }

    /**
     * resumable is cleared before anything else so taps do nothing until the card check runs.
     * bindCardLayouts must precede hideAllCardLayouts and loadBanner, and createProgressOverlay
     * must precede loadBanner, whose path shows and hides progress.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        this.resumable = false;
        // Registration is paired with the unregister in onDestroy and is needed for onEvent to
        // receive the tutorial's TextHolder.
        EventBus.getDefault().register(this);
        showTutorial();
        openExternalUrl("MP0400");
        setContentView(R.layout.mp0400);
        bindCardLayouts();
        bindBannerViews();
        hideAllCardLayouts();
        setupDebitCard();
        MpCardStatus.setScanned(true);
        createProgressOverlay();
        loadBanner();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Uses greenrobot EventBus's onEvent naming. The event text is the tutorial id to record as
     * shown.
     */
    public void onEvent(TextHolder text) {
        TutorialStore.markShown(this, text._text);
        this.tutorialShowing = false;
    }

    /**
     * Back (4) is left unhandled while the tutorial shows. With no progress it leaves the screen.
     * While progress shows it is swallowed, unless a cancel button is visible, in which case it
     * hides progress. Search (84) is always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            case 4:
                if (this.tutorialShowing) {
                    return false;
                }
                if (!this.progressShowing) {
                    onClickBack(null);
                    return true;
                } else if (!this.cancelButtonVisible) {
                    return true;
                } else {
                    hideProgress();
                    return true;
                }
            case 84:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.debitCardView.refreshCardDisplay();
    }

    /**
     * Clears the verified flag that onClickBack and the 900 and 7002 results set.
     */
    @Override
    public void onStop() {
        super.onStop();
        MpCardStatus.setVerified(false);
    }
}

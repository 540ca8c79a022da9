/*
 * Drives an ATM screen whose card pane switches between a four-item menu and an ATM map. onCreate
 * binds the views, sizes the card panes and then runs a startup check that either shows a
 * first-use tutorial or starts a batch of communications. The results come back through
 * onActivityResult, which works through further steps (a confirmation dialog, the terms screen, a
 * login) and only at the end sets contentReady. Until contentReady is true, most click handlers
 * ignore taps. Child screens are started with request codes, and the result codes they return
 * decide whether this screen stays, refreshes, or passes the code up and finishes.
 */
package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.florent37.viewanimator.AnimationBuilder;
import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import device.binding.BindingException;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.fragments.FragmentUtils;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.UserConfirmPrefs;
import jp.co.norrevia.jibunmain.prefs.QuickMoneyStore;
import jp.co.norrevia.jibunmain.prefs.TutorialStore;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.card.AtmCardView;
import jp.co.norrevia.jibunmain.view.maps.JibunMapActivity;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;

/**
 * Screen showing the ATM menu, which can be switched to the ATM map view.
 */
public class Sa0100 extends JibunMapActivity implements NoticeDialogFragment.NoticeDialogListener {

    // The card view controller
    private AtmCardView atmCardView;

    // The various map and menu items
    private FrameLayout mapViewLabel;
    private LinearLayout atmMenuLabel;
    private RelativeLayout mapViewLayout;
    private LinearLayout disableMessageLayout;
    private LinearLayout atmMenuList;
    private ImageView menuButtonImage;
    private TextView mapButtonText;
    private TextView menuSummaryText;

    /**
     * Starts true and is read only when the menu-to-map animation ends: true shows the map pane,
     * false shows the disable message instead.
     */
    private boolean mapAvailable = true;

    // Menu items
    private ImageView menuIconTopLeft;
    private ImageView menuIconTopRight;
    private ImageView menuIconBottomLeft;
    private ImageView menuIconBottomRight;
    private TextView menuLabelTopLeft;
    private TextView menuLabelTopRight;
    private TextView menuLabelBottomLeft;
    private TextView menuLabelBottomRight;

    // The menu dimensions
    private int menuWidth;
    /**
     * Like menuWidth, filled from the card view in onWindowFocusChanged. Both stay 0 until the
     * first focus change, so a switch animation run before then moves the items by 0.
     */
    private int menuHeight;

    // The parent menu tracker
    private MenuHistory actionTracker;

    // The screen is configured and ready for processing.
    private boolean contentReady = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        // Reset on every creation; only the end of onActivityResult sets it true, so menu taps are
        // ignored while the startup steps are still running.
        contentReady = false;

        // When the app state is not ready, the home screen is opened and all setup below is
        // skipped, so the view fields stay null.
        if (AppState.isNotReady()) {
            openHomeScreen();
        } else {

            // Set up the content view
            setContentView(R.layout.sa0100);

            // Initialize action tracker
            actionTracker = new MenuHistory(getApplicationContext());
            // The host passed to bindMenuClick supplies only the menu history; its activity and
            // fragment are null.
            MenuHost menuHost = new MenuHost() {
                @Override
                public TimelineRootActivity getActivity() {
                    return null;
                }

                @Override
                public MenuHistory getMenuHistory() {
                    return actionTracker;
                }

                @Override
                public Fragment getFragment() {
                    return null;
                }
            };

            //
            // Get a reference to all views
            //

            atmCardView = (AtmCardView) findViewById(R.id.mycard);
            mapViewLabel = (FrameLayout) findViewById(R.id.mapview_label);
            atmMenuLabel = (LinearLayout) findViewById(R.id.atm_menu_label);
            mapViewLayout = (RelativeLayout) findViewById(R.id.mapview_layout);
            disableMessageLayout = (LinearLayout) findViewById(R.id.mapView_disableMessage);
            atmMenuList = (LinearLayout) findViewById(R.id.atmMenuList);
            menuButtonImage = (ImageView) findViewById(R.id.menuButton);
            mapButtonText = (TextView) findViewById(R.id.mapButton);
            // This is looked up by the same id as menuLabelTopRight, so both fields refer to one
            // view, whose text refreshBalanceText replaces on each resume.
            menuSummaryText = (TextView) findViewById(R.id.atmMenuText1_2);

            menuIconTopLeft = (ImageView) findViewById(R.id.atmMenuImage1_1);
            menuIconTopRight = (ImageView) findViewById(R.id.atmMenuImage1_2);
            menuIconBottomLeft = (ImageView) findViewById(R.id.atmMenuImage2_1);
            menuIconBottomRight = (ImageView) findViewById(R.id.atmMenuImage2_2);
            menuLabelTopLeft = (TextView) findViewById(R.id.atmMenuText1_1);
            menuLabelTopRight = (TextView) findViewById(R.id.atmMenuText1_2);
            menuLabelBottomLeft = (TextView) findViewById(R.id.atmMenuText2_1);
            menuLabelBottomRight = (TextView) findViewById(R.id.atmMenuText2_2);

            // Capture the screen dimensions
            WindowManager wm = getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point ptScreen = new Point();
            // getSize fills ptScreen in pixels; only its height is used, to choose the margin
            // factor below.
            display.getSize(ptScreen);

            //
            // Configure the card view:
            // the map, the disable message and the menu list each take a ratio of 0.73.
            //
            ArrayList<View> menuItems = new ArrayList<View>();
            ArrayList<Float> menuRatios = new ArrayList<Float>();
            menuItems.add(mapViewLayout);
            menuItems.add(disableMessageLayout);
            menuItems.add(atmMenuList);
            menuRatios.add(new Float(0.73f));
            menuRatios.add(new Float(0.73f));
            menuRatios.add(new Float(0.73f));
            // Each view is paired with the ratio at the same index, so the two lists must stay the
            // same length: three panes, three ratios of 0.73.
            atmCardView.setMenuItems(menuItems, menuRatios);
            //
            // Screens taller than 1200 px use a larger margin factor.
            //
            float multFactor = 3.0f;
            // For example, a 1280 px tall screen gives a factor of 4.0 and a search margin of 4.0
            // × 0.02 = 0.08, while a 1000 px screen gives 0.06. The menu button layout always gets
            // 0.
            if (ptScreen.y > 1200) multFactor = 4.0f;
            ArrayList<View> marginItems = new ArrayList<View>();
            ArrayList<Float> marginValues = new ArrayList<Float>();
            marginItems.add(findViewById(R.id.search_ATM));
            marginItems.add(findViewById(R.id.menuButtonLayout));
            marginValues.add(new Float(multFactor * 0.02f));
            marginValues.add(new Float(0.0f));
            atmCardView.setMarginItems(marginItems, marginValues);
            atmCardView.listenForLayout();
            atmCardView.bindMenuClick(this, menuHost);

            //
            // Bind the zoom controls into the activity
            //

            zoomControls = (JibunZoomControls) findViewById(R.id.zoomControls);

            // Set the Google Maps link
            TextView tosLink = (TextView) findViewById(R.id.SA0100_MAPVIEW_LINK);
            tosLink.setText(getString(R.string.SA0100_LINKTEXT_GOOGLEMAPSTOS));
            final Activity activity = this;
            tosLink.setOnClickListener(new View.OnClickListener() {

                // Called when the link is clicked
                @Override
                public void onClick(View v) {

                    // Track link in Analytics
                    AnalyticsTracker.trackEvent(activity, getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                            getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_SITE_MAP_TOS_02));

                    // The event is tracked before the link opens. The URL comes from the lifecycle
                    // manager under key 190, and the title from a string resource.
                    openLink(AppState.getLifecycleManager().getUrl(190),
                            getString(R.string.SA0100_WEBVIEWTITLE_GOOGLEMAPSTOS), true);
                }
            });

            // Runs last, after every view and listener is bound, because its dialogs, tutorial and
            // batch results all lead back into this activity.
            findLastKnownLocation();
        }
    }

    /**
     * Click handler that switches from the menu to the map view.
     * Location permissions are requested first if they are missing.
     */
    @SuppressWarnings("deprecation")
    public void onClickMap(View view) {
        DebugLog.logEnter();
        // Taps that arrive before startup has finished are dropped entirely, including the
        // animation.
        if (contentReady) {

            // Each permission check is turned into a PackageManager constant. The map is set up
            // directly only when both fine and coarse location are granted.
            int perm1 = PackageManager.PERMISSION_DENIED;
            boolean fine = AndroidUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (fine) {
                perm1 = PackageManager.PERMISSION_GRANTED;
            }

            int perm2 = PackageManager.PERMISSION_DENIED;
            boolean course = AndroidUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
            if (course) {
                perm2 = PackageManager.PERMISSION_GRANTED;
            }

            if (perm1 == PackageManager.PERMISSION_GRANTED
                    && perm2 == PackageManager.PERMISSION_GRANTED) {
                // The map is set up only while timeoutHandler is null. Otherwise the map setup is
                // skipped and only the animations run.
                if (timeoutHandler == null) {
                    // Refresh the map and providers
                    initMapControls(R.id.sa0100_mapView, (ScrollView) findViewById(R.id.sa0100_scrollview));
                    refreshLocationProviders();
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){

                // On API 23 and later, if a rationale is flagged for both permissions, the map is
                // set up just as in the granted branch. Otherwise the zoom controls are hidden and
                // both permissions are requested with request code 1, and
                // onRequestPermissionsResult continues from there. Below API 23, with a permission
                // missing, neither happens.
                boolean showWhyFine = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                boolean showWhyCourse = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION ) ;

                if (showWhyFine && showWhyCourse) {
                    if (timeoutHandler == null) {
                        // Refresh the map and providers
                        initMapControls(R.id.sa0100_mapView, (ScrollView) findViewById(R.id.sa0100_scrollview));
                        refreshLocationProviders();
                    }

                } else {
                    // Hide the zoom controls and request the location permissions
                    zoomControls.setVisibility(LinearLayout.GONE);

                    requestPermissions(
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                            1);
                }
            }

            // Animate the left column of menu items; show the map once it ends.
            AnimationBuilder animMap = ViewAnimator.animate(menuIconTopLeft, menuIconBottomLeft, menuLabelTopLeft, menuLabelBottomLeft);
            // The left column slides right by menuWidth/12 dp and down by menuHeight/3 dp, using
            // integer division. For example, a 360 × 240 menu gives 30 dp and 80 dp. This runs
            // whichever permission branch was taken.
            animMap.dp();
            animMap.translationX(0, menuWidth / 12);
            animMap.dp();
            animMap.translationY(0, menuHeight / 3);
            animMap.duration(150);
            // The pane swap waits for the left column to finish. The menu list and its label are
            // hidden, the map label is shown, and then either the map (with a short 0.95 to 1
            // scale-in) or the disable message appears.
            animMap.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    atmMenuList.setVisibility(View.GONE);
                    mapViewLabel.setVisibility(View.VISIBLE);
                    atmMenuLabel.setVisibility(View.GONE);
                    if (mapAvailable) {
                        mapViewLayout.setVisibility(View.VISIBLE);
                        AnimationBuilder anim = ViewAnimator.animate(mapViewLayout);
                        anim.scale(0.95f, 1f);
                        anim.duration(100);
                        anim.start();
                    } else {
                        disableMessageLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            animMap.start();

            // Animate the right column of menu items.
            AnimationBuilder animMenu = ViewAnimator.animate(menuIconTopRight, menuIconBottomRight, menuLabelTopRight, menuLabelBottomRight);
            animMenu.dp();
            // Mirrors the left column: the same distances, but leftward, so the two columns move
            // toward the centre together.
            animMenu.translationX(0, -menuWidth / 12);
            animMenu.dp();
            animMenu.translationY(0, menuHeight / 3);
            animMenu.duration(150);
            animMenu.start();

            // Change the map button to a menu button
            AnimationBuilder animMB = ViewAnimator.animate(mapButtonText);
            // The text button shrinks to 20% in 100 ms. When it stops, it is hidden and the menu
            // icon grows back from 0.2 to full size, giving a 200 ms swap.
            animMB.scale(1.0f, 0.2f);
            animMB.duration(100);
            animMB.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    mapButtonText.setVisibility(View.GONE);
                    menuButtonImage.setVisibility(View.VISIBLE);
                    AnimationBuilder anim = ViewAnimator.animate(menuButtonImage);
                    anim.scale(0.2f, 1.0f);
                    anim.duration(100);
                    anim.start();
                }
            });
            animMB.start();
        }
    }

    /**
     * Click handler that switches from the map back to the menu view.
     */
    public void onClickMenu(View view) {
        DebugLog.logEnter();
        // Unlike onClickMap, the panes switch immediately and do not wait for the animation. Only
        // the items and the button are animated.
        if (contentReady) {

            mapViewLabel.setVisibility(View.GONE);
            atmMenuLabel.setVisibility(View.VISIBLE);

            mapViewLayout.setVisibility(View.GONE);
            disableMessageLayout.setVisibility(View.GONE);
            atmMenuList.setVisibility(View.VISIBLE);

            // Animate the left column of menu items back into place.
            AnimationBuilder animMenu = ViewAnimator.animate(menuIconTopLeft, menuIconBottomLeft, menuLabelTopLeft, menuLabelBottomLeft);
            animMenu.dp();
            // These start offsets equal the end offsets in onClickMap, so the items return exactly
            // to their resting place at 0. If menuWidth or menuHeight changed in between, the
            // start jumps to the new values.
            animMenu.translationX(menuWidth / 12, 0);
            animMenu.dp();
            animMenu.translationY(menuHeight / 3, 0);
            animMenu.duration(150);
            animMenu.start();

            // Animate the right column of menu items back into place.
            AnimationBuilder animMap = ViewAnimator.animate(menuIconTopRight, menuIconBottomRight, menuLabelTopRight, menuLabelBottomRight);
            animMap.dp();
            animMap.translationX(-menuWidth / 12, 0);
            animMap.dp();
            animMap.translationY(menuHeight / 3, 0);
            animMap.duration(150);
            animMap.start();

            // Change the menu button to a map button
            AnimationBuilder animMB = ViewAnimator.animate(menuButtonImage);
            animMB.scale(1.0f, 0.2f);
            animMB.duration(100);
            // The reverse of the onClickMap button swap: the icon shrinks, then the text button
            // scales back in from 0.2.
            animMB.onStop(new AnimationListener.Stop() {
                @Override
                public void onStop() {
                    menuButtonImage.setVisibility(View.GONE);
                    mapButtonText.setVisibility(View.VISIBLE);
                    AnimationBuilder anim = ViewAnimator.animate(mapButtonText);
                    anim.scale(0.2f, 1.0f);
                    anim.duration(100);
                    anim.start();
                }
            });
            animMB.start();
        }
    }

    /**
     * Click handler for the first menu item.
     */
    public void onClickMenu01(View view) {
        if (contentReady) {
            // Request code 1440 shares its result branch with 1450 in onActivityResult.
            Sa0400.start(this, 1440);
        }
    }

    /**
     * Click handler for the second menu item.
     * Shows a notice if the stored amount exceeds the allowed amount.
     */
    public void onClickMenu02(View view) {
        if (contentReady) {
            // The stored amount is read at the stored index and compared with the charge amount.
            // Only a strictly greater amount shows notice 1440/1441 with the limit formatted in.
            // For example, 30000 against a 30000 limit proceeds to the next screen.
            long balance = QuickMoneyStore.getAmount(this.getApplicationContext(), QuickMoneyStore.getIndex(this.getApplicationContext()));
            long distVal = WebViewActivity2.getChargeAmount();
            if (balance > distVal) {
                NoticeDialogFragment frag = NoticeDialogFragment.newInstance(1440, 1441);
                frag.setMessageArg(WebViewActivity2.formatMoney(this.getApplicationContext(), distVal));
                frag.show(getFragmentManager(), "SA0100");
            } else {
                //
                // Track this event in Analytics and start the next screen.
                //
                AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_FUNCTION),
                        getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_SA0100_02));
                AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_SA0100_02));
                // Opens Sa0500 in mode "D" with the stored amount, under request code 1450.
                Sa0500.start(this, "D", balance, 1450);
            }
        }
    }

    /**
     * Tracks the tap, then opens Sa0500 in mode "C" with -1 in place of an amount, under the same
     * request code 1450 as the second item.
     */
    public void onClickMenu03(View view) {
        if (contentReady) {
            AnalyticsTracker.trackEvent(this, getString(R.string.GA_CATEGORY_FUNCTION),
                    getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_SA0100_03));
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.GA_LABEL_SA0100_03));

            Sa0500.start(this, "C", -1L, 1450);
        }
    }

    /**
     * Request code 1430 is matched in onActivityResult only to return, so nothing happens when
     * this screen comes back.
     */
    public void onClickMenu04(View view) {
        if (contentReady) {
            Sa0300.start(this, 1430);
        }
    }

    /**
     * Click handler that opens the ATM search screen.
     */
    public void onClickSearchATM(View view) {
        DebugLog.logEnter();

        // This handler has no contentReady check. The history is promoted to "AS0100" before the
        // search screen starts, with page transition 2.
        actionTracker.promote("AS0100");
        Intent intent = new Intent(this.getApplicationContext(), As0100.class);
        startActivityWithPageTran(intent, 2);
    }


    //
    //   "About ATM" webview menu link
    //
    public void onClickAtmAbout(View view) {
        if (contentReady) {
            // Like the terms link in onCreate, but with lifecycle URL key 168 and its own title.
            openLink(AppState.getLifecycleManager().getUrl(168), getString(R.string.SA0100_ATMABOUT_TITLE), true);
        }
    }



    //
    // Back Navigation Stuff
    //

    // Called when back button is pressed
    public void onClickBack(View view) {
        DebugLog.logEnter();

        // Result code 5 is what the hardware back key and several dialog buttons produce, because
        // they all route through this method.
        setResult(5);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        // The search key is consumed: wasHandled stays true with no action. The back key also
        // returns true after leaving the screen, and all other keys go to the superclass.
        boolean wasHandled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onClickBack(null);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                // Ignored
                break;
            default:
                wasHandled = super.onKeyDown(keyCode, event);
        }
        return wasHandled;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog buildDialog(DialogFragment fragment, AlertDialog.Builder builder) {
        return null;
    }

    @Override
    public void onPositiveClick(DialogFragment dialogFragment) {

        // Dispatch based on dialog ID
        int diagId = ((NoticeDialogFragment) dialogFragment).getDiagId();

        // Ids 1411 and 1413 match the second argument given to newInstance in
        // findLastKnownLocation and onActivityResult. Id 113 is not created in this class; its
        // positive button starts the pending intent held by AppState and finishes.
        switch (diagId) {
            case 1411:
                onClickBack(null);
                break;

            case 113:
                Intent loginIntent = AppState.getPendingIntent();
                startIntentAndFinish(loginIntent);
                break;

            case 1413:
                //
                // Start Ta0100 for result, then the transition animation.
                //
                Intent intent = new Intent(getApplicationContext(), Ta0100.class);
                // The same transition value 2 goes both into the PageTran extra and to
                // overrideEnterTransition, which is called after startActivityForResult. The
                // result returns under request code 501.
                int tran = 2;
                intent.putExtra("PageTran", tran);
                startActivityForResult(intent, 501);
                ActivityTransition.overrideEnterTransition(this, tran);
                break;

            default:

                // Do nothing
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment dialogFragment) {

        // Dispatch based on dialog ID
        int diagId = ((NoticeDialogFragment) dialogFragment).getDiagId();

        // Cancelling dialog 1411 or 1413 leaves the screen. Cancelling 113 resets the launch state
        // and dismisses only the dialog, so the screen stays.
        switch (diagId) {
            case 1411:
            case 1413:
                onClickBack(null);
                break;

            case 113:
                St0100.resetLaunchState();
                dialogFragment.dismiss();
                break;

            default:
                // Do nothing
        }
    }

    @Override
    public void onNegativeClick(DialogFragment dialogFragment) {

        // Dispatch based on dialog ID
        int diagId = ((NoticeDialogFragment) dialogFragment).getDiagId();

        // Here 1411 has no case, so its negative button does nothing in this handler. The 1413 and
        // 113 cases match the cancel handler.
        switch (diagId) {

            case 1413:
                onClickBack(null);
                break;

            case 113:
                St0100.resetLaunchState();
                dialogFragment.dismiss();
                break;

            default:
                // Do nothing
        }
    }

    /**
     * Shows an error dialog for a failed communication; closing it ends this screen.
     */
    protected void showCommError(final int apiCode, final int errorCode) {
        DebugLog.logEnter();
        String title = getString(R.string.ERROR);
        String defaultMessage = getString(R.string.Cm0110_ERROR_MSG);
        // Error codes -1, -2 and -3 show the resource loader's subtitle, and any other code shows
        // the fixed communication error. For example, showCommError(17, 5) shows the fixed
        // message.
        String message = errorCode == -3 || errorCode == -2 || errorCode == -1
                ? AppState.getResourceLoader().getSubtitle() : defaultMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DebugLog.logEnter();
                closeWithResult(dialog, apiCode, errorCode);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                DebugLog.logEnter();
                closeWithResult(dialog, apiCode, errorCode);
            }
        });
        // Back or an outside tap cancels the dialog, and the cancel listener then closes the
        // screen exactly as OK does, so every exit from this dialog ends the activity. The search
        // key is blocked.
        builder.setCancelable(true);
        builder.setOnKeyListener(new BaseActivity.SearchKeyBlocker());
        builder.show();
    }

    /*
   * Closes the current activity based on the dialog result.
   */
    private void closeWithResult(DialogInterface dialog, int which, int code) {
        DebugLog.logEnter();

        AppState.getUiState().reset();
        dialog.dismiss();
        // Code -1 finishes with result 80, and every other code with 9501. For example,
        // showCommError(1410, -1) ends with 80, and showCommError(17, 5) ends with 9501.
        if (code != -1) {
            setResult(9501);
        } else {
            setResult(80);
        }

        finish();
    }


    // Checks that the ATM service is available, shows the tutorial on first use
    // and otherwise starts the initial batch communication.
    private void findLastKnownLocation() {

        // Any status value other than exactly "ON", including a null value, counts as unavailable,
        // because the comparison is called on the literal.
        boolean hasTls = "ON".equals(AppState.getAtmServiceStatus().getValue());
        if (!hasTls) {
            //
            // Dismiss progress bar and alert the user:
            //
            setProgressBarIndeterminateVisibility(false);
            // Setup stops here, and contentReady is never set. Dialog 1411 leaves the screen on a
            // positive click or a cancel.
            NoticeDialogFragment frag = NoticeDialogFragment.newInstance(1410, 1411);
            frag.show(getFragmentManager(), "SA0110");
            return;
        }

        //
        // Show the menu tutorial the first time this screen is accessed.
        //
        if (!TutorialStore.isShown(this, "SA0100")) {
            // On the first visit, the tutorial starts with request code 1412 and the quick money
            // data is reset. The shown flag is not set here; finishSetup or the login result (83)
            // sets it, so the tutorial repeats until setup completes.
            String msg1 = getString(R.string.TUTORIAL_SA0120_DESC1);
            String msg2 = getString(R.string.TUTORIAL_SA0120_DESC2);
            int animResId = R.drawable.tutorial_sa_animation;
            String buttonText = getString(R.string.TUTORIAL_SA0120_BUTTON);
            String title = getString(R.string.MENU_SA0100);
            SimpleTutorialActivity.startTutorial(this, 1412, "SA0100",
                    title, msg1, msg2, animResId, buttonText);

            //
            // Reset the stored quick money data
            //
            QuickMoneyStore.reset(getApplicationContext());
        }
        else {

            //
            // Set up the batch
            //
            List<Integer> apiList = new ArrayList<Integer>();
            // The batch always holds 1301. It adds 17 once the terms are accepted, and 14 as well
            // when a refresh is pending. For example, accepted terms with no pending refresh give
            // [1301, 17].
            apiList.add(Integer.valueOf(1301));

            boolean tosAccepted = UserConfirmPrefs.isTosAccepted(this.getApplicationContext());
            if (tosAccepted) {

                apiList.add(Integer.valueOf(17));
                if (FragmentUtils.needsRefresh()) {

                    apiList.add(Integer.valueOf(14));
                }
            }
            // Note that the batch is run in silent mode so progress will not be visible
            startBatchComm(apiList, null, false);
        }
    }

    // Marks a refresh as needed and fetches the data again.
    private void requestRefresh() {
        // The refresh flag is set before a batch of only 14 is started. finishSetup clears it only
        // after a later successful result.
        FragmentUtils.markRefreshNeeded();
        List<Integer> apiList = new ArrayList<Integer>();
        apiList.add(Integer.valueOf(14));
        startBatchComm(apiList, null, false);
    }

    // Called once the initial communication has succeeded.
    private void finishSetup() {
        // Clearing the refresh flag keeps 14 out of future startup batches until something marks
        // it again. Marking the tutorial shown makes later visits take the batch branch.
        FragmentUtils.setNeedsRefresh(false);
        TutorialStore.markShown(this, "SA0100");
    }

    /**
     * Updates the card view and fills in the summary text with the stored amount.
     */
    private void refreshBalanceText() {

        // The card view is updated first, then the summary text is rebuilt from the amount at the
        // stored index.
        atmCardView.updateAccount();

        long account = QuickMoneyStore.getAmount(this.getApplicationContext(), QuickMoneyStore.getIndex(this.getApplicationContext()));
        String balance = WebViewActivity2.formatMoney(this.getApplicationContext(), account);
        String menuText = getString(R.string.SA0100_MENU02, balance);
        menuSummaryText.setText(menuText);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        // Only a successful login result (83) and a completed startup result (900 or 1412) break
        // out of the switch and set contentReady. Every other path returns or finishes first.
        switch (requestCode) {

            case 83:
                // Request 83 comes from the login screen started below. A non-zero result is
                // passed up to this screen's caller with exit transition 1.
                if (resultCode != 0) {
                    //
                    // Return to the caller on error (which might mean cancel)
                    //
                    setResult(resultCode);
                    finish();
                    ActivityTransition.overrideExitTransition(this, 1);
                    return;
                }

                TutorialStore.markShown(this, "SA0100");
                break;

            case 501:
                // The result of Ta0100 always finishes this screen, with 9003 mapped to 5 and any
                // other code passed through.
                if (resultCode == 9003) {
                    setResult(5);
                } else {
                    setResult(resultCode);
                }
                finish();
                return;

            case 900:
            case 1412: {
                // Result codes of the single communications in the batch
                int result1301 = data.getIntExtra(String.valueOf(1301), Integer.MIN_VALUE);
                int result17 = data.getIntExtra(String.valueOf(17), Integer.MIN_VALUE);
                int result14 = data.getIntExtra(String.valueOf(14), Integer.MIN_VALUE);
                // -4 leaves the screen before any result is inspected.
                if (resultCode == -4) {
                    onClickBack(null);
                    return;
                }
                if (resultCode != 0) {
                    // For 900, the first failing result in the order 1301, 17, 14 is reported. For
                    // example, 1301 = 0 and 17 = 5 gives showCommError(17, 5). If none failed, the
                    // error is reported under 1410 with -1, which closes with result 80.
                    if (requestCode == 900) {
                        if (result1301 != 0 && result1301 != Integer.MIN_VALUE) {
                            showCommError(1301, result1301);
                            return;
                        }
                        if (result17 != 0 && result17 != Integer.MIN_VALUE) {
                            showCommError(17, result17);
                            return;
                        }
                        if (result14 != 0 && result14 != Integer.MIN_VALUE) {
                            showCommError(14, result14);
                            return;
                        }
                        showCommError(1410, -1);
                        return;
                    }
                    // For 1412, a failing result is passed straight up and the screen finishes.
                    setResult(resultCode);
                    finish();
                    return;
                }
                try {
                    // Only when 1301 was in the batch and Ta0100.confirmExit returns false is
                    // dialog 1413 shown and setup paused. Its buttons either open Ta0100 or leave.
                    if (result1301 != Integer.MIN_VALUE && !Ta0100.confirmExit()) {
                        NoticeDialogFragment frag = NoticeDialogFragment.newInstance(1410, 1413);
                        frag.show(getFragmentManager(), "SA0130");
                        return;
                    }
                } catch (app.securestore.StorageException | BindingException e) {
                    showCommError(1301, -2);
                }
                // Without accepted terms, the terms screen opens under 1420, and its result
                // restarts the batch.
                if (!UserConfirmPrefs.isTosAccepted(getApplicationContext())) {
                    Sa0200.start(this, 1420);
                    return;
                }
                // When 17 was in the batch and the database mode is 1, login is required first.
                // Its result returns under 83, which finishes setup by marking the tutorial shown.
                if (result17 != Integer.MIN_VALUE && AppState.getDbHandler().getMode() == 1) {
                    Intent loginIntent = new Intent(getApplicationContext(), Lo0200.class);
                    loginIntent.putExtra("KEY_DETAIL", 4);
                    startActivityForResultWithPageTran(loginIntent, 83, 1);
                    return;
                }
                finishSetup();
                break;
            }

            case 1420:
                // Result 5 from the terms screen reruns the batch without 1301: 17, plus 14 if a
                // refresh is pending. 9003 leaves the screen, and any other code goes to the
                // superclass.
                if (resultCode == 5) {
                    List<Integer> apiList = new ArrayList<Integer>();
                    apiList.add(Integer.valueOf(17));
                    if (FragmentUtils.needsRefresh()) {
                        apiList.add(Integer.valueOf(14));
                    }
                    startBatchComm(apiList, null, false);
                    return;
                }
                if (resultCode != 9003) {
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                onClickBack(null);
                return;

            // Request 1430 returns early, so contentReady is not changed here.
            case 1430:
                return;

            case 1440:
            case 1450:
                // For the menu screens: 5 and 9003 keep this screen as it is, 9 refreshes through
                // requestRefresh, and any other code is passed up and finishes.
                if (resultCode == 5) {
                    return;
                }
                if (resultCode == 9) {
                    requestRefresh();
                    return;
                }
                if (resultCode == 9003) {
                    return;
                }
                setResult(resultCode);
                finish();
                return;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                return;
        }
        // Reached only through the breaks above. From here on, the menu and map handlers respond
        // to taps.
        contentReady = true;
    }

    @Override
    // Called when the window gains or loses focus.
    // The menu height and width are needed to animate menu/map transitions.
    public void onWindowFocusChanged(boolean hasFocus) {
        // The menu size is read again on every focus change, gained or lost, so the switch
        // animations use the card view's current dimensions.
        super.onWindowFocusChanged(hasFocus);
        menuHeight = atmCardView.getMenuHeight();
        menuWidth = atmCardView.getMenuWidth();
    }

    /**
     * Reports the screen to Analytics and updates the summary text on the menu pane.
     */
    @Override
    public void onResume() {

        super.onResume();

        // The amount is refreshed on every resume, so a change made in a child screen shows up
        // when the user returns.
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_SA0100));
        refreshBalanceText();
    }

    //
    // Handle the response for geolocation permissions
    //
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The grant results are not inspected. The map is set up whenever timeoutHandler is null,
        // for any request code.
        if (timeoutHandler == null){
            // Refresh the map and providers
            initMapControls(R.id.sa0100_mapView, (ScrollView) findViewById(R.id.sa0100_scrollview));
            refreshLocationProviders();
        }
    }
}

/*
 * Shows a map screen that lets the user search for an address and reload their position. On
 * creation it sends the user to the home screen if the shared app state is not ready. Otherwise it
 * loads the layout, wires a terms link and checks both location permissions before it builds the
 * map, or it asks for them first. The search button opens a NoticeDialogFragment with form id 131,
 * and the dialog callbacks act only for that form id. The map is also built after any permission
 * answer.
 */
package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.maps.JibunMapActivity;

public class As0200 extends JibunMapActivity implements NoticeDialogFragment.NoticeDialogListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // When the app state is not ready, no layout is built; openHomeScreen starts the home
        // screen, sets result 2 and finishes this activity.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        // A window feature must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.as0200);

        // zoomControls is an inherited field; it is hidden further down while permissions are
        // being requested.
        zoomControls = (JibunZoomControls) findViewById(R.id.zoomControls);
        TextView customLinkText = (TextView)findViewById(R.id.AS0200_MAPVIEW_LINK);
        customLinkText.setText(getString(R.string.As0200_LINKTEXT_GOOGLEMAPSTOS));

        // Inside the anonymous listener, this would mean the listener, so the activity is captured
        // here for the tracker call.
        final As0200 activity = this;
        customLinkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackEvent(activity, getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                        getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_SITE_MAP_TOS_01));
                // The URL is looked up by key 190, and needsAuth is true; openLink decides whether
                // the page opens in an outside app or in the in-app browser with request code
                // 10001.
                openLink(AppState.getLifecycleManager().getUrl(190), (getString(R.string.As0200_WEBVIEWTITLE_GOOGLEMAPSTOS)), true);
            }
        });

        boolean hasFineLocation = AndroidUtil.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        boolean hasCoarseLocation = AndroidUtil.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
        // If both permissions are held, the map is built at the end. If either is missing: below
        // API 23 the method returns without building the map; otherwise it requests both, unless
        // both would show a rationale, in which case it builds the map without asking.
        if (!hasFineLocation || !hasCoarseLocation) {
            if (Build.VERSION.SDK_INT < 23) {
                return;
            }
            if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)
                    || !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                zoomControls.setVisibility(View.GONE);
                // Request code 1 is not checked in onRequestPermissionsResult, which builds the
                // map after any answer.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                return;
            }
        }
        initMapControls(R.id.as0100_mapView, (ScrollView) null);
    }

    @Override
    public void onResume() {
        DebugLog.logEnter();
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AS0200));
    }
    @Override
    public void onPause() {
        DebugLog.logEnter();
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_BACK:
                // The hardware back key goes to the same handler as the on-screen button; the view
                // passed in is never read.
                onClickBack(findViewById(R.id.BUTTON_RIGHT));
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void onClickBack(View button) {
        DebugLog.logEnter();
        // The caller receives result code 5 in its onActivityResult.
        setResult(5);
        finish();
    }

    public void onClickReload(View button) {
        DebugLog.logEnter();
        // The previous search is cleared before location updates restart, so the map goes back to
        // following the device.
        resetSearch();
        startFineLocationUpdates();
    }

    public void onClickSearch(View button) {
        DebugLog.logEnter();
        // Form id 131 with dialog id 1 is the address-entry dialog; the callbacks below ignore
        // every other form id.
        NoticeDialogFragment fragment = NoticeDialogFragment
                .newInstance(131, 1);
        fragment.show(getFragmentManager(), "As0200");
    }

    @Override
    public Dialog buildDialog(DialogFragment fragment, AlertDialog.Builder builder) {
        NoticeDialogFragment ndFragment = (NoticeDialogFragment) fragment;
        int id_form = ndFragment.getFormId();
        int id_diag = ndFragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        // Null is returned whatever the form id; only the log line differs.
        if (131 != id_form) {
            DebugLog.logEnterFormat(String.format("invalid form id"));
            return null;
        }

        return null;
    }

    @Override
    public void onPositiveClick(DialogFragment fragment) {
        NoticeDialogFragment ndFragment = (NoticeDialogFragment) fragment;
        int id_form = ndFragment.getFormId();
        int id_diag = ndFragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", id_form, id_diag));
        if (131 != id_form) {
            DebugLog.logEnterFormat(String.format("invalid form id"));
            return;
        }
        switch (id_diag) {
            case 1:
                Dialog dialog = fragment.getDialog();
                // The dialog's layout must contain AS0210_EDITTEXT, or the lines below fail on a
                // null view.
                EditText et_dialog = (EditText) dialog.findViewById(R.id.AS0210_EDITTEXT);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The soft keyboard is hidden before the dialog is dismissed, so it does not stay
                // on screen over the map.
                imm.hideSoftInputFromWindow(et_dialog.getWindowToken(), 0);
                String address = et_dialog.getText().toString();
                // An empty entry skips the search, but the dialog is still dismissed.
                if (!"".equals(address)) {
                    searchAddress(address);
                }
                dialog.dismiss();
                break;
            case 113:
                // Uses the BaseActivity helper, which resets the launch state, starts the pending
                // intent, sets result 2 and finishes.
                startIntentAndFinish(AppState.getPendingIntent());
                break;
            default:
                break;
        }
    }

    @Override
    public void onNegativeClick(DialogFragment fragment) {
        NoticeDialogFragment ndFragment = (NoticeDialogFragment) fragment;
        int id_form = ndFragment.getFormId();
        int id_diag = ndFragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (131 != id_form) {
            DebugLog.logEnterFormat(String.format("invalid form id"));
            return;
        }

        switch (id_diag) {
            // Declining drops the pending launch and closes the dialog without navigating.
            case 113:
                St0100.resetLaunchState();
                fragment.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDialogCancelled(DialogFragment fragment) {
        NoticeDialogFragment ndFragment = (NoticeDialogFragment) fragment;
        int id_form = ndFragment.getFormId();
        int id_diag = ndFragment.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag%d", id_form, id_diag));
        if (131 != id_form) {
            DebugLog.logEnterFormat(String.format("invalid form id"));
            return;
        }

        // Cancelling is handled the same way as the negative button.
        switch (id_diag) {
            case 113:
                St0100.resetLaunchState();
                fragment.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The map is built whatever the request code or grant results.
        initMapControls(R.id.as0100_mapView, (ScrollView) null);
    }
}

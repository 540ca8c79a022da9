/*
 * Shows the closing instructions in one of two layouts and offers a questionnaire that opens an
 * external URL in another app. The alternate layout and residence card wording come from
 * getAdditionalData, while the default layout switches its texts on whether Ao0200.requestId2 is
 * empty. The URL is the lifecycle manager's URL for 210 plus a query of fixed parameters, the
 * navigator's app number and customer ID, and, when applicant info exists, its request ID and two
 * params. Both buttons end the flow through finishFlow.
 */
package jp.co.norrevia.jibunmain;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ao1120 extends ApplicationFlowActivity {
	/**
	 * Boxed Boolean; loadLayoutFlags replaces it with the additional data's altLayout before
	 * setupLayout unboxes it.
	 */
	private Boolean useAltLayout = false;
	/**
	 * Stays 0 when the additional data has no card type.
	 */
	private int residenceType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // Must run before setupLayout, which reads both flags.
        loadLayoutFlags();

        setScreenId("Ao1120");

        setupLayout();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0); // Disable the default transition
    }

    @Override
    public void onResume() {
        super.onResume();

        // GA (screen code: Ao1120)
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO1120));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        boolean ret = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is reported as unhandled without reaching super.
                ret = false;
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    private String buildBasicQuery() {
		// The fixed parameters are followed by the customer's application number and ID.
		// getNavigator must not be null.
		return "?fldAppId=PR&fldTxnId=CIS&fldScrnSeqNbr=16&fldDeviceId=01&fldLangId=jap&fldSessionId=123456789012345678&fldRequestId=1234567890123456781234567890A&fldCode=AO&access_url=SMARTPHONE" //$NON-NLS-1$
				+ "&fldAppNo=" + AppState.getNavigator().getAppNo() + "&fldCustId=" + AppState.getNavigator().getCustId(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    @SuppressWarnings("nls")
    private String buildFullQuery() {
        StringBuffer query = new StringBuffer(buildBasicQuery());

        // Called only after openExternalUrl has checked that AppState's applicant info is
        // non-null.
        query.append("&RequestID="+ AppState.getApplicantInfo().getRequestId());
		query.append("&req_param1="+ AppState.getApplicantInfo().getParam1());
		query.append("&req_param3="+ AppState.getApplicantInfo().getParam3());

        return query.toString();
    }

    private void openExternalUrl() {
        // The query already starts with "?", so the base URL must not carry its own query.
        String urlBase = AppState.getLifecycleManager().getUrl(210);
        Intent intent = null;
        StringBuffer query = new StringBuffer();

        // Chooses the fuller query only when applicant info exists; the basic query needs only the
        // navigator.
        if (AppState.getApplicantInfo() != null) {
            // If the applicant has requestId
            query.append(buildFullQuery());
        } else {
            // If the applicant doesn't have requestID
            query.append(buildBasicQuery());
        }

        // Runs after the query is built, because buildFullQuery reads the applicant info that this
        // call clears.
        clearSession();

        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlBase + query));
        // FLAG_ACTIVITY_NEW_TASK opens the URL in its own task, apart from this flow.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app to handle the URL only a toast is shown; the session has already been
            // cleared.
            ErrorToast.showError(getApplicationContext());
        }
    }

    protected void clearSession() {
        AppState.setApplicantInfo(null);
        Ao0200.resetState();
    }

    private void openWebAndProceed() {
        openExternalUrl();
        finishFlow();
		// Set after finishFlow so St0000 switches page on its next check.
		St0000.pendingPageSwitch = true;
    }

    public void loadLayoutFlags() {
        useAltLayout = getAdditionalData().altLayout;
        // A null card type maps to 0, which never equals RESIDENCE_CARD's code unless that code is
        // 0.
        residenceType = getAdditionalData().cardType != null ? getAdditionalData().cardType.getCode() : 0;
    }

    public void setupLayout() {
        if (useAltLayout) {
            setContentView(R.layout.ao1120_1);
            // Only residence cards swap the alternate layout's instruction text.
            if (residenceType == CardType.RESIDENCE_CARD.getCode()){
                TextView instruction = (TextView) findViewById(R.id.AO1120_1_TEXT);
                instruction.setText(getString(R.string.AO1120_1_TEXT_2));
            }
        } else {
            setContentView(R.layout.ao1120);
            LinearLayout textLyt = (LinearLayout) findViewById(R.id.AO1120_TEXT);
            LinearLayout textAuidLyt = (LinearLayout) findViewById(R.id.AO1120_TEXT_AUID);
            LinearLayout noneTextLyt = (LinearLayout) findViewById(R.id.A01120_AUID_NONE_TEXT);
            LinearLayout auidTextLyt = (LinearLayout) findViewById(R.id.A01120_AUID_TEXT);

            // requestId2 must be non-null here; an empty value shows the texts for no AUID, and
            // any other value shows the AUID texts.
            if (Ao0200.requestId2.equals("")) {
                textLyt.setVisibility(View.VISIBLE);
                textAuidLyt.setVisibility(View.GONE);
                noneTextLyt.setVisibility(View.VISIBLE);
                auidTextLyt.setVisibility(View.GONE);
            } else {
                textLyt.setVisibility(View.GONE);
                textAuidLyt.setVisibility(View.VISIBLE);
                noneTextLyt.setVisibility(View.GONE);
                auidTextLyt.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Move event of a button
     */
	public void onClickNext(View selectedItem) {
		// Ends the flow without opening the questionnaire URL.
		finishFlow();
	}
	
    /**
     * Move event of a button
     */
    public void onClickQuestionnaire(View selectedItem) {
        // The same empty check as setupLayout picks which item is logged.
        if (Ao0200.requestId2.equals("")) {
			AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
					getString(R.string.FIREBASE_AO1120_ITEM_ID_01));
		} else {
			AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
					getString(R.string.FIREBASE_AO1120_ITEM_ID_02));
		}
        openWebAndProceed();
    }
}

/*
 * Shows a policy notice whose title, message, optional link and sequence number come from the
 * stored config, and closes only through its OK button. Ticking the box before OK saves that
 * policy sequence; analytics records the choice either way. The three static flags are shared by
 * every instance and outlive the activity. finish() sets finished, a 9001 result for request 10001
 * sets resultReceived, and takeFinished combines the two so callers can tell whether the screen
 * actually closed. The back and search keys are swallowed.
 */
package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.NotifyUrlBuilder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PolicyPrefs;
import jp.co.norrevia.jibunmain.session.AppState;

public class Lo0110 extends BaseActivity {

    /** Finished flag. */
	private static boolean finished = false;
    /** Agreed flag. */
	private static boolean agreed = false;
	/** stop return screen flag. */
	private static boolean resultReceived = false;

	/**
	 * Static, so the value is shared by every instance and stays after the activity is gone.
	 * finish() also writes it.
	 */
	public static void setFinished(boolean isFinished) {
		Lo0110.finished = isFinished;
	}

	/**
	 * Set agreed flag.
	 * @param isAgreed
	 */
	public static void setAgreed(boolean isAgreed) {
		Lo0110.agreed = isAgreed;
	}

	/**
	 * @return True if flag is true.
	 */
	public static boolean getAgreed() {
		return agreed;
	}

	@Override
	public void finish() {
        super.finish();
        // Set after super.finish(), so takeFinished reports true once this screen has closed. In
        // this class, only setFinished puts it back to false.
        Lo0110.finished = true;
        this.overridePendingTransition(0, 0);	/* no animation */
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();
		// Only this result and request pair is consumed here. It marks resultReceived so that the
		// next takeFinished call returns false once. Any other pair goes to the base class.
		if((9001 == resultCode) && (10001 == requestCode)){
			/* stop return screen */
			Lo0110.resultReceived = true;
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        // When the app is not ready, the screen sends the user home before touching the layout or
        // config, so nothing below runs and the flags at the end are not reset.
        if(AppState.isNotReady() == true) {
        	openHomeScreen();
            return;
		}

		setScreenId("LO0110");
		setContentView(R.layout.lo0110);
		final PolicyPrefs policy = AppState.getDbHandler().getConfig();

		/* Retrieve title */
		TextView title = (TextView) findViewById(R.id.LO0110_TITLE);
		title.setText(truncateText(policy.getSecond()));

		/* Retrieve message */
		TextView tvMessage = (TextView) findViewById(R.id.LO0110_MESSAGE);
		tvMessage.setText(policy.getThird());

		/* Retrieve details link */
		if(policy.getFourth().equals("1")){
			TextView weblink = (TextView) findViewById(R.id.LO0110_WEB_LINK);
			weblink.setVisibility(View.VISIBLE);
			weblink.setLinksClickable(true);
			weblink.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openLink(policy.getFifth(), "", true);
				}
			});
		}

		/* Retrieve check box text */
		final CheckBox box = (CheckBox) findViewById(R.id.LO0110_CHECKBOX);
		box.setText(getString(R.string.LO0110_TXT02));

		/* go back to home screen button */
		TextView close2Home = (TextView) findViewById(R.id.LO0110_OK_BUTTON);
		close2Home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sequence is saved only when the box is ticked, while the analytics event and
				// finish happen in both cases.
				if(box.isChecked()){
					PolicyPrefs.savePolicySeq(getApplicationContext(), policy.getFirst());
				}
				trackChoice(box.isChecked());
				Lo0110.this.finish();
			}
		});

		/* Send notification. */
		String url = buildQuery();
		NotifyUrlBuilder.sendNotification(this, url);

    	// Both flags are cleared at the end of setup, so an agreement or result left by an earlier
    	// instance does not carry over.
    	Lo0110.setAgreed(false);
		Lo0110.resultReceived = false;
	}

	/**
	 * Truncate string if bigger than 27 bytes.
	 *
	 * @param text
	 *            the input string
	 * @return Modified string
	 */
	private String truncateText(String text) {
		StringBuilder name = new StringBuilder();
		try {
			// Each character is encoded on its own and kept while the running byte count stays
			// within 27. For example, with 2-byte full-width characters, 13 fit (26 bytes). The
			// 14th would make 28, so "..." is appended and the loop stops. A text of 27 bytes or
			// fewer, or any encoding failure, is returned unchanged.
			if (text.getBytes("SHIFT-JIS").length > 27) {
				int count = 0;
				for (int i = 0; i < text.length(); i++) {
					String s = text.substring(i, i + 1);
					byte[] bytesOfChar = s.getBytes(
							"SHIFT-JIS");
					if (count + bytesOfChar.length <= 27) {
						count += bytesOfChar.length;
						name.append(s);
					} else {
						name.append("...");
						break;
					}
				}
			} else {
				name.append(text);
			}
		} catch (Exception e) {
			name.append(text);
		}
		return name.toString();
	}

	/**
	 * Build request url for sending notification.
	 *
	 * @return Request url.
	 */
	private String buildQuery() {
		StringBuilder query = new StringBuilder();
		// The result is "LO0110&sno=<first config value>&appli=PU", with no leading separator or
		// host, and NotifyUrlBuilder receives it as is.
		query.append("LO0110");
		query.append("&");
		query.append("sno");
		query.append("=");
		query.append(AppState.getDbHandler().getConfig().getFirst());
		query.append("&");
		query.append("appli");
		query.append("=");
		query.append("PU");
		return query.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();

		switch (keyCode) {
		// Returning true without calling super swallows both keys, so the OK button is the only
		// way off this screen.
		case KeyEvent.KEYCODE_BACK: /* cancel Android back key */
			break;
		case KeyEvent.KEYCODE_SEARCH: /* cancel Android search key */
			break;
		default:
			return (super.onKeyDown(keyCode, event));
		}
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The screen name gets the policy sequence appended, so each policy is reported as its own
		// screen.
		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_LO0110) + AppState.getDbHandler().getConfig().getFirst());
	}

	private void trackChoice(boolean isChecked) {

		// The label is the LO0110_01 text, then the policy sequence, then the 02 suffix if ticked
		// or the 03 suffix if not. The same label goes to both the event and the select-content
		// log.
		String labelEnd;
		if (isChecked) {
			labelEnd = getString(R.string.GA_LABEL_LO0110_02);
		} else {
			labelEnd = getString(R.string.GA_LABEL_LO0110_03);
		}

		AnalyticsTracker.trackEvent(this,
				getString(R.string.GA_CATEGORY_FUNCTION),
				getString(R.string.GA_ACTION_TAP),
				getString(R.string.GA_LABEL_LO0110_01) + AppState.getDbHandler().getConfig().getFirst() + labelEnd);
		AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
				getString(R.string.GA_LABEL_LO0110_01) + AppState.getDbHandler().getConfig().getFirst() + labelEnd);


	}

	/**
	 * Returns the finished flag. If a result was just received, that flag
	 * is cleared and false is returned instead.
	 * @return The finished flag.
	 */
	public static boolean takeFinished() {
		// A pending result wins over finished. The first call after it clears the marker and
		// returns false, and later calls return finished as it stands.
		if (Lo0110.resultReceived == true) { /* not take true return screen */
			resultReceived = false;
			return false;
		}

		return Lo0110.finished;
	}
}

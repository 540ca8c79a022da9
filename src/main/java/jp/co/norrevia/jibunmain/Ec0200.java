/*
 * Displays a terms page in a WebView and enables the agree checkbox only after the main frame
 * finishes loading without an error. startProcess launches the screen with a PROCESS_TYPE extra,
 * and onClickAgree uses that type to pick the next step. Type 0 goes to proceedNextStep, which
 * chooses a flow based on saved secure storage, and type 1 goes to completeAgreement, which opens
 * a URL in another app. Links tapped inside the page never load in this WebView. Without a network
 * connection, or when the URL cannot be opened, a notice dialog of form 186 is shown, and closing
 * it finishes the screen with 9101.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.storage.SecureStorage;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.response.UserAgentHelper;
import jp.co.norrevia.jibunmain.session.AppState;

// 利用規約画面
public class Ec0200 extends BaseActivity {

	/**
	 * Built lazily by addProgressOverlay on the first page start. It stays null until then, which
	 * is why the callbacks check it before hiding.
	 */
	private LinearLayout progressLayout = null;
	/**
	 * Read from the PROCESS_TYPE extra in onCreate, defaulting to 0 when the extra is absent. Only
	 * 0 and 1 trigger an action in onClickAgree.
	 */
	private int processType;

	public static void startProcess(Activity activity, int processType, int requestCode, int pageTransition) {
		Intent intent = new Intent(activity.getApplicationContext(), Ec0200.class);
		intent.putExtra("PROCESS_TYPE", processType);

		// Either base activity starts the screen with the given page transition. Any other
		// activity falls back to a plain startActivityForResult, which drops pageTransition.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).startActivityForResultWithPageTran(intent, requestCode, pageTransition);

		} else if (activity instanceof BaseCommActivity) {
			((BaseCommActivity) activity).startActivityForResultWithPageTran(intent, requestCode, pageTransition);

		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Always unchecks the box, so every enable or disable call forces the user to tick it again.
	 */
	private void setAgreeEnabled(boolean enabled) {
		DebugLog.logEnter();

		CheckBox checkBox = (CheckBox) findViewById(R.id.EC0200_CHECKBOX);
		checkBox.setEnabled(enabled);
		checkBox.setChecked(false);
	}

	private void finishAfterDialog(DialogInterface di, int id_diag) {
		di.dismiss();
		setResult(9101);
		finish();
	}

	private void showLoading(boolean visible) {
		DebugLog.logEnter();

		// Toggles both the window's indeterminate progress indicator and the overlay layout, so
		// progressLayout must already exist when this is called.
		setProgressBarIndeterminateVisibility(visible);

		progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void loadTermsPage(String url) {
		DebugLog.logEnter();

		WebView webView = (WebView) findViewById(R.id.EC0200_WEBVIEW);
		String sys_agent = webView.getSettings().getUserAgentString();

		// Appends the app's own agent string to the system user agent, separated by a space,
		// before the page loads.
		webView.getSettings().setUserAgentString(sys_agent + " " + UserAgentHelper.buildUserAgent(this));

		webView.clearCache(true);

		webView.setWebViewClient(new WebViewClient() {

			// Holds the error state of the current load only. It is reset in onPageStarted and
			// read in onPageFinished.
			private boolean loadFailed = false;

			private void hideProgress() {
				if (progressLayout != null) {
					showLoading(false);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				DebugLog.logEnter();
				super.onPageFinished(view, url);

				if (progressLayout != null) {
					showLoading(false);
				}

				// The checkbox becomes usable only when no main-frame error was seen since the
				// last page start.
				setAgreeEnabled(!loadFailed);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loadFailed = false;

				if (progressLayout == null)
					addProgressOverlay();

				showLoading(true);
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				DebugLog.logEnter();

				// Errors from subresources such as images do not mark the load as failed. A null
				// request is treated as a main-frame error.
				if (request == null || request.isForMainFrame())
					loadFailed = true;

				// A network error hides the overlay immediately. An HTTP error leaves hiding to
				// onPageFinished.
				hideProgress();
			}

			@Override
			public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
				DebugLog.logEnter();

				if (request == null || request.isForMainFrame())
					loadFailed = true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				DebugLog.logEnter();
				DebugLog.logInfo(url);

				if (view == null)
					return super.shouldOverrideUrlLoading(view, url);

				if (url == null)
					return super.shouldOverrideUrlLoading(view, url);

				// Stays 0 when there is no hit-test result, which sends the URL to the default
				// branch.
				int type = 0;

				// The hit-test type is used to pick a dial intent for type 2 and a send-to intent
				// for type 4. Other links open externally or in the in-app browser depending on
				// opensOutside.
				WebView.HitTestResult hitTestResult = view.getHitTestResult();
				if (hitTestResult != null)
					type = hitTestResult.getType();

				Intent intent;

				switch (type) {
					case 2: // Phone
						intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						break;

					case 4: // E-mail
						intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
						break;

					default:
						// URLs the helper marks as outside go to an external viewer in a new task.
						// All others open in the in-app browser screen with a title and a toolbar.
						if (AppState.getHelper().opensOutside(url)) {
							intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						} else {
							intent = new Intent(getApplicationContext(), Br0100.class);

							intent.putExtra("TITLE", getString(R.string.EC0200_WEB_TITLE));
							intent.putExtra("URL", url);
							intent.putExtra("TOOLBAR", Boolean.toString(true));
						}
						break;
				}

				try {
					startActivity(intent);

				} catch (ActivityNotFoundException e) {
					ErrorToast.showError(getApplicationContext());
				}

				// Returning true for every non-null URL means the WebView itself never navigates
				// away from the terms page.
				return true;
			}
		});

		webView.loadUrl(url);
		webView.getSettings().setJavaScriptEnabled(true);
	}

	private void addProgressOverlay() {
		DebugLog.logEnter();

		progressLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.cm0100, null);
		// -1 is MATCH_PARENT for both dimensions, so the overlay covers the whole content area.
		addContentView(progressLayout, new LinearLayout.LayoutParams(-1, -1));

		ImageView imageView = (ImageView) findViewById(R.id.CM0100_ANIMATION);
		// Rotates the image from 0 to 360 degrees around its own centre, once per 1000 ms,
		// repeating indefinitely until the view is removed.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		imageView.startAnimation(rotateAnimation);

		((Button) findViewById(R.id.CM0100_BUTTON_CANCEL)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel is routed through the back-key handling, so it finishes the screen with
				// 9003.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});
	}

	private void proceedNextStep() {
		SecureStorage secureStorage = new SecureStorage(getApplicationContext());

		// When nothing is saved, the Ec1200 flow is launched with the Ec0300, Ec1100 and Ec0300
		// classes. When data exists, Ec0600 is opened directly. Both use request code 10001 and
		// transition 1.
		if (secureStorage.load() == null) {
			Ec1200.launch(this, 10001, Ec0300.class, Ec1100.class, Ec0300.class, 1);

		} else {
			Intent intent = new Intent(getApplicationContext(), Ec0600.class);

			startActivityForResultWithPageTran(intent, 10001, 1);
		}
	}

	private void completeAgreement() {
		// Clears the shared card info before leaving, so the previous screen reads the card again
		// when it resumes.
		AppState.setCardInfo((CardInfo) null);

		String termsUrl = AppState.getLifecycleManager().getUrl(69);
		boolean opened = openUrlInAnyApp(termsUrl);

		// If no app can open the URL, dialog 185 of form 186 is shown, and closing it still
		// finishes with 9101. On success the screen finishes at once with the same code.
		if (!opened) {
			NoticeDialogFragment fragment = NoticeDialogFragment.newInstance(
					186,
					185);

			fragment.show(getFragmentManager(), "EC0200");

		} else {
			setResult(9101);
			finish();
		}
	}

	@Override
	public Dialog buildDialog(DialogFragment dialogFragment,
			AlertDialog.Builder builder) {
		NoticeDialogFragment fragment = (NoticeDialogFragment) dialogFragment;

		int form = fragment.getFormId();
		int diag = fragment.getDiagId();

		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", form, diag));

		// Only form 186 skips the base class, and for that form this returns null.
		if (186 != form) {
			return super.buildDialog(dialogFragment, builder);
		}

		return null;
	}

	@Override
	public void onDialogCancelled(DialogFragment dialogFragment) {
		NoticeDialogFragment fragment = (NoticeDialogFragment) dialogFragment;
		int form = fragment.getFormId();
		int diag = fragment.getDiagId();

		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", form, diag));

		if (186 != form) {
			super.onDialogCancelled(dialogFragment);
		} else {
			// Both dialog 151 (no network) and dialog 185 (URL not opened) end the screen on
			// cancel.
			switch (diag) {
				case 151:
				case 185:
					Dialog dialog = dialogFragment.getDialog();
					finishAfterDialog(dialog, diag);
			}
		}
	}

	@Override
	public void onNegativeClick(DialogFragment dialogFragment) {
		NoticeDialogFragment fragment = (NoticeDialogFragment) dialogFragment;
		int form = fragment.getFormId();
		int diag = fragment.getDiagId();

		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", form, diag));

		// A negative click on a form 186 dialog does nothing here.
		if (186 != form)
			super.onNegativeClick(dialogFragment);
	}

	@Override
	public void onPositiveClick(DialogFragment dialogFragment) {
		NoticeDialogFragment fragment = (NoticeDialogFragment) dialogFragment;
		int form = fragment.getFormId();
		int diag = fragment.getDiagId();

		DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", form, diag));

		if (186 != form) {
			super.onPositiveClick(dialogFragment);
		} else {
			switch (diag) {
				case 151:
				case 185:
					Dialog dialog = dialogFragment.getDialog();
					finishAfterDialog(dialog, diag);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs before the base handling. Returning from any child screen re-enables the checkbox
		// but leaves it unchecked.
		setAgreeEnabled(true);
		super.onActivityResult(requestCode, resultCode, data);
	}

	//region onClick*
	public void onClickAgree(View view) {
		if (((CheckBox) findViewById(R.id.EC0200_CHECKBOX)).isChecked()) {
			// A checked box with a process type other than 0 or 1 does nothing.
			switch (processType) {
				case 0:
					proceedNextStep();
					break;

				case 1:
					completeAgreement();
					break;
			}

		} else {
			String title = getString(R.string.ERROR);
			String message = getString(R.string.EC0210_MSG01);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			DialogInterface.OnClickListener noop = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DebugLog.logEnter();
				}
			};

			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.OK, noop);
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					DebugLog.logEnter();
					// Consumes only the search key. Back still reaches the dialog, which is
					// cancelable, so it closes.
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
			builder.setCancelable(true);
			builder.show();
		}
	}

	public void onClickBack(View view) {
		DebugLog.logEnter();

		setResult(9003);
		finish();
	}

	public void onClickCheckBox(View view) {
		CheckBox checkBox = (CheckBox) view;
		checkBox.setChecked(checkBox.isChecked());
	}
	//endregion

	//region @Override
	@Override
	public void onCreate(Bundle icicle) {
		DebugLog.logEnter();

		super.onCreate(icicle);

		if (AppState.isNotReady()) {
			openHomeScreen();
			return;
		}

		setScreenId("EC0200");
		setContentView(R.layout.ec0200);

		Intent intent = getIntent();
		processType = intent.getIntExtra("PROCESS_TYPE", 0);

		// Starts disabled so that the user cannot agree before the page has loaded.
		setAgreeEnabled(false);

		if (isNetworkConnected()) {
			DebugLog.logInfo("NETWORK TRUE");

			// The terms URL comes from the lifecycle manager with keys 71 and 0. Without a network
			// it is never requested, and dialog 151 is shown instead.
			String url = AppState.getLifecycleManager().getUrl(71, 0);
			DebugLog.logInfo("TOS URL : " + url);

			loadTermsPage(url);

		} else {
			DebugLog.logInfo("NETWORK FALSE");

			NoticeDialogFragment dialogFragment = NoticeDialogFragment.newInstance(
					186,
					151);

			dialogFragment.show(getFragmentManager(), "EC0200");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();

		switch (keyCode) {
			// The search key is swallowed. The back key finishes with 9003 through onClickBack.
			case KeyEvent.KEYCODE_SEARCH:
				return true;

			case KeyEvent.KEYCODE_BACK:
				onClickBack(findViewById(R.id.BUTTON_LEFT));
				return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_EC0200));
	}
	//endregion
}

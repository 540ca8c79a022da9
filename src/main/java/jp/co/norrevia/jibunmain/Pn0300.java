/*
 * Shows the notification settings screen: three switches (information, rate alerts, AI foreign
 * currency) and the list of registered exchange rate alerts. onCreate builds a currency code to
 * name map and marks a pending load, which onAttachedToWindow runs once through loadSettings.
 * loadSettings checks Google Play services, reads the issuer token ID and starts a batch request
 * for interface 2002, plus 2000 when no token ID is stored. The batch result under request code
 * 900 passes through handleCheckResult or handleUpdateResult to renderRates, which rebuilds the
 * list and switches from AppState's HTTP client data. The inherited busy flag blocks repeated taps
 * and is cleared after every activity result.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.KeyValue;
import jp.co.norrevia.jibunmain.model.LabeledValue;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Screen PN0300 with notification switches and registered rate alerts.
 */
public class Pn0300 extends PshBaseActivity {

	//====================================================================================
	//====================================================================================
	//== private members
	//====================================================================================
	//====================================================================================

	/**
	 * Flag to check loading information... If true, have to load information at onAttachedToWindow.
	 */
	private boolean pendingLoad = false;

	/**
	 * Current issuer token ID
	 */
	private String issuerTokenId = "";

	/**
	 * お知らせ機能ON/OFFボタン
	 */
	private ToggleButton infoSwitch;

	/**
	 * 為替通知機能ON/OFFボタン
	 */
	private ToggleButton rateSwitch;

	/**
	 * AI外貨通知ON/OFFボタン
	 */
	private ToggleButton foreignCurrencySwitch;

	/**
	 * Map of deposit currency code - deposit currency name.
	 */
	private HashMap<String, String> depositCurrencyNames;

	/**
	 * Launch this activity.
	 * @param parent Parent activity
	 * @param requestCode Request code to send
	 */
	public static void launch(Activity parent, int requestCode) {
		// Defaults the page transition type to 2.
		launch(parent, requestCode, 2);
	}

	/**
	 * Launch this activity.
	 * @param parent Parent activity
	 * @param requestCode Request code to send
	 * @param pageTran Page transaction type
	 */
	public static void launch(Activity parent, int requestCode, int pageTran) {
		// Uses the page-transition start method when the parent is one of the app's base activity
		// types; otherwise it starts plainly and ignores pageTran.
		Intent intent = new Intent(parent.getApplicationContext(),
								   Pn0300.class);
		if (parent instanceof BaseActivity) {
			((BaseActivity)parent).startActivityForResultWithPageTran(intent, requestCode, pageTran);
		}
		else if (parent instanceof BaseCommActivity) {
			((BaseCommActivity)parent).startActivityForResultWithPageTran(intent, requestCode, pageTran);
		}
		else {
			parent.startActivityForResult(intent, requestCode);
		}
	}

	//====================================================================================
	//====================================================================================
	//== private methods - initializing contents
	//====================================================================================
	//====================================================================================

	/**
	 * Initialize contents.
	 */
	private void initializeContents() {
		// Request to load information later.
		// This is to treat progress bar appropriately when activity has just created.
		pendingLoad = true;
		// The three switches are looked up here so refreshToggles can set them later; their ids
		// are matched again in onClickToggleSwitch.
		infoSwitch = (ToggleButton)findViewById(R.id.PN0300_INFO_SWITCH);
		rateSwitch = (ToggleButton)findViewById(R.id.PN0300_TARGET_SWITCH);
		foreignCurrencySwitch = (ToggleButton)findViewById(R.id.PN0300_AI_FOREIGN_CURRENCY_SWITCH);
	}

	/**
	 * Opens Pn0400 under request code 404 for the tapped alert.
	 */
	private void onRateItemClicked(View view) {
		DebugLog.logEnter();
		// 多重ボタン押下抑止チェック
		if (busy) {
			DebugLog.logInfo("Button is locked now.");
			DebugLog.logExit();
			return;
		}

		// Get rate index in server data
		int index = -1;
		// The tag is the zero-based position set in renderRates and is passed to getExchangeRate.
		// A missing tag, a null rate or an exception ends the method without setting busy.
		Integer idx = (Integer)view.getTag();
		if (idx == null) {
			DebugLog.logError("ERROR : getTag is null.");
			DebugLog.logExit();
			return;
		}
		index = idx.intValue();

		// Start Pn0400
		LabeledValue rate;
		try {
			rate = AppState.getHttpClient().getExchangeRate(index);
			// If server data is null, this is error.
			if (rate == null) {
				DebugLog.logError("ERROR : View tag is null.");
				DebugLog.logExit();
				return;
			}
		}
		catch (Exception e) {
			DebugLog.logError("ERROR : Exception occured.");
			DebugLog.logExit();
			return;
		}
		// ボタン多重抑止
		busy = true;
		// busy is set just before the launch and is cleared in onActivityResult when Pn0400
		// returns under 404.
		Pn0400.launch(this, 404, rate, 2);
		DebugLog.logExit();
	}

	//====================================================================================
	//====================================================================================
	//== private methods - event callbacks
	//====================================================================================
	//====================================================================================

	/**
	 * 口座通知更新結果チェック
	 * @param requestCode
	 * @param errorCodeOf2000
	 * @param errorCodeOf2002
	 * @return 処理継続判定。trueの時、継続する。
	 */
	private boolean handleCheckResult(int requestCode, int errorCodeOf2000, int errorCodeOf2002) {
		// Handles the batch result when interface 2000 was part of the request, which happens when
		// no issuer token ID was stored.
		DebugLog.logEnter();
		boolean isContinued = false;

		// -1001 and unknown codes show the 2000 error dialog. -1000 first runs confirmExit, which
		// prepares fallbackDialog, then shows it. -4 ends with result 5, and 0 re-reads the token
		// ID and passes on to the 2002 result. Returns true only when that 2002 result is 0 too.
		switch (errorCodeOf2000) {
			case -1001:
				showErrorDialog(2000, errorCodeOf2000);
				break;
			case -1000:
				confirmExit();
				showErrorDialog(2000, errorCodeOf2000);
				break;
			case -4:
				setResult(5);
				finish();
				break;
			// 正常の場合
			case 0:
				issuerTokenId = "";
				try {
					// The secure data string loses its first character; any exception, such as
					// from a null string, leaves the token ID empty.
					issuerTokenId = AppState.getHttpClient().loadSecureData(getApplicationContext()).substring(1);
				}
				catch (Exception e) {
					DebugLog.logError("ERROR : Exception occured.");
					issuerTokenId= "";
				}
				isContinued = handleUpdateResult(requestCode, errorCodeOf2002);
				break;
			default:
				showErrorDialog(2000, errorCodeOf2000);
				break;
		}
		DebugLog.logExit();
		return isContinued;
	}

	/**
	 * 口座通知更新
	 * @param requestCode
	 * @param errorCodeOf2002
	 * @return 処理継続判定。trueの時、継続する。
	 */
	private boolean handleUpdateResult(int requestCode, int errorCodeOf2002) {
		DebugLog.logEnter();
		boolean isContinued = false;
		// -4 ends the screen with result 5, 0 renders the rates and returns true, and any other
		// code shows the 2002 error dialog whose buttons are handled in onDialogButton.
		switch (errorCodeOf2002) {
			case -4:
				setResult(5);
				finish();
				break;
			// 正常の場合
			case 0:
				renderRates();
				isContinued = true;
				break;
			default:
				showErrorDialog(2002, errorCodeOf2002);
				break;
		}
		DebugLog.logExit();
		return isContinued;
	}

	//====================================================================================
	//====================================================================================
	//== private methods - view controls
	//====================================================================================
	//====================================================================================

	/**
	 * 画面表示状態の変更
	 * @param visibility 状態 GONE:非表示 VISIBLE 表示
	 */
	private void routeResult(int visibility) {
		// Shows or hides the info switch area, the rate switch area and the target list together;
		// renderRates passes VISIBLE before filling them.
		DebugLog.logEnter();
		View infoSwitch = findViewById(R.id.PN0300_INFO_SWITCH_AREA);
		View rateSwitch = findViewById(R.id.PN0300_RATE_SWITCH_AREA);
		View target = findViewById(R.id.PN0300_TARGET_LIST);
		infoSwitch.setVisibility(visibility);
		rateSwitch.setVisibility(visibility);
		target.setVisibility(visibility);
		DebugLog.logExit();
	}

	/**
	 * Does GooglePlayServices work properly?
	 * @return If true, GooglePlayServices works properly.
	 */
	private boolean confirmExit() {
		// Returns true when Google Play services are available. Otherwise it returns false and
		// leaves fallbackDialog holding a recoverable-error dialog with request code 700, or null
		// when the error is not recoverable or the check throws. The dialog is built here but not
		// shown.
		boolean result = true;
		fallbackDialog = null;

		try {
			int check = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

			if (check != ConnectionResult.SUCCESS) {
				// Check is recoverable or not
				if (GooglePlayServicesUtil.isUserRecoverableError(check)) {
					fallbackDialog = GooglePlayServicesUtil.getErrorDialog(check, this, 700);
					if (check == ConnectionResult.SERVICE_INVALID) {
						fallbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) { dialog.dismiss(); }});
					}
					else {
						fallbackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) { dialog.dismiss(); }});
					}
				}
				else {
					fallbackDialog = null;
				}

				result = false;
			}
		}
		catch (Exception e) {
			DebugLog.logError("ERROR : Exception occured in GooglePlayServicesUtil.");
			fallbackDialog = null;
			result = false;
		}
		return result;
	}

	/**
	 * Render target information.
	 * @return always false
	 */
	private boolean renderRates() {
		// The switches are refreshed even when the rate list turns out to be null; in that case
		// the old rows stay in the container.
		DebugLog.logEnter();
		routeResult(View.VISIBLE);
		refreshToggles();
		ArrayList<LabeledValue> rates = AppState.getHttpClient().getExchangeRates();
		if (rates == null) {
			DebugLog.logError("ERROR : Deposit info or server data is null.");
			DebugLog.logExit();
			return false;
		}

		ViewGroup container = (ViewGroup)findViewById(R.id.PN0300_RATE_CONTAINER);
		// Rows are rebuilt from scratch on each call, so rendering again after 404 or 2003 results
		// does not duplicate entries.
		container.removeAllViews();

		LayoutInflater inflater = (LayoutInflater)getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// index ends as the last zero-based position, or -1 for an empty list, and drives the
		// register button below.
		int index = -1;
		for (LabeledValue rate : rates) {
			index++;
			ViewGroup view_group = (ViewGroup)inflater.inflate(R.layout.pn0300_one_of_rate_item, container, false);
			ViewGroup rate_content = (ViewGroup)view_group.findViewById(R.id.PN0300_RATE_CONTENT);
			TextView rate_type = (TextView)view_group.findViewById(R.id.PN0300_RATE_TYPE);
			TextView target = (TextView)view_group.findViewById(R.id.PN0300_TARGET);
			TextView rate_target = (TextView)view_group.findViewById(R.id.PN0300_RATE_TARGET);
			View rate_expire = view_group.findViewById(R.id.PN0300_TARGET_EXPIRE);

			// Unknown currency codes show as an empty name. Count 1 selects the TTB text with the
			// currency before the jpn name; other counts select the TTS text with the order
			// reversed. Limit 1 selects the under text, and enabled rates show the expire mark.
			String currencyName = depositCurrencyNames.get(rate.getValue());
			if (currencyName == null) {
				currencyName = "";
			}
			rate_type.setText(rate.getCount() == 1
					? getString(R.string.PN0300_TTB_TARGET, currencyName, depositCurrencyNames.get("jpn"))
					: getString(R.string.PN0300_TTS_TARGET, depositCurrencyNames.get("jpn"), currencyName));
			target.setText(getString(R.string.PN0300_RATE_TARGET, rate.getDescription()));
			rate_target.setText(rate.getLimit() == 1 ? R.string.PN0300_RATE_UNDER : R.string.PN0300_RATE_OVER);
			rate_expire.setVisibility(rate.isEnabled() ? View.VISIBLE :  View.GONE);
			view_group.setBackgroundResource(R.drawable.list_middle);
			// onRateItemClicked reads the tag of the clicked view, rate_content.
			rate_content.setTag(Integer.valueOf(index));
			container.addView(view_group);
			rate_content.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					onRateItemClicked(view);
				}
			});
		}

		ViewGroup register = (ViewGroup)findViewById(R.id.PN0300_RATE_REGISTER);
		// Example: with four alerts, index is 3, below 4, so the register button stays; with five,
		// index is 4 and the button is hidden; with none, the list is hidden and the button shown.
		if (index == -1) {
			// 登録がない場合は一覧を非表示にし、登録ボタンを表示
			container.setVisibility(View.GONE);
			if (register.getVisibility() != View.VISIBLE) {
				register.setVisibility(View.VISIBLE);
			}
		} else {
			// 登録がある場合は一覧を表示し、登録数に応じて登録ボタンを表示制御
			container.setVisibility(View.VISIBLE);
			if (index < 4) {
				if (register.getVisibility() != View.VISIBLE) {
					register.setVisibility(View.VISIBLE);
				}
			} else {
				if (register.getVisibility() != View.GONE) {
					register.setVisibility(View.GONE);
				}
			}
		}
		DebugLog.logExit();
		return false;
	}

	/**
	 * Refresh toggle buttons with server data.
	 */
	private void refreshToggles() {
		DebugLog.logEnter();
		// If either isTypeEnabled call throws, no switch is changed. Type 0 drives the information
		// switch and type 1 the rate switch.
		boolean campaign_flag = false;
		boolean rate_flag = false;

		try {
			campaign_flag = AppState.getHttpClient().isTypeEnabled(0);
			rate_flag = AppState.getHttpClient().isTypeEnabled(1);
		}
		catch (Exception e) {
			DebugLog.logError("ERROR : Exception occured.");
			DebugLog.logExit();
			return;
		}

		if (campaign_flag) {
			infoSwitch.setChecked(true);
		}
		else {
			infoSwitch.setChecked(false);
		}
		if (rate_flag) {
			rateSwitch.setChecked(true);
		}
		else {
			rateSwitch.setChecked(false);
		}

		// 「ALL」の設定値だけをAI外貨通知のトグルボタン設定に反映
		boolean all_currencies_foreign_deposite_switch = false;
		// Only the first channel keyed ALL counts, and only its value 1 turns the AI foreign
		// currency switch on. A null list or no ALL entry turns it off.
		ArrayList<KeyValue> keyValues = AppState.getHttpClient().getChannels();
		if (keyValues != null) {
			for (int i=0; i<keyValues.size(); i++) {
				if ("ALL".equals(keyValues.get(i).getKey())) {
					if ("1".equals(keyValues.get(i).getValue())) {
						all_currencies_foreign_deposite_switch = true;
					}
					break;
				}
			}
		}
		if (all_currencies_foreign_deposite_switch) {
			foreignCurrencySwitch.setChecked(true);
		}
		else {
			foreignCurrencySwitch.setChecked(false);
		}

		DebugLog.logExit();
	}

	//====================================================================================
	//====================================================================================
	//== private methods - UI action
	//====================================================================================
	//====================================================================================

	/**
	 * Load settings with server information.
	 */
	private void loadSettings() {
		DebugLog.logEnter();
		// Check GooglePlayServices
		if (confirmExit()) {
			// The token ID is read the same way as in handleCheckResult.
			issuerTokenId = "";
			try {
				issuerTokenId = AppState.getHttpClient().loadSecureData(getApplicationContext()).substring(1);
			}
			catch (Exception e) {
				DebugLog.logError("ERROR : Exception occured.");
				issuerTokenId= "";
			}
			// Setup interface IDs
			List<Integer> ifIdList = new ArrayList<Integer>();
			// Interface 2000 is requested only when no issuer token ID is stored, and
			// onActivityResult uses the same emptiness test to pick the handler for the reply.
			if (TextUtils.isEmpty(issuerTokenId)) {
				ifIdList.add(2000);
			}
			ifIdList.add(2002);
			// Launch batch communication activity
			startBatchComm(ifIdList, null, false);
		}
		else {
			// When Google Play services are unavailable, the error dialog for code -1000 is shown
			// under request code 0, after confirmExit has set fallbackDialog.
			showErrorDialog(0, -1000);
		}
		DebugLog.logExit();
	}

	//====================================================================================
	//====================================================================================
	//== Others
	//====================================================================================
	//====================================================================================

	/**
	 * Handle dialog button click generically.
	 * @param dialog Dialog user clicked button
	 * @param requestCode Dialog request code
	 * @param whichButton Which button clicked
	 */
	@Override
	protected void onDialogButton(DialogInterface dialog, int requestCode, int whichButton) {
		DebugLog.logEnter();
		// Remove the dialog
		dialog.dismiss();
		// Set activity result and terminate activity
		switch (requestCode) {
			// For 2000 and 2002, the neutral button returns result 5 and positive or negative
			// returns 9301. Any other button only closes the dialog and keeps the screen open.
			case 2000:
				switch (whichButton) {
					case DialogInterface.BUTTON_NEUTRAL:
						setResult(5);
						break;
					case DialogInterface.BUTTON_POSITIVE:
						// Fall-through
					case DialogInterface.BUTTON_NEGATIVE:
						setResult(9301);
						break;
					default:
						return;
				}
				finish();
				break;
			case 2002:
				switch (whichButton) {
					case DialogInterface.BUTTON_NEUTRAL:
						setResult(5);
						break;
					case DialogInterface.BUTTON_POSITIVE:
						// Fall-through
					case DialogInterface.BUTTON_NEGATIVE:
						setResult(9301);
						break;
					default:
						return;
				}
				finish();
				break;
			// For 2003, negative returns 9501 and positive returns 9301.
			case 2003:
				switch (whichButton) {
					case DialogInterface.BUTTON_NEGATIVE:
						setResult(9501);
						break;
					case DialogInterface.BUTTON_POSITIVE:
						setResult(9301);
						break;
					default:
						return;
				}
				finish();
				break;
			default:
				super.onDialogButton(dialog, requestCode, whichButton);
				break;
		}
	}

	/**
	 * Receive result of activity.
	 * @param requestCode Request code separating each case
	 * @param resultCode Result code for each case
	 * @param data Intent from previous activity
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();
		DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));
		switch (requestCode) {
			// Results from Pn0400: -4 reloads everything, 0 re-renders the list, 5 keeps the
			// screen as it is, and any other code is passed on to this screen's caller.
			case 404:
				switch (resultCode) {
					case -4:
						loadSettings();
						break;
					case 0:
						renderRates();
						break;
					case 5:
						// Do nothing
						break;
					default:
						setResult(resultCode);
						finish();
						break;
				}
				break;
			case 900:
				// Each code is -1 when its extra is missing, and both handlers treat -1 as an
				// error.
				int errorCodeOf2000 = data.getIntExtra(String.valueOf(2000), -1);
				int errorCodeOf2002 = data.getIntExtra(String.valueOf(2002), -1);

				switch (resultCode) {
					case -4:
						setResult(5);
						finish();
						break;
					default:
						// Same test as in loadSettings: an empty token ID means 2000 was part of
						// the request.
						if (TextUtils.isEmpty(issuerTokenId)) {
							handleCheckResult(requestCode, errorCodeOf2000, errorCodeOf2002);
						}
						else {
							handleUpdateResult(requestCode, errorCodeOf2002);
						}
						break;
				}
				break;
			case 2003:
				// Toggle update result: 0 re-renders so the switches show the server state, -4
				// leaves them as they were, and other codes show an error dialog under 2003.
				switch (resultCode) {
					case -4:
						// Do nothing
						break;
					case 0:
						renderRates();
						break;
					default:
						showErrorDialog(requestCode, resultCode);
						break;
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
		// Cleared for every request code, including those passed to the superclass.
		busy = false;
	}

	/**
	 * The view just has been attached to window, and now we can start to load information to display.
	 */
	@Override
	public void onAttachedToWindow() {
		DebugLog.logEnter();
		super.onAttachedToWindow();
		// Runs the first load only once, and only if nothing else holds busy; pendingLoad is
		// cleared either way.
		if (pendingLoad && !busy) {
			busy = true;
			loadSettings();
		}
		pendingLoad = false;
		DebugLog.logExit();
	}

	/**
	 * 為替通知の新規登録画面へ
	 * @param v Clicked view (unused).
	 */
	public void onClickNewRate(View v) {
		DebugLog.logEnter();
		// 多重ボタン押下抑止チェック
		if (busy) {
			// A tap while busy is only logged.
			DebugLog.logInfo("Button is locked now.");
		}
		else {
			busy = true;
			// A null rate opens Pn0400 for a new alert; the result comes back under 404.
			Pn0400.launch(this, 404, null, 2);
		}
		DebugLog.logExit();
	}

	/**
	 * Switch toggle on button click.
	 * ON/OFF切り替え時のイベントハンドラ
	 * @param v Button clicked.
	 */
	public void onClickToggleSwitch(View v) {
		DebugLog.logEnter();
		// 切り替え後のステータス
		String switchFlag = ((ToggleButton)v).isChecked() ? "1" : "0";
		((ToggleButton)v).setChecked(!((ToggleButton)v).isChecked());

		// switchFlag holds the state after the tap and is sent to the server. The switch itself is
		// flipped back, so it only changes when refreshToggles re-reads the data after a
		// successful 2003 result.
		String keyName = null;
		Intent intent = new Intent(getApplicationContext(), CommActivity.class);
		intent.putExtra("IF_ID", 2003);
		int rid = v.getId();
		switch (rid) {
			case R.id.PN0300_INFO_SWITCH:
				keyName = "KEY_CAMPAIGN_FLAG";
				intent.putExtra(keyName, switchFlag);
				break;
			case R.id.PN0300_TARGET_SWITCH:
				keyName = "KEY_RATE_FLAG";
				intent.putExtra(keyName, switchFlag);
				break;
			case R.id.PN0300_AI_FOREIGN_CURRENCY_SWITCH:
				// The AI switch sends its value as ALL plus the flag, matching the ALL channel
				// read in refreshToggles.
				intent.putExtra("KEY_AI_FOREIGN_CURRENCY", "ALL," + switchFlag);
				break;
			default:
				break;

		}

		// The result returns under 2003 to onActivityResult; busy is not set here.
		startActivityForResult(intent, 2003);
		DebugLog.logExit();
	}

	/**
	 * Called when the activity starts.
	 * Initialize contents here.
	 * @param savedInstanceState Saved state from previous instance of this activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);

		// Check logout.
		if (AppState.isNotReady()) {
			// When AppState is not ready, the screen goes home before its layout is set, so no
			// views or loading are set up.
			openHomeScreen();
			return;
		}

		// Disable lock control for multiple button press
		busy = false;

		// View
		setScreenId("PN0300");
		setContentView(R.layout.pn0300);

		// Setup list (depositCurrencyNames)
		ArrayList<HashMap<String,String>> depositInfoList = AppState.getHelper().getRecords();
		// Each record's CURRENCY_CD maps to its CURRENCY_NM; renderRates looks up rate values and
		// the key jpn in this map. A null list leaves the map empty.
		depositCurrencyNames = new HashMap<String,String>();
		if (depositInfoList == null) {
			DebugLog.logError("ERROR : Deposit info or server data is null.");
		} else {
			for (HashMap<String,String> row : depositInfoList) {
				String key = row.get("CURRENCY_CD");
				String value = row.get("CURRENCY_NM");
				depositCurrencyNames.put(key, value);
			}
		}

		// Initialize contents
		initializeContents();
	}

	/**
	 * On resume...
	 */
	@Override
	public void onResume() {
		DebugLog.logEnter();
		super.onResume();

        // Skips screen tracking when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

		AnalyticsTracker.showScreen(Pn0300.this,
				getString(R.string.GA_SCREEN_NAME_PN0300));
	}
}

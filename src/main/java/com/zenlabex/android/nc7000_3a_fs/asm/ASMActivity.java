/*
 * Runs one ASM request at a time, either as an activity started by an Intent or through
 * onASMDirectCall with a caller-supplied callback. Both paths load the configuration and claim the
 * single slot in the shared callbacks map under a fresh UUID. They then store the optional
 * extraParam JSON and activityClass in ExtraParamStorage and pass the message extra to ASM.broker.
 * The broker's completion, or any earlier failure, becomes an Intent with the message, FSErrorCode
 * and FSErrorMessage extras, and the slot is released so a later request can register. onDestroy
 * reports code 99 if the request is still registered.
 */
package com.zenlabex.android.nc7000_3a_fs.asm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.google.gson.Gson;
import com.zenlabex.android.nc7000_3a_fs.asm.handler.RequestValidator;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.ASMResponse;
import com.zenlabex.android.nc7000_3a_fs.asm.storage.ExtraParamStorage;
import com.zenlabex.android.nc7000_3a_fs.common.ASMDirectCallCallback;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.BuildConfigUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is activity class for ASM The ASMActivity is launched by the app using
 * ASM Intent.
 */
public class ASMActivity extends Activity {
	static {
		// Runs once when the class is loaded, before any instance exists; if the library cannot be
		// found, System.loadLibrary throws UnsatisfiedLinkError.
		System.loadLibrary("fsasm_jni");
	}

	/**
	 * mode 1 skips the request processing in debug builds
	 */
	static int mode = 0;
	/**
	 * Shared by every instance and guarded by synchronizing on the map itself; registerCallback is
	 * the only put, and it refuses while any entry exists, so the map holds at most one request.
	 */
	private static final Map<String, ASMCallBack> callbacks = new HashMap<>();
	/**
	 * Set to a new UUID at the start of each request and used as the key that removeCallback
	 * clears.
	 */
	String requestId;

	/**
	 * Build the finish Intent
	 * @param contentResult
	 * @param errorCode
	 * @param errorMessage
	 * @return Intent
	 */
	static Intent buildResultIntent(String contentResult, int errorCode, String errorMessage) {
		// Carries the same extras as finishWithResult; a null content or error message is left
		// out, while FSErrorCode is always present.
		Intent intent = new Intent();
		if (null != contentResult) {
			intent.putExtra("message", contentResult);
		}
		intent.putExtra("FSErrorCode", errorCode);
		if (null != errorMessage) {
			intent.putExtra("FSErrorMessage", errorMessage);
		}
		return intent;
	}
	private static Object convertJsonValue(Object json) throws JSONException {
		// JSONObject.NULL becomes Java null and nested objects recurse into maps; arrays and
		// primitives are returned unchanged, so {"a":{"b":null},"c":[1]} yields {a={b=null},
		// c=<the JSONArray>}.
		if (json == JSONObject.NULL) {
			return null;
		} else if (json instanceof JSONObject){
			return jsonToMap((JSONObject)json);
		} else {
			return json;
		}
	}

	private static HashMap<String, Object> jsonToMap(JSONObject json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object> ();
		for(Iterator<?> iter = json.keys(); iter.hasNext();) {
			String key = (String)iter.next();
			Object value = convertJsonValue(json.get(key));
			map.put(key, value);
		}
		return map;
	}
	private void finishWithResult(String contentResult, int errorCode, String errorMessage) {

		Intent intent = new Intent();

		if (null != contentResult) {
			intent.putExtra("message", contentResult);
		}
		intent.putExtra("FSErrorCode", errorCode);
		if (null != errorMessage) {
			intent.putExtra("FSErrorMessage", errorMessage);
		}

		// Only error code 0 gives RESULT_OK; any other code, including 99 from onDestroy, gives
		// RESULT_CANCELED.
		setResult(errorCode == 0 ? Activity.RESULT_OK
				: Activity.RESULT_CANCELED, intent);

		finish();
		// Frees the slot so the next request can register; a later onDestroy then gets null from
		// removeCallback and does not report a second time.
		removeCallback();
	}

	/**
	 * Returns the removed callback, or null if this request no longer owns the slot; callers use a
	 * non-null result to tell that they are the first to end the request.
	 */
	ASMCallBack removeCallback() {
		synchronized (ASMActivity.callbacks) {
			return ASMActivity.callbacks.remove(this.requestId);
		}
	}

	/**
	 * @param apiErrorCode ASM API errorCode
	 * @return ASMResponse as JSON
	 */
	String buildErrorResponse(int apiErrorCode) {

		ASMResponse resp = new ASMResponse();
		Gson mapper = new Gson();
		// Only statusCode is set, from the shared mapping table; for example, API code 3002 gives
		// status 2, and an unlisted code gives 1.
		resp.statusCode = RequestValidator.mapApiCodeToStatus(apiErrorCode);

		return mapper.toJson(resp, ASMResponse.class);

	}

	/**
	 * @param mid Transaction ID
	 * @param token ASMCallBack
	 * @return boolean
	 */
	boolean registerCallback(String mid, ASMCallBack token) {
		synchronized (ASMActivity.callbacks) {
			// Any existing entry rejects the new one, whatever its key, so a second concurrent
			// request from any instance fails and its caller reports code 3.
			if (ASMActivity.callbacks.size() > 0)
				// Not allow already started
				return false;

			ASMActivity.callbacks.put(mid, token);

			return true;
		}
	}

	/**
	 * @param context Activity context
	 * @param intent Request Intent
	 * @param requestCode Intent ID
	 * @param callback CallBack
	 */
	public void onASMDirectCall(Context context, Intent intent, final int requestCode, final ASMDirectCallCallback callback) {

		// Checked before any state is touched, because every later failure is reported through
		// this callback.
		if (null == callback)
			throw new IllegalArgumentException("callback is null");

		try {
			ConfigLoader.load(context);
		} catch (FSException e) {
			callback.onASMDirectCallResult(requestCode, Activity.RESULT_CANCELED, buildResultIntent(null, e.errorCode, e.getMessage()));
			return;
		}

		String contentParam = intent.getStringExtra("message");
		if (null == contentParam) {
			callback.onASMDirectCallResult(requestCode, Activity.RESULT_CANCELED, buildResultIntent(null,
							1, getString(R.string.FS_EMSG_02004)));
			return;
		}

		// Overwrites this instance's requestId, so removeCallback below clears the entry
		// registered here.
		requestId = UUID.randomUUID().toString();

		// Only occupies the callbacks slot for this request; the result reaches the caller through
		// the callback passed to ASM.broker below.
		ASMCallBack cb = new ASMCallBack() {

			@Override
			public void onCompletion(String message, int errorCode,
					String errorMessage) {

			}
		};

		if (!registerCallback(requestId, cb)) {
			callback.onASMDirectCallResult(requestCode, RESULT_CANCELED, buildResultIntent(null,
					3, getString(R.string.FS_EMSG_00002)));
			return;
		}

			String extraParamValue = intent.getStringExtra("extraParam");
			String activityClass = intent.getStringExtra("activityClass");
			ExtraParamStorage extraParamStorage = new ExtraParamStorage();

		Logger.i("---->onASMDirectCall**extraParamValue)"+extraParamValue);
		Logger.i("---->onASMDirectCall**activityClass)"+activityClass);

			// Loads the stored record, overwrites its two fields and saves it under the same name,
			// all before the broker runs.
			extraParamStorage.load(context, "3a_fs_extraParamdb");

			// On a JSON or storage failure this removes the registered entry and notifies the
			// callback with an error.
			try {
				// A request without extraParam has no extra parameters.
				extraParamStorage.contents.fsExtraParam = jsonToMap(new JSONObject(null == extraParamValue ? "{}" : extraParamValue));
				extraParamStorage.contents.activityClass = activityClass;
				Logger.i("---->onASMDirectCall**extraParamStorage.contents.fsExtraParam"+extraParamStorage.contents.fsExtraParam);
				Logger.i("---->onASMDirectCall**extraParamStorage.contents.activityClass"+extraParamStorage.contents.activityClass);
			} catch (JSONException e) {
				Logger.d("Error In Json Conversion:" + e);
				// Without this removal the slot would stay taken and every later request would be
				// rejected with code 3.
				removeCallback();
				callback.onASMDirectCallResult(requestCode, RESULT_CANCELED, buildResultIntent(null,
						1, getString(R.string.FS_EMSG_02004)));
				return;
			}

			try {
				extraParamStorage.save(context, "3a_fs_extraParamdb");
			} catch (FSException e) {
				Logger.d("Error In ASMStorage:" + e);
				removeCallback();
				callback.onASMDirectCallResult(requestCode, RESULT_CANCELED, buildResultIntent(null, e.errorCode, e.getMessage()));
				return;
			}


		// Mode 0 is passed; a null message from the broker is replaced by an ASMResponse holding
		// only the mapped status, so error code 3002 is returned as {"statusCode":2}.
		ASM.broker(context, contentParam, 0, new ASMCallBack() {
			@Override
			public void onCompletion(String message, int errorCode, String errorMessage) {

				String contentResult = message;
				if (null == contentResult) {
					contentResult = buildErrorResponse(errorCode);
				}
				// Releases the slot before the caller is notified, so the caller can start a new
				// request from inside its result handler.
				removeCallback();
				callback.onASMDirectCallResult(requestCode, errorCode == 0 ? RESULT_OK : RESULT_CANCELED, buildResultIntent(contentResult, errorCode, errorMessage));

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		try {
			ConfigLoader.load(this);
		} catch (FSException e) {
			finishWithResult(null, e.errorCode, e.getMessage());
			return;
		}

		this.requestId = UUID.randomUUID().toString();

		// Returns with the activity still open and nothing registered.
		if (BuildConfigUtils.isDebug() && 1 == ASMActivity.mode) {
			return;
		}

		// A pending request is finished by whichever of this callback and onDestroy removes the
		// entry first; the other finds null and does nothing.
		ASMCallBack callback = new ASMCallBack() {

			@Override
			public void onCompletion(String message, int errorCode,
					String errorMessage) {

		        String finishMessage = message;

		        if (null == finishMessage) {
					finishMessage = buildErrorResponse(errorCode);
				}
		        if (null != removeCallback()) {
		            // Only finish if onDestroy has not already removed the callback
		            finishWithResult(finishMessage, errorCode, errorMessage);
		        }
			}
		};

		// Registered before the message is read, so each early exit below goes through
		// finishWithResult, which releases the slot.
		if (!registerCallback(this.requestId, callback)) {
			finishWithResult(null, 3, getString(R.string.FS_EMSG_00002));
			return;
		}

		String contentParam;
		contentParam = getIntent().getStringExtra("message");
		if (null == contentParam) {
			finishWithResult(null, 1, getString(R.string.FS_EMSG_02004));
			return;
		}

			String extraParamValue = getIntent().getStringExtra("extraParam");
			String activityClass = getIntent().getStringExtra("activityClass");
			ExtraParamStorage extraParamStorage = new ExtraParamStorage();

		Logger.i("---->onCreate**extraParamValue)"+extraParamValue);
		Logger.i("---->onCreate**activityClass)"+activityClass);

			extraParamStorage.load(this, "3a_fs_extraParamdb");

			try {
				// A request without extraParam has no extra parameters.
				extraParamStorage.contents.fsExtraParam = jsonToMap(new JSONObject(null == extraParamValue ? "{}" : extraParamValue));
				extraParamStorage.contents.activityClass = activityClass;
				Logger.i("---->onCreate**extraParamStorage.contents.fsExtraParam"+extraParamStorage.contents.fsExtraParam);
				Logger.i("---->onCreate**extraParamStorage.contents.activityClass"+extraParamStorage.contents.activityClass);
			} catch (JSONException e) {
				Logger.d("Error In Json Conversion:" + e);
				finishWithResult(null, 1, getString(R.string.FS_EMSG_02004));
				return;
			}

			try {
				extraParamStorage.save(this, "3a_fs_extraParamdb");
			} catch (FSException e) {
				Logger.d("Error In ASMStorage:" + e);
				finishWithResult(null, e.errorCode, e.getMessage());
				return;
			}

		// Looks up the callback registered above by this request's id.
		ASM.broker(this, contentParam, 0,
				ASMActivity.callbacks.get(this.requestId));

	}

	/**
	 * If the activity is destroyed while its request is still registered, the caller gets code 99
	 * with no message; the removeCallback inside finishWithResult then finds nothing.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// ASM finished, Notify that the caller
		if (null != removeCallback()) {
			// ASM not finished, such as because the suspension of the caller
			finishWithResult(null, 99, null);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Disable the back button processing
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

}

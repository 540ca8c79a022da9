/*
 * Builds and caches the app's FSConfig. load reads the JSON asset once into a static config and
 * clones it into a dynamic config. On each call it overlays the nopreview and liveness flags from
 * the demo_config preferences. The two-argument load parses with Gson, may swap in liveness
 * actions stored in default preferences, then normalizes and validates. loadDynamic starts from a
 * clone of the static config and copies in only the faceprint and liveness keys present in the
 * given JSON, then stores the result as the new dynamic config.
 */
package com.zenlabex.android.nc7000_3a_fs.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.LocalizedString;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.JsonUtils;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader
{
	//
	// constant
	//
	private static String KEY_SPAIN_LIVENESS_CONFIG = "spain_liveness_config";

	private static final String CONFIG_RESOURCE_NAME = "fs_config.txt";

	//
	// class fields.
	//

    static FSConfig mDyamicConfig = null;

    /**
     * Parsed file values, set on the first load; loadDynamic clones it as the base for each call.
     */
    static FSConfig mStaticConfig = null;

    public synchronized static void changeLiveness(boolean liveness){
        // Requires load to have run first, since mStaticConfig is null until then. Only the static
        // copy changes, so the value reaches the dynamic config through a later loadDynamic clone.
        mStaticConfig.mLiveness.mEnable = liveness;
    }

	//
	// class method
	//

	public synchronized static FSConfig load(Context context) throws FSException {
        // Re-read on every call, even when cached, so preference changes take effect without
        // reparsing the asset.
        if (mDyamicConfig != null){
            SharedPreferences preferences = context.getSharedPreferences("demo_config", Context.MODE_PRIVATE);
            mDyamicConfig.mLiveness.mNoPreviewMode = preferences.getBoolean("nopreview", mDyamicConfig.mLiveness.mNoPreviewMode);
            mDyamicConfig.mLiveness.mEnable = preferences.getBoolean("liveness", mDyamicConfig.mLiveness.mEnable);
        }

        if (mDyamicConfig != null)
            return mDyamicConfig;

		// A null text makes the two-argument load fall back to a default FSConfig.
		String fileText = Common.readAssetsText(context, CONFIG_RESOURCE_NAME);
		mStaticConfig = load(context, fileText);

        // Deep clone, so the preference overlay and later edits leave mStaticConfig untouched.
        mDyamicConfig = (FSConfig)mStaticConfig.clone();

        if (mDyamicConfig != null){
            SharedPreferences preferences = context.getSharedPreferences("demo_config", Context.MODE_PRIVATE);
            mDyamicConfig.mLiveness.mNoPreviewMode = preferences.getBoolean("nopreview", mDyamicConfig.mLiveness.mNoPreviewMode);
            mDyamicConfig.mLiveness.mEnable = preferences.getBoolean("liveness", mDyamicConfig.mLiveness.mEnable);
        }

		return mDyamicConfig;
	}

	static synchronized FSConfig load(Context context, String jsonText) {
		try {
			FSConfig config = null;
			if (jsonText == null){
				config = new FSConfig();
			}else{
				Gson mapper = new Gson();
				config = mapper.fromJson(jsonText, FSConfig.class);
				// Gson yields null for empty JSON text, which is rejected here.
				if (config == null)
					throw new FSException("IllegalArgumentException", LocalizedString.load("FS_EMSG_01705"), 4);
			}

            String json = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SPAIN_LIVENESS_CONFIG, null);

            // An empty value or "[]" keeps the file's actions; otherwise demo mode 1 is set and
            // the stored list replaces them.
            if (!TextUtils.isEmpty(json) && json.compareTo("[]") != 0) {
                config.mLiveness.mDemoMode = 1;
                Gson mapper = new Gson();
				config.mLiveness.mActions = mapper.fromJson(json, new TypeToken<ArrayList<LivenessConfig.ActionConfig>>(){}.getType());
			}

			// normalize fills in missing sections before validate checks the values.
			config.normalize(context);
			config.validate(context);

			return config;
		} catch (FSException e) {
			// FSExceptions pass through unchanged; any other failure, such as a Gson syntax error,
			// is wrapped with code 4 below.
			throw rethrow(e);
		} catch (Exception e) {
			throw rethrow(new FSException("IllegalArgumentException", e.getMessage(), 4));
		}
	}

	/**
	 * アプリから未指定の値として null を設定しておく。
	 * JSONテキストから読み込んだ値が null ならファイルの値を利用する。(ローカルファイルの値でマージ)
	 * JSONテキストから読み込んだ値が null 以外ならオブジェクトの値をそのまま使う。
	 * マージ処理、normalize処理、および、validation処理はアプリ用コンフィグも同じになる。
	 * 
	 * @param context
	 * @return
	 * @throws FSException
	 */
	public synchronized static FSConfig loadDynamic(Context context, String jsonText) throws FSException {

		// Run only to make sure mStaticConfig exists; its returned dynamic config is not used.
		load(context);

		FSConfig fileConfig = (FSConfig)mStaticConfig.clone();
		FSConfig config = null;

		if (jsonText == null){
			mDyamicConfig = fileConfig;
			// A null text resets the dynamic config to plain file values, which drops the
			// preference overlay.
			return fileConfig;
		}else{
			try{
				Gson mapper = new Gson();
				config = mapper.fromJson(jsonText, FSConfig.class);

				if (config == null){
					// Empty text parses to null and returns the file values without replacing the
					// dynamic config.
					return fileConfig;
				}

				// The raw JSON is parsed a second time so that hasValue can check which key paths
				// the text contains. Each field is copied only when its path is found, so other
				// fields keep the file's settings: {"liveness":{"enable":false}} changes mEnable
				// alone.
				JSONObject jsonObject = new JSONObject(jsonText);

				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_FACEPRINT, "verify_level"})){
					fileConfig.mFaceprint.mVerifyLevel = config.mFaceprint.mVerifyLevel;
				}
				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_FACEPRINT, "reverb_disp_time"})){
					fileConfig.mFaceprint.mReverbDispTime = config.mFaceprint.mReverbDispTime;
				}

				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_LIVENESS, "enable"})){
					fileConfig.mLiveness.mEnable = config.mLiveness.mEnable;
				}
				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_LIVENESS, "no_preview"})){
					fileConfig.mLiveness.mNoPreviewMode = config.mLiveness.mNoPreviewMode;
				}
				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_LIVENESS, "auto_close_time"})){
					fileConfig.mLiveness.mAutoCloseTime = config.mLiveness.mAutoCloseTime;
				}
				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_LIVENESS, "action_count"})){
					fileConfig.mLiveness.mActionCount = config.mLiveness.mActionCount;
				}
				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_LIVENESS, "action_time_out"})){
					fileConfig.mLiveness.mActionTimeout = config.mLiveness.mActionTimeout;
				}
				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_LIVENESS, "must_keep_face"})){
					fileConfig.mLiveness.mMustKeepFace = config.mLiveness.mMustKeepFace;
				}
				if (JsonUtils.hasValue(jsonObject, new String[]{FSConfig.KEY_LIVENESS, "actions"})){
					fileConfig.mLiveness.mActions = config.mLiveness.mActions;
				}
				fileConfig.normalize(context);
				fileConfig.validate(context);
				// The dynamic config is replaced only after validate succeeds.
				mDyamicConfig = fileConfig;
				return fileConfig;
			} catch (JsonSyntaxException e) {
				// Syntax errors from either parser become FSException code 4.
				throw new FSException("IllegalArgumentException", e.getMessage(), 4);
			} catch (JSONException e) {
				throw new FSException("IllegalArgumentException", e.getMessage(), 4);
			}
		}
	}

	// Throws a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}

///////////////////////////////////////////////////////////////////////////////
// EOF.

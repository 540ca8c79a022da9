/*
 * Loads the IVS settings once per process from the app asset ivs_config.txt and caches them.
 * load(Context) reads the asset as UTF-8 text, and blank or unreadable text gives an all-default
 * config. Otherwise the private load(String) parses, normalizes and validates the text, and
 * validation failures reach the caller as IVSConfigException.
 */
package com.zenlabex.android.ivscommon.config;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class IVSConfigLoader {
    private static final String CONFIG_RESOURCE_NAME = "ivs_config.txt";
    private static final String TAG = IVSConfigLoader.class.getSimpleName();

    /**
     * Set only after a load succeeds. If load throws, it stays null and the next call reads the
     * asset again.
     */
    private static IVSConfig mIVSConfig = null;

    // staticクラス
    private IVSConfigLoader() {
    }

    /**
     * IVS用の設定を読み込む。
     * 呼び出しは一度だけで良い。
     * 設定が無い場合は、ConfigValidatorのnormalize()でデフォルト値の反映がされる。
     *
     * @return IVS用の設定
     */
    public static synchronized IVSConfig load(Context context) throws IVSConfigException {
        if(mIVSConfig != null) {
            return mIVSConfig;
        }

        String configJsonStr = null;
        {
            configJsonStr = readAssetsText(context);
            if(configJsonStr == null || configJsonStr.trim().isEmpty()) {
                mIVSConfig = new IVSConfig();
                mIVSConfig.normalize();
            } else {
                mIVSConfig = load(configJsonStr);
            }
        }

        return mIVSConfig;
    }

    // IVSConfigExceptionは宣言なしで呼び出し元へ送出される
    private static synchronized IVSConfig load(String configJson) {
        IVSConfig appConfigObj = null;
        try {
            try {
                JSONObject configJsonObj = new JSONObject(configJson);
                appConfigObj = IVSConfig.getFromJson(configJsonObj);
            } catch (JSONException e) {
                // Malformed JSON is not an error here: the defaults are used instead.
                appConfigObj = null;
            }
            if(appConfigObj == null) {
                appConfigObj = new IVSConfig();
                appConfigObj.normalize();
            } else {
                appConfigObj.normalize();
                appConfigObj.validate();
            }

            return appConfigObj;
        } catch(IVSConfigException e) {
            throw sneakyThrow(e);
        } catch(Exception e) {
            // Any other failure is wrapped with error code 1, the same code IVSFacePrintConfig
            // uses for invalid settings.
            throw sneakyThrow(new IVSConfigException("IllegalArgumentException", e.getMessage(), 1));
        }
    }

    private static String readAssetsText(Context context) {
        final InputStream is;
        try {
            is = context.getAssets().open(CONFIG_RESOURCE_NAME);
            // Closing the BufferedReader also closes the asset stream. A read error returns null,
            // which load treats like an empty file.
            try (BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
                StringBuilder sb = new StringBuilder();
                int c = -1;
                while ((c = br.read()) != -1) {
                    sb.append((char)c);
                }

                return sb.toString();
            } catch(IOException e) {
                Log.e(TAG, e.getMessage());
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * The unchecked cast to the erased type T lets a checked exception escape without a throws
     * clause. The RuntimeException return type only lets callers write throw before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

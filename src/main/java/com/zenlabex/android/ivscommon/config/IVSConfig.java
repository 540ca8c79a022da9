/*
 * Holds the top-level IVS settings, which consist of one face print section. getFromJson builds an
 * instance from a JSON object, and normalize must run before validate so that the section is never
 * null when it is checked.
 */
package com.zenlabex.android.ivscommon.config;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IVS用の設定
 */
public class IVSConfig implements ConfigValidator {
    private static final String TAG = IVSConfig.class.getSimpleName();

    @SerializedName(value = "faceprint")
    public IVSFacePrintConfig mFacePrintConfig;

    protected static IVSConfig getFromJson(JSONObject ivsConfigJson) {
        if(ivsConfigJson == null) {
            return new IVSConfig();
        }

        IVSConfig appConfigObj = new IVSConfig();

        // When the key is absent, the section stays null until normalize fills it. When the key
        // holds something other than an object, the section gets defaults instead.
        if(ivsConfigJson.has("faceprint")) {
            try {
                JSONObject facePrintConfig = ivsConfigJson.getJSONObject("faceprint");
                appConfigObj.mFacePrintConfig = IVSFacePrintConfig.getFromJson(facePrintConfig);
            } catch (JSONException e) {
                appConfigObj.mFacePrintConfig = new IVSFacePrintConfig();
            }
        }

        return appConfigObj;
    }

    @Override
    public void normalize() {
        if(this.mFacePrintConfig == null) {
            this.mFacePrintConfig = new IVSFacePrintConfig();
        }
        this.mFacePrintConfig.normalize();
    }

    @Override
    public void validate() throws IVSConfigException {
        this.mFacePrintConfig.validate();
    }
}

/*
 * Turns the score records collected by FaceStatistics into an encrypted, URL-safe text token.
 * build serializes this object with Gson, so the JSON is an object holding a "scoreInfo" array.
 * The UTF-8 bytes of that JSON are encrypted by CryptUtils.encryptScoreInfo and then
 * Base64url-encoded without padding.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import com.zenlabex.android.nc7000_3a_fs.jni.CryptUtils;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class FaceScoreInfoBuilder {


	@SerializedName("scoreInfo")
	private ArrayList<FaceScoreInfo> mFaceScoreInfos = new ArrayList<FaceScoreInfo>();

	public String build(final FaceStatistics faceStatistics) {
		// Returns null when no record has been added yet.
		if (faceStatistics == null || faceStatistics.mFaceScoreInfos == null) {
			return null;
		}

		// Shares the statistics list rather than copying it, so the output reflects its contents
		// at call time.
		mFaceScoreInfos = faceStatistics.mFaceScoreInfos;
		GsonBuilder gson = new GsonBuilder();
		// Fields with SerializedName keep their annotated keys; Gson applies the naming policy
		// only to fields without one.
		gson.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES);

		String json = gson.create().toJson(this);

		byte[] encrypted = CryptUtils.encryptScoreInfo(json.getBytes(Charset.forName("UTF-8")));
		String scoreInfo = Base64.encodeBase64URLSafeNoPaddingString(encrypted);
		return scoreInfo;
	}
}

/*
 * Case-insensitive, whitespace-trimmed keyword checks, plus a linear mapping from a level number
 * to a score range.
 */
package com.zenlabex.android.nc7000_3a_fs.config;

import java.util.List;

public class ConfigUtils
{
	//
	// class method
	//

	public static boolean containsKeyword(List<String> keywords, String currentKeyword) {
		if (keywords == null || currentKeyword == null)
			return false;

		String keyword = currentKeyword.trim();
		for (String k : keywords) {
			// A null entry ends the search with false, even if a later entry would match.
			if (k == null)
				return false;
			// Trimmed and case-insensitive, so " Blink " matches "blink".
			if (k.trim().compareToIgnoreCase(keyword) == 0)
				return true;
		}
		return false;
	}

	/**
	 * validate key check.
	 * @param keywords
	 * @param currentKeywords
	 * @return true: check error.
	 */
	public static boolean hasUnknownKeyword(List<String> keywords, List<String> currentKeywords) {
		if (keywords == null || currentKeywords == null)
			return false;

		for (String keyword : keywords) {
			if (keyword == null)
				return false;
			// Returns true at the first element of keywords not found in currentKeywords; null
			// lists give false.
			if (!containsKeyword(currentKeywords, keyword)) {
				return true;
			}
		}
		return false;
	}
	
	static public float convLevel2Score(long score, int maxLevel, float minScore, float maxScore) {

		// スコアレンジ幅チェック
		if( maxLevel <= 1 ) {
			// minScoreのみを使用する
			return (minScore);
		}

		// スコアレンジ幅と入力スコアの範囲チェック
		score = Math.max(1, score);
		score = Math.min(score, maxLevel);

		// 入力スコアを変換
		float stepSize = (maxScore - minScore) / (maxLevel - 1);
		// Example: maxLevel 5, minScore 0.2, maxScore 1.0 gives a step of 0.2. A score of 3 maps
		// to 0.6, a score of 9 is clamped to 5 and maps to 1.0, and 0 is raised to 1 and maps to
		// 0.2.
		return (minScore + (stepSize * (score - 1)));
	}
}

///////////////////////////////////////////////////////////////////////////////
// EOF.

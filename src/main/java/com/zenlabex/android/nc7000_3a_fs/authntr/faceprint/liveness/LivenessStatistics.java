package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness;

/**
 * 活性統計データクラス
 *
 */
public class LivenessStatistics {
}

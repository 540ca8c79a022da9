/*
 * Constants for face enrollment: the feature database name loaded by EnrollChecker, timing values,
 * the analysis image size, and the display-name length range checked by FaceprintEditActivity.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

public class Config {

    public static final String FEATURE_DB_NAME = "3a_fsfc";

    public static final int SHOW_MSG_TIME = 2000;
    public static final int AUTO_CLOSE_TIME = 30000;

    public static final int FR_SUCCESS_REVERB_CLOSE_TIME = 500;
    public static final int FR_FAILED_REVERB_CLOSE_TIME = 0;

    public static final int SEE_CENTER_TIME = 500;

    public static final int ANALYZE_IMAGE_WIDTH = 960;
    public static final int ANALYZE_IMAGE_HEIGHT = 720;

    /**
     * Both length bounds are inclusive.
     */
    public static final int FACEPRINT_NAME_MIN_LENGTH = 1;
    public static final int FACEPRINT_NAME_MAX_LENGTH = 20;

}

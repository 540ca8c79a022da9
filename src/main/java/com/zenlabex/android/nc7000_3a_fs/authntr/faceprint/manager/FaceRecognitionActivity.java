/*
 * Runs one face registration or authentication session on the camera and reports the result to the
 * caller. onCreate reads the config, locks the screen rotation, reads the mode and callback id
 * from the intent and loads the stored features to match against. Once the camera and
 * fine-location permissions are confirmed, initialize2 starts the timeout timer, location updates,
 * the recognition wrapper, the camera view and the buttons. The camera view reports status,
 * messages, liveness progress and its final result through recognitionCallback. Every exit goes
 * through finishWithCallback, which saves a feature record on registration, sets the activity
 * result and calls the callback stored under the id in the static maps.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.FaceScoreInfoBuilder;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureKeyFactory;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageContentsT;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;
import com.zenlabex.android.nc7000_3a_fs.common.Common;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.common.RSAKey;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;
import com.zenlabex.android.nc7000_3a_fs.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;
import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView;
import jp.melvono.NeoFaceWrapperSample.FaceRecognitionResultView;
import jp.melvono.NeoFaceWrapperSample.PreviewSize;

public class FaceRecognitionActivity extends Activity {

    /**
     * Keys read from the launching intent. MODE is 1 for registration or 2 for authentication and
     * defaults to 1. APPID and USERNAME are copied into a saved record. A non-empty FEATUREID
     * limits the match targets to the one stored record with that id.
     */
    public static final String EXTRA_APPID = "fs_appid";
    public static final String EXTRA_USERNAME = "fs_username";
    public static final String EXTRA_MODE = "fs_mode";
    public static final String EXTRA_FIDOMODE = "fs_fidoMode";
    public static final String EXTRA_REGSUB_MODE = "fs_regSubMode";
    public static final String EXTRA_FEATURE = "fs_feature";
    public static final String EXTRA_FEATUREID = "fs_featureID";
    public static final String EXTRA_FEATURE_RECORD = "fs_feature_record";
    public static final String EXTRA_GUIDE_MSG = "fs_guideMsg";

    public static final String EXTRA_CALLBACK_ID = "fs_callback_id";
    /**
     * Keys of the result intent built in finishWithCallback. RECO_STATUS is only put there after a
     * feature record has been saved.
     */
    public static final String EXTRA_ERROR_CODE = "fs_errorCode";
    public static final String EXTRA_ERROR_MSG = "fs_errorMsg";
    public static final String EXTRA_RECO_STATUS = "fs_reco_status";

    private static final int PROGRESS_VIEW_BOTTOM_MARGIN = 16;
    /**
     * Tick period in milliseconds of mShutdownTimer. Each tick refreshes the guide text through
     * showProgress.
     */
    private static final int COUNT_DOWN_INTERVAL = 1000;
    /**
     * Stays null when ConfigLoader fails; initialize2 then returns at once.
     */
    private FSConfig mConfig;

    private FaceRecognitionCameraSurfaceView mCameraView;
    private FaceRecognitionResultView mResultView;
    /**
     * Key into mRegCallback or mAuthCallback. When it is null, finishWithCallback only sets the
     * activity result and calls no callback.
     */
    private String mCallbackID = null;
    // 1: 登録, 2: 認証
    private int mMode = 0;
    /**
     * Replaced in initialize2 by the intent extra, which is null when that extra is absent.
     */
    private FaceRecognitionCameraSurfaceView.FidoMode mFidoMode =
            FaceRecognitionCameraSurfaceView.FidoMode.FIDOMODE_AUTHENTICATE;
    private FaceRecognitionCameraSurfaceView.RegistrationMode mSubMode =
            FaceRecognitionCameraSurfaceView.RegistrationMode.MODE_PRE_REG;

    /**
     * Null until the camera view reports its first preview size; adjustCameraView does nothing
     * while it is null.
     */
    private PreviewSize mPreviewSize;

    /**
     * Static, so shared by every instance of the activity. An id can be in only one of the two
     * maps, because both setters reject an id already present in either map.
     */
    private final static Map<String, FeatureManager.RegistrationCallback> mRegCallback
            = new HashMap<>();
    private final static Map<String, FeatureManager.AuthenticationCallback> mAuthCallback
            = new HashMap<>();

    private NeoFaceWrapper mNeoFaceWrapper = null;
    /**
     * Tracks whether the wrapper is initialized, so shutdown runs only when it is owed. Set in
     * initialize2 and onResume, cleared in onPause and terminate.
     */
    private boolean mNeoFaceInitialized = false;

    /**
     * Parallel lists: the same index holds a decoded feature and its record id. Filled in
     * initialize1 and handed to the camera view in initialize2.
     */
    private List<byte[]> mTargetFeatures = new ArrayList<>();
    private List<String> mTargetFeatureIds = new ArrayList<>();

    /**
     * Started in initialize2 and stopped in terminate. saveFeatureDB reads its last fix, if any.
     */
    private final CurrentLocation mCurrLocation = new CurrentLocation();

    /**
     * Each entry is {minimum milliseconds remaining, guide string}, in descending order.
     * showProgress takes the first entry whose threshold is not above the remaining time. The
     * final 0 threshold matches when the timer's onFinish passes 0.
     */
    private final static List<int[]> mGuideForReg = new ArrayList<int[]>() {{
        add(new int[]{20000, R.string.FS_fcreg_info1});
        add(new int[]{10000, R.string.FS_fcreg_info2});
        add(new int[]{1, R.string.FS_fcreg_info3});
        add(new int[]{0, R.string.FS_fcreg_info4});
    }};

    private final static List<int[]> mGuideForAuth = new ArrayList<int[]>() {{
        add(new int[]{20000, R.string.FS_fcauth_info1});
        add(new int[]{10000, R.string.FS_fcauth_info2});
        add(new int[]{1, R.string.FS_fcauth_info3});
        add(new int[]{0, R.string.FS_fcauth_info4});
    }};

    /**
     * Must exist before any SUCCESS or FAIL status arrives, because changeStatus cancels it.
     * initialize2 therefore creates it before the camera view.
     */
    public CountDownTimer mShutdownTimer = null;
    Button mCancelButton = null;
    LinearLayout mRetryButtonLayout = null;
    TextView mGuideText = null;
    LinearLayout mGuidErrTextLayout = null;
    TextView mGuidErrText = null;
    TextView mPrivateModeText = null;
    ImageView mPausedResultImage = null;
    Button mRecoStartButton  = null;
    ProgressView mProgressView = null;
    /**
     * Set on the first finishWithCallback call, so later exits (timeout, cancel, back key) are
     * ignored.
     */
    private Boolean isFinished = false;
    /**
     * One handler carries both the delayed hide tasks and the welcome task. cancelMessage
     * therefore drops all of them at once.
     */
    private final Handler mGuideTextHideHandler = new Handler();

    /**
     * When this is 1 during a unit-test run, encryptFeature and decryptFeature return their output
     * even if the key operation failed.
     */
    int debugFlag = 0;

    /**
     * Called by the camera view. changeStatus switches which widgets are visible for each stage of
     * the session.
     */
    private final FaceRecognitionCameraSurfaceView.ViewCallback recognitionCallback =
            new FaceRecognitionCameraSurfaceView.ViewCallback() {
                @Override
                public void changeStatus(FaceRecognitionCameraSurfaceView.FaceStatus status) {
                    // Before the camera is running, the cancel button stays hidden. initialize2
                    // sends this status itself, before it creates the camera view.
                    if (status == FaceRecognitionCameraSurfaceView.FaceStatus.PREPARE) {
                        Logger.d("Status PREPARE");
                        mCancelButton.setVisibility(View.INVISIBLE);
                        mRetryButtonLayout.setVisibility(View.INVISIBLE);
                        mGuidErrTextLayout.setVisibility(View.INVISIBLE);
                        mGuideText.setVisibility(View.VISIBLE);
                        mGuideText.setText("");
                        mPrivateModeText.setVisibility(View.INVISIBLE);
                    } else if (status == FaceRecognitionCameraSurfaceView.FaceStatus.PREVIEW) {
                        Logger.d("Status PREVIEW");
                        mCancelButton.setVisibility(View.VISIBLE);
                        mRetryButtonLayout.setVisibility(View.INVISIBLE);
                        mGuidErrTextLayout.setVisibility(View.INVISIBLE);
                        mGuideText.setVisibility(View.VISIBLE);
                        mGuideText.setText("");
                        // The private-mode note is shown only when the liveness no-preview option
                        // is enabled in the config.
                        mPrivateModeText.setVisibility(mConfig.mLiveness.mNoPreviewMode ?
                                View.VISIBLE : View.INVISIBLE);
                    } else if (status == FaceRecognitionCameraSurfaceView.FaceStatus.WORKING) {
                        Logger.d("status Working");
                        mCancelButton.setVisibility(View.VISIBLE);
                        mRetryButtonLayout.setVisibility(View.INVISIBLE);
                        mGuidErrTextLayout.setVisibility(View.INVISIBLE);
                        mGuideText.setVisibility(View.VISIBLE);
                        mGuideText.setText("");
                        mPrivateModeText.setVisibility(mConfig.mLiveness.mNoPreviewMode ?
                                View.VISIBLE : View.INVISIBLE);
                    } else if (status == FaceRecognitionCameraSurfaceView.FaceStatus.SUCCESS) {
                        Logger.d("Status OK");
                        mCancelButton.setVisibility(View.INVISIBLE);
                        mRetryButtonLayout.setVisibility(View.INVISIBLE);
                        mGuidErrTextLayout.setVisibility(View.INVISIBLE);
                        mGuideText.setVisibility(View.VISIBLE);
                        mPrivateModeText.setVisibility(View.INVISIBLE);
                        // Stops the countdown so that a finished session cannot later be closed
                        // with the timeout code 96.
                        mShutdownTimer.cancel();
                    } else if (status == FaceRecognitionCameraSurfaceView.FaceStatus.FAIL) {
                        Logger.d("status NG");
                        mCancelButton.setVisibility(View.INVISIBLE);
                        mRetryButtonLayout.setVisibility(View.VISIBLE);
                        mGuidErrTextLayout.setVisibility(View.VISIBLE);
                        mGuideText.setVisibility(View.INVISIBLE);
                        mPrivateModeText.setVisibility(View.INVISIBLE);
                        // The timer stays stopped while the retry layout is shown. The retry
                        // button starts it again from its full length.
                        mShutdownTimer.cancel();
                    }
                }
                @Override
                public void finishActivity(int error_code, byte[] extra, FeatureStorageRecord record, ArrayList<String> featureIDs) {
                    // On registration success, the feature is passed on without a record or ids,
                    // because finishWithCallback saves the record itself. Both camera callbacks
                    // are detached before finishing, so no later events reach this activity.
                    if (mMode == 1 && error_code == 0) {
                        mCameraView.setFinishCallback(null);
                        mCameraView.setStatusCallback(null);
                        finishWithCallback(0, "", extra, null, null);
                    } else if (error_code == 0) {
                        mCameraView.setFinishCallback(null);
                        mCameraView.setStatusCallback(null);
                        finishWithCallback(0, "", extra, record, featureIDs);
                    } else if (error_code == 2) {
                        // NO-OP
                    } else {
                        mCameraView.setFinishCallback(null);
                        mCameraView.setStatusCallback(null);
                        finishWithCallback(99,
                                getResources().getString(R.string.FS_EMSG_05011),
                                null, null, null);
                    }
                }
                @Override
                public void showMessage(String msg, Boolean error, int delayMSec) {
                    if (error) {
                        cancelMessage();
                        mGuidErrText.setText(msg);
                    } else {
                        if (mGuidErrTextLayout.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        if (mGuideText.getVisibility() == View.VISIBLE) {
                            // Removes the earlier message's pending hide task so it cannot hide
                            // this new message early. This also drops a pending welcome task.
                            cancelMessage();
                        }
                        mGuideText.setText(msg);
                        mGuideText.setVisibility(View.VISIBLE);
                        final Runnable hideTask = new Runnable() {
                            @Override
                            public void run() {
                                mGuideText.setVisibility(View.INVISIBLE);
                            }
                        };
                        mGuideTextHideHandler.postDelayed(hideTask, delayMSec);
                    }
                }
                @Override
                public void notifyLivenessAction(FaceRecognitionCameraSurfaceView.LivenessEvent event, long timeout, long progress){
                    // With liveness disabled in the config, the progress view is never touched.
                    if (!mConfig.mLiveness.mEnable) {
                        return;
                    }

                    // START shows the bar and resets it to 0 of timeout. DETECTED updates both the
                    // total and the progress. Both long values are cast to int.
                    if (event == FaceRecognitionCameraSurfaceView.LivenessEvent.START) {
                        mProgressView.setVisibility(View.VISIBLE);
                        mProgressView.setTotal((int) timeout);
                        mProgressView.setProgress(0);
                    } else if (event == FaceRecognitionCameraSurfaceView.LivenessEvent.DETECTED) {
                        mProgressView.setTotal((int) timeout);
                        mProgressView.setProgress((int) progress);
                    }
                }
            };

    private final FaceRecognitionCameraSurfaceView.PreviewSizeCallback statusCallback =
            new FaceRecognitionCameraSurfaceView.PreviewSizeCallback() {
                @Override
                public void onSetPreviewSize(FaceRecognitionCameraSurfaceView view,
                                             PreviewSize preview) {
                    // Only the first reported size triggers a re-fit. Later sizes are stored and
                    // used on the next container size change.
                    boolean first = (mPreviewSize == null);
                    mPreviewSize = preview;

                    if (first) {
                        adjustCameraView();
                    }
                }
            };

    /**
     * Fits the camera view, the result overlay and the widget layer to the same preview-aspect
     * size inside the container. Runs on the first preview size and whenever the container changes
     * size.
     */
    private void adjustCameraView( ){
        if( mPreviewSize == null )      return;

        if( mCameraView != null && mResultView != null ){

            LinearLayout containerLayout =
                    findViewById(R.id.fs_camera_container);
            // Before the first layout pass, the container can measure 0×0; calcOptimalSize then
            // yields 0×0, and the layout listener re-fits once a real size arrives.
            PreviewSize frameSize =
                    new PreviewSize(containerLayout.getWidth(), containerLayout.getHeight());
            PreviewSize newSize =
                    calcOptimalSize(frameSize, mPreviewSize);

            // Camera
            ViewGroup.LayoutParams cameraLayoutParams = mCameraView.getLayoutParams();
            cameraLayoutParams.width = newSize.getWidth();
            cameraLayoutParams.height = newSize.getHeight();
            mCameraView.setLayoutParams(cameraLayoutParams);

            // Result View
            ViewGroup.LayoutParams resultLayoutParams = mResultView.getLayoutParams();
            resultLayoutParams.width = newSize.getWidth();
            resultLayoutParams.height = newSize.getHeight();
            mResultView.setLayoutParams(resultLayoutParams);
            // Keeps the result surface drawn above the camera surface.
            mResultView.setZOrderOnTop(true);
            mResultView.setZOrderMediaOverlay(true);

            // Widget Layout
            FrameLayout widgetLayout =
                    findViewById(R.id.fs_widget_layout);
            ViewGroup.LayoutParams widgetLayoutParams = widgetLayout.getLayoutParams();
            widgetLayoutParams.width = newSize.getWidth();
            widgetLayoutParams.height = newSize.getHeight();
            widgetLayout.setLayoutParams(widgetLayoutParams);
        }
    }

    private static final int PERMISSIONS_REQUEST_CODE = 100;

    /**
     * Requests only the permissions not yet granted. Both camera and fine location are needed to
     * continue.
     */
    private void checkPermissions(Context context) {
        List<String> permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // With nothing to request, the result handler is called directly, so the flow continues
        // exactly as it would after a dialog.
        if (permissions.size() == 0) {
            this.onRequestPermissionsResult(PERMISSIONS_REQUEST_CODE, new String[0], new int[0]);
            return;
        }

        ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
    }
    /**
     * Both scales are 1.0, so calcOptimalSize returns the aspect-fit size unchanged.
     */
    private static final float OPTIMAL_SIZE_SCALE_LAND  = 1.0f;
    private static final float OPTIMAL_SIZE_SCALE_PORT  = 1.0f;

    /**
     * Multiplies by the display density; for example, 16 dp at density 2.0 gives 32 px.
     */
    private float convertDp2Px(float dp_size, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = metrics.density;
        return dp_size * scale;
    }

    /**
     * Runs only after both permissions are confirmed. The timer is created first because status
     * callbacks cancel it, and the camera view is created only after the wrapper has initialized.
     */
    private void initialize2(Intent intent) {
        if (mConfig == null) {
            return;
        }
        mRetryButtonLayout = findViewById(R.id.retry_layout);
        mGuideText = findViewById(R.id.fs_fcmanager_guide);
        mGuidErrTextLayout = findViewById(R.id.fs_fcmanager_err_guide_layout);
        mGuidErrText = findViewById(R.id.fs_fcmanager_err_guide);
        mPrivateModeText = findViewById(R.id.fs_fcmanager_private_mode);
        mCancelButton = findViewById(R.id.reg_cancel_button);
        mProgressView = findViewById(R.id.progress_view);

        // Timer
        final long FIRST = (long) mConfig.mLiveness.mAutoCloseTime * 1000;

        mShutdownTimer = new CountDownTimer(FIRST, COUNT_DOWN_INTERVAL) {
            // count down timer
            @Override
            public void onFinish() {
                // Timeout path: drops pending messages, shows the last guide entry and finishes
                // with code 96.
                cancelMessage();
                showProgress(0);
                // Finish Activity (timeout)
                finishWithCallback(
                        96,
                        getString(R.string.FS_EMSG_05008),
                        null, null, null);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                showProgress(millisUntilFinished);
            }
        };
        mShutdownTimer.start();

        // Location updates start here, so a fix may be ready by the time a registration is saved.
        mCurrLocation.init(this);
        mCurrLocation.start(this);

        // NeoFaceの初期化
        mNeoFaceWrapper = new NeoFaceWrapper();
        int neofaceRet = mNeoFaceWrapper.initialize(this, true);
        // Any return value other than 1 counts as failure. The activity finishes with 5004, and
        // the value appears in the message.
        if (neofaceRet != 1) {
            finishWithCallback(
                    5004,
                    getResources().getString(
                            R.string.FS_EMSG_05010, neofaceRet),
                    null, null, null);
            return;
        }
        mNeoFaceInitialized = true;
        // Hides the cancel button until the camera view reports PREVIEW.
        recognitionCallback.changeStatus(FaceRecognitionCameraSurfaceView.FaceStatus.PREPARE);

        // FIDOモード
        mFidoMode = (FaceRecognitionCameraSurfaceView.FidoMode) intent.getSerializableExtra(EXTRA_FIDOMODE);

        mSubMode = (FaceRecognitionCameraSurfaceView.RegistrationMode) intent.getSerializableExtra(EXTRA_REGSUB_MODE);

        // カメラ準備
        mCameraView = new FaceRecognitionCameraSurfaceView(this, mNeoFaceWrapper, mMode, mFidoMode, mSubMode,
                mTargetFeatures);
        mCameraView.setRegisteredFeatureIds(mTargetFeatureIds);
        mCameraView.setFinishCallback(recognitionCallback);
        mCameraView.setStatusCallback(statusCallback);
        LinearLayout container = findViewById(R.id.fs_camera_container);
        View blankview = findViewById(R.id.fs_camera_placeholder);
        // The camera view takes the placeholder's layout params, which adjustCameraView later
        // resizes.
        container.addView(mCameraView, blankview.getLayoutParams());
        container.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int presentLeft, int presentTop, int present_right, int present_bottom, int old_left, int old_top, int old_right, int old_bottom) {
                // Re-fits only when the width or height actually changed, not on every layout
                // pass.
                if (present_right - presentLeft != old_right - old_left ||
                        present_bottom - presentTop != old_bottom - old_top) {
                    adjustCameraView();
                }
            }
        });


        mResultView = findViewById(R.id.fs_camera_resultview);
        mResultView.attachCamera(mCameraView);

        // CancelButton
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish Activity (user cancel)
                finishWithCallback(97,
                        getString(R.string.FS_EMSG_05003),
                        null, null, null);

            }
        });
        Button retry_cancel_button = findViewById(R.id.retry_cancel_button);
        Button retry_button = findViewById(R.id.retry_button);
        retry_cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finish Activity (user cancel)
                finishWithCallback(97,
                        getString(R.string.FS_EMSG_05003),
                        null, null, null);

            }
        });
        // Sets both camera callbacks again, then restarts the timer from its full length and the
        // preview before scheduling the welcome message.
        retry_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCameraView.setFinishCallback(recognitionCallback);
                mCameraView.setStatusCallback(statusCallback);
                // Restart timer
                mShutdownTimer.start();
                if (mCameraView != null) {
                    mCameraView.startPreview();
                }

                showWelcome();
            }
        });

        // The welcome message is posted 2000 ms later on the shared handler.
        showWelcome();
    }

    /**
     * Loads the storage named "3a_fsfc" and returns its contents. initialize1 then walks its
     * records.
     */
    private static FeatureStorageContentsT<FeatureStorageRecord> loadFeatureDB(
            Context context ) {
        FeatureStorage featureDB = new FeatureStorage();
        featureDB.load( context, "3a_fsfc" );

        return featureDB.contents;
    }

    /**
     * Builds a record with the feature as unpadded URL-safe Base64, the time in seconds, the last
     * location if known, the app id and username from the intent, and an id and name from the
     * loaded contents. It appends the record, sets the version to 3 and saves under the same name.
     */
    private FeatureStorageRecord saveFeatureDB( byte[] featureRaw ) throws FSException {
        FeatureStorage featureDB = new FeatureStorage();
        FeatureStorageRecord record = new FeatureStorageRecord();

        featureDB.load( FaceRecognitionActivity.this, "3a_fsfc" );

        // A null feature leaves record.feature unset. initialize1 stops with code 1 when it later
        // meets such a record.
        if (featureRaw != null) {

            String featureEncoded = Base64.encodeBase64URLSafeNoPaddingString(featureRaw);

            // set featureData and SaveDate
            record.feature = featureEncoded;
        }
        // Integer division drops the milliseconds; for example, 123456789 ms becomes 123456.
        record.regTime = new java.util.Date().getTime()/1000 ;

        Location current = mCurrLocation.getLocation();
        if( current != null ){
            record.latitude = current.getLatitude();
            record.longitude = current.getLongitude();
        }

        record.appID = getIntent().getStringExtra( EXTRA_APPID );
        record.username = getIntent().getStringExtra( EXTRA_USERNAME );

        record.featureID = featureDB.contents.getFeatureID();
        record.name = featureDB.contents.findName( FaceRecognitionActivity.this );

        // 初期化されていないファイルだった場合は、バージョン番号を
        // 今の最新バージョンに変更する。最新バージョンはクラスに直打ち。
        if (featureDB.contents.contentVersion == 0) {
            // インスタンスを再生成
            featureDB = new FeatureStorage();
        }

        // Add Record
        featureDB.contents.records.add(record);


        featureDB.contents.contentVersion = 3;

        featureDB.save( FaceRecognitionActivity.this, "3a_fsfc" );

        return record;
    }


    /**
     * Declared static synchronized on the class, so it shares one lock with setRegCallback.
     * Registering an id that is already in either map returns false and changes nothing.
     */
    public static synchronized boolean setAuthCallback(
            String callbackID, FeatureManager.AuthenticationCallback callback) {
        // SDKでコールバックの排他制御をするため、SDKでロックする

        // コールバックIDの指定がない場合
        if (callbackID == null) {
            return true;           // callback = null
            // callbackIDが指定されている場合
        } else if (callback == null) {
            mAuthCallback.remove(callbackID);
            return true;
            // callbackIDとcallbackが正常な場合
        } else if (mAuthCallback.get(callbackID) == null && mRegCallback.get(callbackID) == null) {
            mAuthCallback.put(callbackID, callback);
            return true;
        } else {
            // 既にcallbackIDに紐づくcallback設定済
            return false;
        }
    }

    /**
     * Mirror of setAuthCallback for registration callbacks. The same id cannot be held by both
     * maps at once.
     */
    public static synchronized boolean setRegCallback(
            String callbackID, FeatureManager.RegistrationCallback callback) {
        // SDKでコールバックの排他制御をするため、SDKでロックする

        // コールバックIDの指定がない場合
        if (callbackID == null) {
            return true;           // callback = null
            // callbackIDが指定されている場合
        } else if (callback == null) {
            mRegCallback.remove(callbackID);
            return true;
            // callbackIDとcallbackが正常な場合
        } else if (mAuthCallback.get(callbackID) == null && mRegCallback.get(callbackID) == null) {
            mRegCallback.put(callbackID, callback);
            return true;
        } else {
            // 既にcallbackIDに紐づくcallback設定済
            return false;
        }
    }

    /**
     * Mode 1 uses the registration table; any other mode uses the authentication table. For
     * example, with 15000 ms left, 20000 fails and 10000 matches, so info2 is shown; with 500 ms
     * left, info3 is shown.
     */
    private void showProgress(long millisUntilFinished) {

        List<int[]> guide = (mMode == 1) ?
                mGuideForReg : mGuideForAuth;

        for (int[] info : guide) {
            if ((int) millisUntilFinished >= info[0]) {
                TextView view = findViewById(R.id.fs_fcmanager_info);
                view.setText(getString(info[1]));
                break;
            }
        }
    }

    /**
     * The task runs after 2000 ms unless cancelMessage removes it first, since it shares the
     * handler with the hide tasks.
     */
    private void showWelcome() {
        final Runnable showTask = new Runnable() {
            @Override
            public void run() {
                mCameraView.showInfoMessage("", 60000);
            }
        };

        mGuideTextHideHandler.postDelayed(showTask, 2000);
    }

    /**
     * Runs before any permission check. Each early finish returns right away, leaving the match
     * target lists empty.
     */
    void initialize1(Intent intent) {

        // configuration
        try {
            // If loading the config fails, mConfig stays null and the activity finishes with the
            // loader's error, which goes to the caller's callback.
            mConfig = ConfigLoader.load(this);
        } catch (FSException e) {
            e.printStackTrace();
            mCallbackID = intent.getStringExtra(EXTRA_CALLBACK_ID);
            // Read here as well, so finishWithCallback can choose the callback map for the config
            // error.
            mMode = intent.getIntExtra(EXTRA_MODE, 1);
            finishWithCallback(e.errorCode, e.getMessage(), null, null, null);
            return;
        }
        // Reset before any later finish can run.
        isFinished = false;

        // DisplayMetricsの取得
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        // 画面向きを取得
        if (ImageUtils.isPortrait(this)) {  // 縦向き
            if (!ImageUtils.isReverse(this)) {     // 正位置
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {                                                                // 逆位置
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        } else {    // 横向き
            if (!ImageUtils.isReverse(this)) {     // 正位置
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {                                                        // 逆位置
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }

        // コールバックIDの取得
        mCallbackID = intent.getStringExtra(EXTRA_CALLBACK_ID);

        // modeの取得
        mMode = intent.getIntExtra(EXTRA_MODE, 1);

        // Mode 0 passes this check, but it shows no guide and matches neither callback branch in
        // finishWithCallback.
        if (mMode != 0 &&
                mMode != 1 &&
                mMode != 2) {
            finishWithCallback(1,
                    getResources().getString(R.string.FS_EMSG_05002, mMode),
                    null, null, null);
            return;
        }   // if

        // UIスレッド上でのみガイドを表示する
        if (Common.isMainThread()) {
            if (mMode == 1) {
                // 登録時ガイド表示
                TextView titleText = findViewById(R.id.fs_fcmanager_guide1);
                titleText.setText(R.string.FS_fcreg_guide);
                TextView guideText = findViewById(R.id.fs_fcmanager_info);
                guideText.setText(getString(mGuideForReg.get(0)[1]));
            } else if (mMode == 2) {
                // 認証時ガイド表示
                TextView titleText = findViewById(R.id.fs_fcmanager_guide1);
                titleText.setText(R.string.FS_fcauth_guide);
                TextView guideText = findViewById(R.id.fs_fcmanager_info);
                guideText.setText(getString(mGuideForAuth.get(0)[1]));
            }

            // ガイドメッセージ
            getIntent().getStringExtra(EXTRA_GUIDE_MSG);
        }

        // load registered feature data.
        FeatureStorageContentsT<FeatureStorageRecord> featureDB = loadFeatureDB(this);
        // A null record or a record without a feature aborts with code 1. Records that fail to
        // decode or decode to nothing are skipped.
        for (FeatureStorageRecord record : featureDB.records) {
            if (record == null || record.feature == null){
                // 不正なレコードはパラメータエラーとして終了
                finishWithCallback(1,
                        getResources().getString(R.string.FS_EMSG_05002, mMode),
                        null, null, null);
                return;
            }
            byte[] feature;
            try {
                feature = Base64.decodeBase64URLSafeNoPaddingString(record.feature);
            }
            catch (Exception e) { continue; }
            if (feature == null || feature.length == 0) {
                continue;
            }

            // With no FEATUREID, every usable record becomes a target. Otherwise only the first
            // record with an equal id is added and the loop stops; if none matches, both lists
            // stay empty.
            String featureId = intent.getStringExtra(EXTRA_FEATUREID);
            if (TextUtils.isEmpty(featureId)) {
                // 照合対象にすべての特徴量を設定
                mTargetFeatures.add(feature);
                mTargetFeatureIds.add(record.featureID);
            } else {
                // 照合対象に設定された特徴量を設定
                if ( record.featureID.equals(featureId)) {
                    mTargetFeatures.add(feature);
                    mTargetFeatureIds.add(record.featureID);
                    break;
                }
            }

        }   // foreach

        Logger.d("# FaceRecognitionActivity");
        Logger.d("mode=" + mMode);
        Logger.d("appID=" + getIntent().getStringExtra(EXTRA_APPID));
        Logger.d("userName=" + getIntent().getStringExtra(EXTRA_USERNAME));
        Logger.d("feature=" + getIntent().getStringExtra(EXTRA_FEATURE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fs_fcmanager_recognition);
        initialize1(getIntent());

        checkPermissions(this);
        // Permission結果がこの後onRequestPermissionsResultに飛び、後はそっちで続行。
    }

    // activity terminate
    private void terminate() {

        if (mShutdownTimer != null) {
            mShutdownTimer.cancel();
        }
        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }
        if (mNeoFaceInitialized) {
            mNeoFaceWrapper.shutdown();
            mNeoFaceWrapper = null;
            mNeoFaceInitialized = false;
        }
        mCurrLocation.stop(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        terminate();
    }

    /**
     * p is the target's width/height ratio. Candidate A keeps the frame width; candidate B keeps
     * the frame height. Since w0 equals the frame width, A is chosen only when its height h0 is
     * less than the frame height.
     */
    PreviewSize calcOptimalSize(PreviewSize frameSize, PreviewSize targetSize){

        double p = (double)targetSize.getWidth() / (double)targetSize.getHeight();

        double w0 = frameSize.getWidth();
        double h0 = w0 / p;
        double h1 = frameSize.getHeight();
        double w1 = h1 * p;

        // For example, a 640×480 preview (p≈1.333) in a 1080×1920 frame gives h0=810<1920, so
        // 1080×810. In a 1920×1080 frame, h0=1440 does not fit, so B gives 1440×1080.
        PreviewSize ret1 =
                (w0 < frameSize.getWidth() || h0 < frameSize.getHeight()) ?
                        new PreviewSize((int)w0, (int)h0) :
                        new PreviewSize((int)w1, (int)h1);

        float scale = ImageUtils.isPortrait(this) ? OPTIMAL_SIZE_SCALE_PORT : OPTIMAL_SIZE_SCALE_LAND;
        PreviewSize ret2 =
                new PreviewSize(
                        (int)((float)ret1.getWidth() * scale),
                        (int)((float)ret1.getHeight() * scale));

        return ret2;
    }

    /**
     * Removes every pending task on the shared handler, both welcome and hide tasks.
     */
    void cancelMessage(){
        mGuideTextHideHandler.removeCallbacksAndMessages(null);
    }

    // 暗号化: keystoreの鍵で平文を暗号化して、暗号文を返す
    public byte[] encryptFeature(byte[] plainBytes) throws FSException {
        // The key comes from FeatureKeyFactory under the same storage name used for the records.
        RSAKey rsa = FeatureKeyFactory.createInstance(this, "3a_fsfc");
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        Boolean result = rsa.encrypt(this, plainBytes, output);

        // A failed encryption throws FSException 5006, unless this is a unit-test run with
        // debugFlag 1; then the stream contents are returned as they are.
        if (!Common.isRunningUT() || debugFlag != 1) {
            if (!result) {
                String errorMsg = getResources().getString(R.string.FS_EMSG_05013);
                throw new FSException("GeneralSecurityException", errorMsg, 5006);
            }
        }
        return output.toByteArray();
    }

    // 復号化: keystoreの鍵で暗号文を平文に復号して、平文を返す
    public byte[] decryptFeature(byte[] encBytes) throws FSException {
        RSAKey rsa = FeatureKeyFactory.createInstance(this, "3a_fsfc");
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Boolean result = rsa.decrypt(this, encBytes, output);

        // A failed decryption throws FSException 5007 under the same unit-test exception as
        // encryptFeature.
        if (!Common.isRunningUT() || debugFlag != 1) {
            if (!result) {
                String errorMsg = getResources().getString(R.string.FS_EMSG_05022);
                throw new FSException("GeneralSecurityException", errorMsg, 5007);
            }
        }
        return output.toByteArray();
    }

    /**
     * The single exit path. It saves on registration success, fills the result intent, calls and
     * then removes the caller's callback, and finishes the activity.
     */
    void finishWithCallback(int errorCode, String errorMsg, byte[] feature, FeatureStorageRecord record, ArrayList<String> featureIDs) {

        if (isFinished) {           // 二度実行されたら何もしない
            return;
        }

        Logger.d(String.format(Locale.getDefault(), "errorCode=%d errorMsg=%s", errorCode, errorMsg));

        // The flag is set before saving or calling callbacks, so a call made from inside a
        // callback returns at once.
        isFinished = true ;
        Intent retIntent = new Intent();

        FeatureStorageRecord savedRecord = null;
        // Saves a record when registration succeeded, or when a FIDO register session succeeded
        // without matching any stored id.
        if ((mMode == 1) && (errorCode == 0) ||
                (mFidoMode == FaceRecognitionCameraSurfaceView.FidoMode.FIDOMODE_REGISTER) && (errorCode == 0) && (featureIDs.size() == 0) ){
            try {
                savedRecord = saveFeatureDB(feature);
                retIntent.putExtra(EXTRA_RECO_STATUS, FaceRecognitionCameraSurfaceView.FaceStatus.SUCCESS);
            }catch (FSException e){
                // A failed save turns the whole result into that failure: its code and message
                // replace the success values.
                errorCode = e.errorCode;
                errorMsg = e.getMessage();
            }
        }

        retIntent.putExtra(EXTRA_ERROR_CODE, errorCode);
        retIntent.putExtra(EXTRA_ERROR_MSG, errorMsg);
        retIntent.putExtra(EXTRA_FEATURE, feature);
        retIntent.putExtra(EXTRA_FEATURE_RECORD, savedRecord);
        // 成功と失敗でステータス変更
        setResult((errorCode == 0) ? RESULT_OK : errorCode, retIntent);

        if (mCallbackID != null) {
            FeatureManager.FeatureRegInfo regInfo =
                    new FeatureManager.FeatureRegInfo();
            String scoreInfo = null;
            // Without a camera view (an early failure), the callback receives null score info.
            if (mCameraView != null) {
                FaceScoreInfoBuilder builder = new FaceScoreInfoBuilder();
                scoreInfo = builder.build(mCameraView.statistics);
            }

            if ((mMode == 1) &&
                    (mRegCallback.get(mCallbackID) != null)) {
                FeatureManager.RegistrationCallback callback =
                        mRegCallback.get(mCallbackID);
                // The entry is removed before the callback runs, so the callback fires once and
                // the id can be registered again.
                FaceRecognitionActivity.setRegCallback(mCallbackID, null);
                // 特徴点データ取得
                if( errorCode == 0 ){
                    regInfo.feature = feature;
                    if(savedRecord != null )
                        regInfo.featureIDs = new ArrayList<>(Collections.singleton(savedRecord.featureID));
                    callback.onSuccess(regInfo, scoreInfo);
                    // エラー終了した場合の処理
                }else{
                    callback.onFailed(errorCode, errorMsg, scoreInfo);
                }
            } else if ((mMode == 2) &&
                    (mAuthCallback.get(mCallbackID) != null)) {
                FeatureManager.AuthenticationCallback callback =
                        mAuthCallback.get(mCallbackID);
                FaceRecognitionActivity.setAuthCallback(mCallbackID, null);
                // 特徴点情報取得
                if( errorCode == 0 ) {
                    regInfo.feature = feature;
                    regInfo.featureIDs = new ArrayList<>();

                    // Uses the ids matched by the camera view; when there are none, it uses the id
                    // of a just-saved record; otherwise the list stays empty.
                    if (featureIDs.size() != 0){
                        regInfo.featureIDs = featureIDs;
                    } else {
                        if (savedRecord != null) {
                            regInfo.featureIDs = new ArrayList<>(Collections.singleton(savedRecord.featureID));
                        }
                    }
                    callback.onSuccess(regInfo, scoreInfo);
                    // エラー終了した場合の処理
                }else{
                    callback.onFailed(errorCode, errorMsg, scoreInfo);
                }
            }
        }
        // The activity finishes whether or not a callback was found.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key cancels unless registration/authentication has completed.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && mCameraView.status != FaceRecognitionCameraSurfaceView.FaceStatus.SUCCESS) {
            // Finish Activity (user cancel)
            finishWithCallback(97,
                    getString(R.string.FS_EMSG_05003), null, null, null);
            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        // Android Activityのライフサイクルでは
        // Pause(一時停止)-->Resume(復帰)-->Stop(停止)-->Restart(再開)
        // 画面に表示されていないときでも、カメラは掴み続けているため
        // Pauseの時点でカメラを開放する。
        if (mCameraView != null) {
            mCameraView.releaseCamera();
            // Pending guide tasks are dropped together with the camera, so none fires while the
            // activity is paused.
            cancelMessage();
        }
        // The wrapper is shut down on pause and initialized again in onResume. It is kept, as the
        // camera view holds it. In onResume its initialize result is not checked, and the flag is
        // set to true regardless.
        if (mNeoFaceInitialized) {
            mNeoFaceWrapper.shutdown();
            mNeoFaceInitialized = false;
        }
        // Resumeのときから撮影が必要な場合にはonResumeの時に再開すること
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if( requestCode != PERMISSIONS_REQUEST_CODE )   return;

        // 権限が足りなかった場合キャンセル扱い
        if( (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED   ) ||
                (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED   ) ){
            finishWithCallback(5002,
                    getResources().getString(R.string.FS_EMSG_05006),
                    null, null, null);
            return;
        }

        initialize2(getIntent());
    }

    @Override
    public void onResume() {
        // Restarts the preview released in onPause. If no wrapper exists yet, one is created and
        // initialized.
        if (mCameraView != null) {
            mCameraView.startPreview();
        }
        if (!mNeoFaceInitialized) {
            if (mNeoFaceWrapper == null) {
                mNeoFaceWrapper = new NeoFaceWrapper();
            }
            mNeoFaceWrapper.initialize(this, true);
            mNeoFaceInitialized = true;
        }
        super.onResume();
    }
}

/*
 * Runs a camera preview that captures a face, checks it for liveness and registers or
 * authenticates it, with the outcome reported through callbacks. initialize sets up feature
 * buffers and installs previewCallback2, whose onPreviewFrame trims each frame, passes it through
 * JNIFunction31 and the faceWrapper detection, and drives the FaceStatus state machine. In
 * PREVIEW, a face held long enough calls startWorking, which verifies or registers featureBuffer,
 * snapshots it as referenceFeature and creates the liveness actions. In WORKING, each frame
 * advances the head action; when the list is empty the capture outcome is chosen and
 * finishRunnable reports it through ViewCallback.finishActivity. The status, faceInfo,
 * livenessActions and feature buffer fields are shared by the frame callback and the public
 * methods.
 */
package jp.melvono.NeoFaceWrapperSample;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.FaceStatistics;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessActionFactory;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessNoneAction;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.CheckMax;
import com.zenlabex.android.nc7000_3a_fs.utils.ImageUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;

/**
 * The type Preview surface view.
 */
public class FaceRecognitionCameraSurfaceView extends CameraPreview {
    /**
     * Kept for loading the config, registering faces and identifying them.
     */
    private Context context = null;

    /**
     * Becomes true once status is WORKING and no liveness action is left, and gates the final
     * outcome block; setStatus(PREVIEW) and the accessory failure path reset it.
     */
    private boolean faceCaptured = false;
    private NeoFaceWrapper faceWrapper = null;
    /**
     * Chooses the outcome branch and the finish payload: 1 checks for an existing registration, 2
     * also returns storageRecord and featureIds, other values take neither path.
     */
    private int mode = 0;

    /**
     * Created on the constructing thread; finishRunnable is posted to it so the finish runs on
     * that thread's looper.
     */
    private final Handler handler = new Handler();

    /**
     * 2000-byte direct buffer in native byte order that is handed to registerFace and
     * verifyFeature; startWorking copies its full capacity into featureBytes and referenceFeature.
     */
    private ByteBuffer featureBuffer = null;
    /**
     * Copy of featureBuffer taken in startWorking and handed to finishActivity on SUCCESS in modes
     * 1 and 2.
     */
    private byte[] featureBytes = null;
    /**
     * One 2000-byte buffer per feature given at construction; a position in this list is the face
     * ID that identify reports.
     */
    private List<ByteBuffer> registeredFeatures = new ArrayList<ByteBuffer>();
    /**
     * Parallel to registeredFeatures by index; used to turn matched face IDs into feature IDs.
     */
    private List<String> registeredFeatureIds = new ArrayList<String>();
    /**
     * Time of the previous preview frame, used to measure the gap between frames.
     */
    private long elapsedTime;

    /**
     * Feature IDs matched in the final identify step, handed to finishActivity in mode 2.
     */
    ArrayList<String> featureIds = new ArrayList<>();

    public FaceRegion faceRegion = null;
    public PreviewSize imageSize;
    /**
     * Raw bytes of the latest frame; they are passed to drawCallback only once displaySize is set.
     */
    public byte[] frameData = null;
    /**
     * Set when the status reaches SUCCESS or FAIL and cleared by setFinishCallback; while null, no
     * frame bytes reach the draw callback.
     */
    public PreviewSize displaySize = null;

    /**
     * Passed unchanged to finishActivity in mode 2.
     */
    FeatureStorageRecord storageRecord;

    /**
     * Rebuilt from faceWrapper at the end of each frame with a face and set to null when none is
     * found; startWorking refuses to start while it is null.
     */
    private FaceInfo faceInfo = null;
    /**
     * Snapshot of faceInfo taken when work starts; each new head liveness action receives it as
     * its reference.
     */
    private FaceInfo referenceFaceInfo = null;
    /**
     * Fixed copy of featureBuffer taken in startWorking; detected actions are re-verified against
     * it and the final identify uses it.
     */
    private ByteBuffer referenceFeature = null;
    private List<LivenessAction> livenessActions = null;
    /**
     * Total number of actions created, reported with each liveness notification.
     */
    private long livenessActionCount = 0;

    /**
     * Start time of the current centering wait; 0 means no wait is being timed.
     */
    long centerStartTime = 0;

    /**
     * Collects identify and liveness scores through recordScore.
     */
    public FaceStatistics statistics = new FaceStatistics();
    public DrawFaceRectCallback drawCallback = new NoOpDrawFaceRectCallback();

    /**
     * Defaults to a no-op so status and message calls work before a callback is set.
     */
    private ViewCallback viewCallback = new NoOpViewCallback();
    public FaceStatus status;

    private FSConfig config;
    private RegistrationMode registrationMode;


    /**
     * Native step run on every accepted frame; it takes the trimmed luminance buffer, the camera
     * width and height and the display rotation, and any nonzero return makes onPreviewFrame drop
     * the frame.
     */
    public native static int JNIFunction31(ByteBuffer image, int width, int height, int rotateAngle);


    /**
     * context is stored before initialize because initialize loads the config from this.context.
     */
    public FaceRecognitionCameraSurfaceView(Context ctx, NeoFaceWrapper faceWrapper, int mode,
                                            FidoMode fidoMode, RegistrationMode registrationMode,
                                            List<byte[]> registeredFeatures) {
        super(ctx);
        this.context = ctx;
        initialize(faceWrapper, mode, fidoMode, registrationMode, registeredFeatures);
    }

    @Override
    protected void onSurfaceCreated(SurfaceHolder holder) {
        // A missing camera finishes at once with result 1, the same code used when detection
        // fails.
        if (cameraId == -1) {
            viewCallback.finishActivity(1, null, null, null);
        }
    }

    @Override
    protected void onPreviewSizeChosen(SurfaceHolder holder, PreviewSize previewSize) {
        // Passes the chosen preview size to statusCallback, which is a no-op unless
        // setStatusCallback was given one.
        statusCallback.onSetPreviewSize(this, previewSize);
    }

    @Override
    protected void onSurfaceDestroyed(SurfaceHolder holder) {

    }


    /**
     * Shown as a non-error message; showFailMessage differs only by the error flag.
     */
    public void showInfoMessage(String message, int timeout) {
        viewCallback.showMessage(message, false, timeout);
    }

    public void showFailMessage(String message, int timeout) {
        viewCallback.showMessage(message, true, timeout);
    }

    /**
     * Status of the head action, or IDLE when the list is empty so callers take no branch.
     */
    private LivenessAction.ACTION_STATUS currentActionStatus(List<LivenessAction> livenessActions) {
        if (livenessActions.size() <= 0) {
            return LivenessAction.ACTION_STATUS.IDLE;
        }
        LivenessAction head = livenessActions.get(0);
        return head.getStatus();
    }

    /**
     * Drops the completed head action, reports progress and gives the next action the stored
     * reference face. An empty list does nothing.
     */
    private void onActionDetected(List<LivenessAction> livenessActions, long beginActionCount, FaceInfo refFaceInfo) {
        if (livenessActions.size() <= 0) {
            return;
        }
        livenessActions.remove(0);
        // currentCount is the number of actions done, e.g. with 3 created, removing the first
        // leaves 2, so 3 − 2 = 1 is reported.
        viewCallback.notifyLivenessAction(LivenessEvent.DETECTED, beginActionCount, beginActionCount - livenessActions.size());
        if (livenessActions.size() > 0) {
            LivenessAction head = livenessActions.get(0);
            head.setReferenceFaceInfo(referenceFaceInfo);
        }
    }

    /**
     * Feeds the face to the head action and records its liveness score; a null face or an empty
     * list changes nothing.
     */
    private void updateLivenessAction(List<LivenessAction> livenessActions, FaceInfo faceInfo) {
        if (livenessActions.size() <= 0) {
            return;
        }
        LivenessAction head = livenessActions.get(0);
        if (faceInfo != null) {
            head.updateFaceInfo(faceInfo);
            recordScore(null, head, faceInfo);
        }
    }

    /**
     * Registers the captured feature and then identifies it against the given list with the
     * configured verify score; the result is true only when at least one face ID matched.
     */
    private boolean verifyFeature(ByteBuffer registrationFeature, List<ByteBuffer> registeredFeatures) {
        synchronized (this) {
            // Any result other than 1 fails at once, before identify runs or a score is recorded.
            int res = faceWrapper.registerFace(context, registrationFeature);
            if (res != 1) {
                return false;
            }

            NeoFaceWrapper.FaceResult resultFaceId = identify(registrationFeature, registeredFeatures,
                    config.mFaceprint.getVerifyScore());
            // The identify score is recorded whether or not a match was found.
            recordScore(resultFaceId, null, faceInfo);

            ArrayList<Number> faceIds = resultFaceId.faceIds;
            return !(faceIds == null || faceIds.size() == 0);
        }
    }

    /**
     * Sends identify results to the identify statistics and otherwise sends liveness data; a
     * liveness action that is still IDLE records nothing.
     */
    void recordScore(NeoFaceWrapper.FaceResult faceResult, LivenessAction livenessAction, FaceInfo faceInfo) {
        if (livenessAction != null) {
            LivenessAction.ACTION_STATUS livenessStatus = livenessAction.getStatus();

            if (livenessStatus == LivenessAction.ACTION_STATUS.IDLE) {
                return;
            }
        }

        if (faceResult != null) {
            statistics.addIdentifyScoreInfo(context, faceResult, faceInfo);
        } else {
            statistics.addLivenessScoreInfo(livenessAction, faceInfo);
        }
    }

    /**
     * Resets the view for a new capture; the order matters because the feature buffers and
     * callbacks must exist before the first frame.
     */
    public void initialize(final NeoFaceWrapper faceWrapper, int mode, FidoMode fidoMode,
                           RegistrationMode registrationMode, List<byte[]> registeredFeatures) {
        super.start();

        this.faceWrapper = faceWrapper;
        this.mode = mode;
        this.faceCaptured = false;
        this.faceInfo = new FaceInfo();
        this.referenceFaceInfo = new FaceInfo();
        this.livenessActions = new ArrayList<LivenessAction>();
        this.fidoMode = fidoMode;
        this.registrationMode = registrationMode;

        // On FSException the stack trace is printed and config keeps its previous value.
        try {
            config = ConfigLoader.load(this.context);
        } catch (FSException e) {
            e.printStackTrace();
        }

        // Native byte order so the native side can read the buffer directly.
        featureBuffer = ByteBuffer.allocateDirect(2000);
        featureBuffer.order(ByteOrder.nativeOrder());

        // Each feature is copied into its own 2000-byte buffer; an array shorter than 2000 bytes
        // makes put throw IndexOutOfBoundsException, and a null entry still adds a zeroed buffer
        // so positions stay aligned with the feature IDs.
        for (byte[] registeredFeature: registeredFeatures) {
            ByteBuffer registeredFeatureBuffer = ByteBuffer.allocateDirect(2000);
            registeredFeatureBuffer.order(ByteOrder.nativeOrder());
            if (registeredFeature != null) {
                registeredFeatureBuffer.put(registeredFeature, 0, 2000);
            }
            this.registeredFeatures.add(registeredFeatureBuffer);
            // clear resets the position to 0 so readers see the buffer from its start; the bytes
            // themselves are kept.
            registeredFeatureBuffer.clear();
        }

        this.faceWrapper.terminate();

        // From here on, preview frames go to previewCallback2.
        previewCallback = previewCallback2;
        status = FaceStatus.PREVIEW;

        // Seeds the frame timer so the first frame's gap is measured from initialization.
        elapsedTime = System.currentTimeMillis();
    }

    /**
     * Starts the WORKING phase only from PREVIEW with a face in view; otherwise it shows the
     * not-found message and returns false, leaving the status unchanged.
     */
    public boolean startWorking(Context context) {

        if (status == FaceStatus.PREVIEW && faceInfo != null) {
            long actionCount = Math.max(1, config.mLiveness.mActionCount);
            // The current face becomes the reference for all liveness actions in this attempt.
            referenceFaceInfo = faceInfo;
            livenessActions = LivenessActionFactory.createAction(context, config.mLiveness);
            livenessActionCount = livenessActions.size();

            // When registration is needed, the face must match a registered feature, and an empty
            // list fails; otherwise it is only registered with faceWrapper.
            if (isRegistrationNeeded()) {
                if (registeredFeatures == null || registeredFeatures.size() == 0 ||
                        !verifyFeature(featureBuffer, registeredFeatures)) {
                    setStatus(FaceStatus.FAIL);
                    String failMessage =
                            fidoMode == FidoMode.FIDOMODE_REGISTER ?
                                    getContext().getString(R.string.FS_NFW_reg_ng) :
                                    getContext().getString(R.string.FS_NFW_auth_ng);

                    // Failure messages stay for 60000 ms, while info messages stay for 2000 ms.
                    showFailMessage(failMessage, 60000);
                    return false;
                }
            } else {
                synchronized (this) {
                    int res = faceWrapper.registerFace(this.context, featureBuffer);
                    if (res != 1) {
                        return false;
                    }
                }
            }

            // clear sets position 0 and limit to capacity so all 2000 bytes are copied; reading
            // through duplicate leaves featureBuffer's own position untouched.
            featureBuffer.clear();
            featureBytes = new byte[featureBuffer.capacity()];
            featureBuffer.duplicate().get(featureBytes);
            // A separate buffer keeps the reference fixed while featureBuffer is reused by later
            // verifyFeature calls.
            referenceFeature = ByteBuffer.allocateDirect(2000);
            referenceFeature.order(ByteOrder.nativeOrder());
            referenceFeature.put(featureBytes, 0, featureBytes.length);
            // With no actions the START notice is skipped, and the next frame sees an empty list
            // and marks the face captured.
            if (livenessActions.size() > 0) {
                livenessActions.get(0).setReferenceFaceInfo(referenceFaceInfo);
                viewCallback.notifyLivenessAction(LivenessEvent.START, livenessActionCount, 0);
            }

            setStatus(FaceStatus.WORKING);
        } else {
            showInfoMessage(getContext().getString(R.string.FS_NFW_not_find_face), 2000);
            return false;
        }
        return true;
    }

    /**
     * Vibrates for 30 ms; the cast relies on the vibrator service being present.
     */
    void vibrateDevice() {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
    }


    private PreviewSizeCallback statusCallback = new NoOpPreviewSizeCallback();

    /**
     * Reports the outcome: result 0 for SUCCESS and 2 otherwise in modes 1 and 2, with
     * featureBytes only on SUCCESS; mode 2 also passes storageRecord and the matched featureIds.
     * Any other mode always reports 0 with no data.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (mode == 1) {
                //登録モード
                viewCallback.finishActivity(
                        status != FaceStatus.SUCCESS ? 2 : 0,
                        status == FaceStatus.SUCCESS ? featureBytes : null,
                        null, null);
            } else if (mode == 2) {
                //認証モード
                viewCallback.finishActivity(
                        status != FaceStatus.SUCCESS ? 2 : 0,
                        status == FaceStatus.SUCCESS ? featureBytes : null,
                        storageRecord, featureIds);
            } else {
                viewCallback.finishActivity(0, null, null, null);
            }
        }
    };

    /**
     * Gives the feature ID of each registered feature, in the order of the features passed in.
     */
    public void setRegisteredFeatureIds(List<String> registeredFeatureIds) {
        this.registeredFeatureIds = registeredFeatureIds;
    }

    /**
     * A null callback is replaced by a no-op. Unless the attempt already succeeded, the status
     * goes back to PREVIEW, which clears all per-attempt state and notifies the new callback.
     */
    public void setFinishCallback(ViewCallback callback) {
        this.viewCallback = callback != null ? callback : new NoOpViewCallback();
        displaySize = null;
        if (status != FaceStatus.SUCCESS) {
            setStatus(FaceStatus.PREVIEW);
        }
    }

    /**
     * Lifecycle of one attempt; SUCCESS and FAIL are terminal, and onPreviewFrame ignores frames
     * once either is reached.
     */
    public enum FaceStatus {
        PREPARE,
        PREVIEW,
        WORKING,
        SUCCESS,
        FAIL,
    }

    /**
     * The status is stored first and changeStatus is called last, so the callback sees the new
     * value.
     */
    void setStatus(FaceStatus status) {
        this.status = status;
        // Entering PREVIEW discards the captured face, the reference data and the liveness
        // actions, and draws an empty box so the overlay clears.
        if (status == FaceStatus.PREVIEW) {
            faceCaptured = false;
            faceInfo = null;
            referenceFaceInfo = null;
            referenceFeature = null;
            faceRegion = new FaceRegion(new Rect(0, 0, 0, 0), 0);
            drawCallback.drawFaceRect(faceRegion, new FaceInfo(), null, FaceStatus.FAIL, null, null);
            livenessActions = new ArrayList<LivenessAction>();
            viewCallback.notifyLivenessAction(LivenessEvent.START, livenessActionCount, 0);
        }
        viewCallback.changeStatus(this.status);
    }

    /**
     * Picks the register or authenticate messages and, with registrationMode, decides whether a
     * match is required.
     */
    private FidoMode fidoMode;
    public enum FidoMode {
        FIDOMODE_REGISTER,
        FIDOMODE_AUTHENTICATE,
    }

    public enum RegistrationMode {
        MODE_PRE_REG,
        MODE_AUTO_REG,
        MODE_EMPTY
    }

    public enum LivenessEvent {
        START,
        DETECTED,
    }

    /**
     * Holds only the face rectangle; the status argument is not stored.
     */
    class FaceRegion {
        public Rect rect = null;

        FaceRegion(Rect rect, int status) {
            this.rect = rect;
        }
    }

    public interface PreviewSizeCallback {
        void onSetPreviewSize(FaceRecognitionCameraSurfaceView surfaceView, PreviewSize previewSize);
    }

    private final static class NoOpPreviewSizeCallback implements PreviewSizeCallback {
        @Override
        public void onSetPreviewSize(FaceRecognitionCameraSurfaceView surfaceView, PreviewSize previewSize) {
        }
    }

    /**
     * A null callback is replaced by a no-op so onPreviewSizeChosen can always call it.
     */
    public void setStatusCallback(PreviewSizeCallback statusCallback) {
        this.statusCallback = statusCallback != null ? statusCallback : new NoOpPreviewSizeCallback();
    }

    /**
     * finishActivity result codes used here: 0 for success, 2 for a failed attempt, and 1 when the
     * camera is missing, detection fails or the face count is not 1.
     */
    public interface ViewCallback {
        void finishActivity(int result, byte[] feature, FeatureStorageRecord record, ArrayList<String> featureIDArray);
        void changeStatus(FaceStatus status);
        void showMessage(String message, Boolean isError, int timeout);
        void notifyLivenessAction(LivenessEvent event, long actionCount, long currentCount);
    }

    private final static class NoOpViewCallback implements ViewCallback {
        @Override
        public void finishActivity(int result, byte[] feature, FeatureStorageRecord record, ArrayList<String> featureIDArray) {
        }

        @Override
        public void changeStatus(FaceStatus status) {
        }

        @Override
        public void showMessage(String message, Boolean isError, int timeout) {
        }

        @Override
        public void notifyLivenessAction(LivenessEvent event, long actionCount, long currentCount) {
        }
    }

    /**
     * The last two arguments carry the frame bytes and display size only after the attempt has
     * ended; otherwise both are null.
     */
    public interface DrawFaceRectCallback {
        void drawFaceRect(FaceRegion faceRegion, FaceInfo faceInfo, PreviewSize previewSize, FaceStatus status, byte[] previewData, PreviewSize previewSize2);
    }

    private final static class NoOpDrawFaceRectCallback implements DrawFaceRectCallback {
        @Override
        public void drawFaceRect(FaceRegion faceRegion, FaceInfo faceInfo, PreviewSize previewSize, FaceStatus status, byte[] previewData, PreviewSize previewSize2) {
        }
    }

    void setDrawFaceRectCallback(DrawFaceRectCallback drawCallback) {
        this.drawCallback = drawCallback != null ? drawCallback : new NoOpDrawFaceRectCallback();
    }

    /**
     * MODE_PRE_REG never needs a match. Registering needs one only when auto registration is off,
     * and authenticating, or a null fidoMode, always needs one.
     */
    Boolean isRegistrationNeeded() {
        if (registrationMode == RegistrationMode.MODE_PRE_REG) {
            return false;
        }
        if (fidoMode == FidoMode.FIDOMODE_REGISTER) {
            return !config.mFaceprint.mAutoRegistration;  // if auto registration then verification is unnecessary.
        } else if (fidoMode == FidoMode.FIDOMODE_AUTHENTICATE) {
            return true;
        } else {
            return true;
        }
    }

    /**
     * Per-frame pipeline: trim and preprocess the frame, detect, show guidance, advance centering
     * and liveness, decide the outcome once captured, then draw the face box.
     */
    private final Camera.PreviewCallback previewCallback2 = new Camera.PreviewCallback() {

        void resetCenterStartTime() {
            centerStartTime = 0;
        }

        // Reads the scores left by the last detection, reading the mask score only when
        // detectStatus is 1; otherwise the zero-initialized buffer reads 0.0. The mask is checked
        // before sunglasses, and a hit writes 200 or 201 into result[0] and returns true.
        boolean hasAccessory(int detectStatus, int result[]) {
            FloatBuffer maskScore = allocFloatBuffer(1);
            FloatBuffer sunglassesScore = allocFloatBuffer(1);

            if (detectStatus == 1) {
                if (faceWrapper.getMaskScore(maskScore) != 1) {
                    return false;
                }
            }

            if (faceWrapper.getGazeScore(sunglassesScore) != 1) {
                return false;
            }

            float mask = maskScore.get(0);
            float sunglasses = sunglassesScore.get(0);


            if (mask >= config.mFaceprint.getMaskVerifyScore()) {
                result[0] = 200;
                return true;
            } else if (sunglasses >= config.mFaceprint.getSunglassesVerifyScore()) {
                result[0] = 201;
                return true;
            }

            return false;

        }

        private boolean hasMatches(ArrayList<Number> faceIds) {
            int size = faceIds.size();
            if (size == 0) {
                return false;
            } else {
                return true;
            }
        }

        // Works only in mode 1 with a non-empty list; it returns true when any registered feature
        // matches at the verify score, and it records the score.
        private Boolean identifyFace(ByteBuffer registrationFeature) {
            if (mode != 1) {
                return false;
            }

            int size = registeredFeatures.size();
            if (size == 0) {
                return false;
            }

            synchronized (this) {
                NeoFaceWrapper.FaceResult resultFaceId = identify(registrationFeature, registeredFeatures, config.mFaceprint.getVerifyScore());
                recordScore(resultFaceId, null, faceInfo);

                ArrayList<Number> faceIds = resultFaceId.faceIds;
                if (faceIds.size() != 0) {
                    return true;
                }
            }
            return false;
        }

        // Returns the load status unchanged when it is 99 or 0 or below, and returns a score
        // call's own code when that call does not return 1. Outside MODE_EMPTY, a mask or
        // sunglasses score at or above its threshold returns 200 or 201 instead; e.g. mask 0.8
        // against a threshold of 0.5 gives 200.
        private int detectAndVerify(ByteBuffer nv21, int width, int height, int[] result) {

            synchronized (this) {
                int detectStatus = faceWrapper.loadImage(nv21, width, height, result);

                if (detectStatus == 99) {
                    return detectStatus;
                } else if (detectStatus <= 0) {
                    return detectStatus;
                }

                FloatBuffer maskScore = allocFloatBuffer(1);
                FloatBuffer sunglassesScore = allocFloatBuffer(1);

                int scoreResult;
                if (detectStatus == 1) {
                    scoreResult = faceWrapper.getMaskScore(maskScore);
                    if (scoreResult != 1) {
                        return scoreResult;
                    }
                }

                scoreResult = faceWrapper.getGazeScore(sunglassesScore);
                if (scoreResult != 1) {
                    return scoreResult;
                }

                float mask = maskScore.get(0);
                float sunglasses = sunglassesScore.get(0);


                if (registrationMode != RegistrationMode.MODE_EMPTY) {
                    if (mask >= config.mFaceprint.getMaskVerifyScore()) {
                        result[0] = 200;
                        return 200;
                    } else if (sunglasses >= config.mFaceprint.getSunglassesVerifyScore()) {
                        result[0] = 201;
                        return 201;
                    }
                }

                IntBuffer intBuffer = allocIntBuffer(4);
                int faceCount = faceWrapper.getFaceCount(intBuffer);

                if (status == FaceStatus.PREVIEW) {
                    // nothing
                } else {
                    // nothing
                }
                return detectStatus;
            }
        }

        // True once the status is WORKING and every liveness action has been removed.
        private Boolean isWorkingAndActionsDone() {
            return (status == FaceStatus.WORKING && livenessActions.size() == 0);
        }

        // With liveness disabled, work starts on the first centered frame. Otherwise the first
        // call starts the timer, and a later call after mSeeCenterTime ms vibrates and starts
        // work; if startWorking fails, the timer is kept, so each following centered frame
        // retries.
        void checkCenterTimeout() {
            if (!config.mLiveness.mEnable) {
                startWorking(context);
                return;
            }

            long currentTime = System.currentTimeMillis();
            if (centerStartTime == 0) {
                centerStartTime = System.currentTimeMillis();
            } else if (currentTime - centerStartTime > config.mFaceprint.mSeeCenterTime) {
                vibrateDevice();
                startWorking(context);
            }
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // Stored before the status check so the latest frame is kept even after the attempt
            // ends.
            frameData = data;

            if (status == FaceStatus.SUCCESS || status == FaceStatus.FAIL) {
                return;
            }
            // elapsedTime always moves to the current time. A frame arriving 100 ms or more after
            // the previous one is dropped, e.g. previous 1000 and now 1150 gives 150, so the frame
            // is dropped, while a frame at 1180 gives 30 and is processed.
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - elapsedTime;
            elapsedTime += duration;

            if (duration >= 100) {
                return;
            }

            int width = camera.getParameters().getPreviewSize().width;
            int height = camera.getParameters().getPreviewSize().height;

            // Only the first width × height bytes are copied, e.g. 307200 for 640×480; in the NV21
            // preview layout that is the luminance plane.
            final int size = width * height;

            final ByteBuffer bi = ByteBuffer.allocateDirect(size);
            bi.order(ByteOrder.nativeOrder());
            bi.put(data, 0, size);

            int imageRotation = ImageUtils.getImageRotation(getContext());

            int result = JNIFunction31(bi, width, height, imageRotation);
            if (result != 0) {
                return;
            }

            // From here on, width and height follow the display orientation, for detection and for
            // the drawn box.
            if (ImageUtils.isPortrait(getContext())) {
                int tmp = width;
                width = height;
                height = tmp;
            }

            // Receives the detector's result code, which selects the guidance message below.
            int[] beforeResult = new int[1];
            int detectStatus = detectAndVerify(bi, width, height, beforeResult);
            // A status of zero or below finishes with result 1 and skips the rest of the frame.
            if (detectStatus <= 0) {
                viewCallback.finishActivity(1, null, null, null);
                return;
            }

            // Codes 200 and 201 select the mask and sunglasses messages, and 100 to 102 select the
            // too small, low quality and not frontal messages; any other code shows the centering
            // hint in PREVIEW or the head action's guide text.
            if (beforeResult[0] == 200) {
                showInfoMessage(getContext().getString(R.string.FS_toast_mask_weared), 2000);
            } else if (beforeResult[0] == 201) {
                showInfoMessage(getContext().getString(R.string.FS_toast_sunglasses_weared), 2000);
            } else if (beforeResult[0] == 100) {
                showInfoMessage(getContext().getString(R.string.FS_toast_too_small), 2000);
            } else if (beforeResult[0] == 101) {
                showInfoMessage(getContext().getString(R.string.FS_toast_low_quality), 2000);
            } else if (beforeResult[0] == 102) {
                showInfoMessage(getContext().getString(R.string.FS_toast_not_frontal), 2000);
            } else {
                if (status == FaceStatus.PREVIEW) {
                    showInfoMessage(getContext().getString(R.string.FS_NFW_see_center), 2000);
                } else if (livenessActions.size() > 0) {
                    showInfoMessage(livenessActions.get(0).getGuideText(), 2000);
                }
            }

           // 99: no face found in the frame
           if (detectStatus == 99) {
               // Losing the face restarts the centering wait from zero.
               resetCenterStartTime();
                if (status == FaceStatus.WORKING && livenessActions.size() != 0) {
                    LivenessAction livenessAction = livenessActions.get(0);
                    // A head action that has timed out while no face is visible ends the attempt.
                    if (livenessAction.isTimeOut()) {
                        setStatus(FaceStatus.FAIL);
                        String failText =
                                ((mode == 1) || (fidoMode == FidoMode.FIDOMODE_REGISTER)) ?
                                        getContext().getString(R.string.FS_NFW_reg_ng) :
                                        getContext().getString(R.string.FS_NFW_auth_ng);
                        showFailMessage(failText, 60000);
                    }
                }
                showInfoMessage(getContext().getString(R.string.FS_NFW_not_find_face), 2000);

                // Clearing faceInfo stops startWorking from starting without a face, and it makes
                // the next liveness update skip.
                faceInfo = null;
                imageSize = new PreviewSize(width, height);
                FaceInfo detectFaceInfo = new FaceInfo();
                faceRegion = new FaceRegion(new Rect(0, 0, 0, 0), beforeResult[0]);

                if (status == FaceStatus.PREVIEW) {
                    detectFaceInfo.livenessAction = new LivenessNoneAction(getContext());
                } else if (status == FaceStatus.WORKING) {
                    LivenessAction livenessAction = livenessActions.size() > 0 ? livenessActions.get(0) : null;
                    detectFaceInfo.livenessAction = livenessAction;
                }
                drawCallback.drawFaceRect(faceRegion, detectFaceInfo, imageSize, status, null, null);

                // With mMustKeepFace set, losing the face during WORKING fails the attempt even
                // before any timeout.
                if (status == FaceStatus.WORKING && config.mLiveness.mMustKeepFace) {
                    setStatus(FaceStatus.FAIL);
                    String failText =
                            ((mode == 1) || (fidoMode == FidoMode.FIDOMODE_REGISTER)) ?
                                    getContext().getString(R.string.FS_NFW_reg_ng) :
                                    getContext().getString(R.string.FS_NFW_auth_ng);
                    showFailMessage(failText, 60000);
                }
                return;
            }

            // With no actions created, this is true on the first processed frame after
            // startWorking.
            if (isWorkingAndActionsDone()) {
                faceCaptured = true;
            }

            // Only status 1 counts toward centering; any other positive status, such as 200,
            // restarts the wait.
            if (status == FaceStatus.PREVIEW) {
                if (detectStatus != 1) {
                    resetCenterStartTime();
                } else {
                    checkCenterTimeout();
                }
            }

            // faceInfo here is the one built at the end of the previous frame, since this frame's
            // faceInfo is rebuilt further down.
            if (livenessActions.size() > 0 && (detectStatus == 1) ) {
                updateLivenessAction(livenessActions, faceInfo);

                LivenessAction.ACTION_STATUS actionStatus = currentActionStatus(livenessActions);
                if (actionStatus == LivenessAction.ACTION_STATUS.DETECTED) {
                    // The current featureBuffer is checked against the reference feature only; on
                    // failure the status becomes FAIL, and the vibration and action removal below
                    // still run for this frame.
                    if (!verifyFeature(featureBuffer, new ArrayList<ByteBuffer>(Collections.singleton(referenceFeature)))) {
                        setStatus(FaceStatus.FAIL);
                        String failText =
                                ((mode == 1) || (fidoMode == FidoMode.FIDOMODE_REGISTER)) ?
                                        getContext().getString(R.string.FS_NFW_reg_ng) :
                                        getContext().getString(R.string.FS_NFW_auth_ng);
                        showFailMessage(failText, 60000);
                    }

                    if (config.mLiveness.mEnable) {
                        vibrateDevice();
                    }
                    onActionDetected(livenessActions, livenessActionCount, referenceFaceInfo);
                } else if (actionStatus == LivenessAction.ACTION_STATUS.TIMEOUT) {
                    setStatus(FaceStatus.FAIL);
                    String failText =
                            ((mode == 1) || (fidoMode == FidoMode.FIDOMODE_REGISTER)) ?
                                    getContext().getString(R.string.FS_NFW_reg_ng) :
                                    getContext().getString(R.string.FS_NFW_auth_ng);
                    showFailMessage(failText, 60000);
                } else if (actionStatus == LivenessAction.ACTION_STATUS.FAILED) {
                    setStatus(FaceStatus.FAIL);
                    String failText =
                            ((mode == 1) || (fidoMode == FidoMode.FIDOMODE_REGISTER)) ?
                                    getContext().getString(R.string.FS_NFW_reg_ng) :
                                    getContext().getString(R.string.FS_NFW_auth_ng);
                    showFailMessage(failText, 60000);
                }
            }

            // Besides the count, getFaceCount fills intBuffer with four ints that are read below
            // as the face box; any count other than 1 finishes with result 1.
            IntBuffer intBuffer = allocIntBuffer(4);
            int faceCount = faceWrapper.getFaceCount(intBuffer);
            if (faceCount != 1) {
                viewCallback.finishActivity(1, null, null, null);
                return;
            }

            // The capture outcome depends on mode. In modes other than 0 and 1, the face is
            // identified against the registered features and matched IDs are mapped to their
            // feature IDs. Mode 1 fails if the face is already registered. Any other mode only shows a
            // ready message. The finish runnable is posted in every case, delayed only on SUCCESS.
            if (faceCaptured) {

                if (mode != 0 && mode != 1) {
                    NeoFaceWrapper.FaceResult resultFaceId = identify(referenceFeature, registeredFeatures, config.mFaceprint.getVerifyScore());
                    // Any result code other than 1 ends in FAIL with the register or authenticate
                    // failure message.
                    if (resultFaceId.resultCode == 1) {
                        if (hasMatches(resultFaceId.faceIds)) {
                            for (int i = 0; i < resultFaceId.faceIds.size(); i++) {
                                int faceId = resultFaceId.faceIds.get(i).intValue();
                                // Face IDs are positions in registeredFeatures, mapped to feature
                                // IDs through the parallel id list. IDs outside it are skipped
                                // without any message.
                                if (registeredFeatureIds.size() > faceId) {
                                    featureIds.add(registeredFeatureIds.get(faceId));
                                }
                            }
                            setStatus(FaceStatus.SUCCESS);
                            String successText =
                                    (fidoMode == FidoMode.FIDOMODE_REGISTER) ?
                                            getContext().getString(R.string.FS_NFW_reg_ok) :
                                            getContext().getString(R.string.FS_NFW_auth_ok);
                            showInfoMessage(successText, 2000);
                        } else {
                            // No match: when a match is required this fails; otherwise only
                            // register mode may still succeed, after the accessory and capacity
                            // checks.
                            if (isRegistrationNeeded()) {
                                setStatus(FaceStatus.FAIL);
                                String failText =
                                        (fidoMode == FidoMode.FIDOMODE_REGISTER) ?
                                                getContext().getString(R.string.FS_NFW_reg_ng) :
                                                getContext().getString(R.string.FS_NFW_auth_ng);
                                showFailMessage(failText, 60000);
                            } else {
                                if (fidoMode == FidoMode.FIDOMODE_REGISTER) {
                                    // identifyFace returns false outside mode 1, so in this branch
                                    // the not-yet-registered path is taken.
                                    if (!identifyFace(referenceFeature)) {
                                        // hasAccessory overwrites beforeResult[0] with 200 or 201,
                                        // and that value picks the message shown.
                                        if (hasAccessory(detectStatus, beforeResult)) {
                                            faceCaptured = false;
                                            setStatus(FaceStatus.FAIL);
                                            String errorResId = (beforeResult[0] == 200) ?
                                                    getContext().getString(R.string.FS_toast_mask_weared) :
                                                    getContext().getString(R.string.FS_toast_sunglasses_weared);
                                            showFailMessage(errorResId, 2000);
                                        } else if (new CheckMax(registeredFeatures.size() + 1, config.mFaceprint.mFeatureMaxCount).check()) {
                                            setStatus(FaceStatus.SUCCESS);
                                            String succText =
                                                    (fidoMode == FidoMode.FIDOMODE_REGISTER) ?
                                                            getContext().getString(R.string.FS_NFW_reg_ok) :
                                                            getContext().getString(R.string.FS_NFW_auth_ok);
                                            showInfoMessage(succText, 2000);
                                        } else {
                                            setStatus(FaceStatus.FAIL);
                                            String errMsg = getContext().getString(R.string.FS_already_feature_max_registered);
                                            showFailMessage(errMsg, 2000);
                                        }
                                    } else {
                                        setStatus(FaceStatus.FAIL);
                                        String failText =
                                                (fidoMode == FidoMode.FIDOMODE_REGISTER) ?
                                                        getContext().getString(R.string.FS_NFW_reg_ng) :
                                                        getContext().getString(R.string.FS_NFW_auth_ng);
                                        showFailMessage(failText, 60000);
                                    }
                                } else {
                                    setStatus(FaceStatus.FAIL);
                                    String failText =
                                            (fidoMode == FidoMode.FIDOMODE_REGISTER) ?
                                                    getContext().getString(R.string.FS_NFW_reg_ng) :
                                                    getContext().getString(R.string.FS_NFW_auth_ng);
                                    showFailMessage(failText, 60000);
                                }
                            }
                        }
                    } else {
                        setStatus(FaceStatus.FAIL);
                        String failText =
                                (fidoMode == FidoMode.FIDOMODE_REGISTER) ?
                                        getContext().getString(R.string.FS_NFW_reg_ng) :
                                        getContext().getString(R.string.FS_NFW_auth_ng);
                        showFailMessage(failText, 60000);
                    }
                } else if (mode == 1) {
                    if (identifyFace(referenceFeature)) {
                        setStatus(FaceStatus.FAIL);
                        String errMsg = getContext().getString(R.string.FS_NFG_already_register);
                        showFailMessage(errMsg, 2000);
                    } else {
                        setStatus(FaceStatus.SUCCESS);
                        String errMsg = getContext().getString(R.string.FS_NFW_reg_ok);
                        showInfoMessage(errMsg, 2000);
                    }
                } else {
                    showInfoMessage(getContext().getString(R.string.FS_NFW_ready), 2000);
                }
                // On SUCCESS the post waits mReverbDispTime ms; any other status posts with no
                // delay. Frames that arrive after SUCCESS or FAIL stop at the check at the top of
                // onPreviewFrame.
                long delay = (status == FaceStatus.SUCCESS) ? config.mFaceprint.mReverbDispTime : 0;
                handler.postDelayed(finishRunnable, delay);
            }

            // the horizontal face coordinates are mirrored
            intBuffer.clear();
            // The x coordinates are mirrored and swapped so left stays below right, e.g. width 640
            // with ints (100, 50, 300, 250) gives left 339, top 50, right 539, bottom 250.
            int right = width - intBuffer.get() - 1;
            int top = intBuffer.get();
            int left = width - intBuffer.get() - 1;
            int bottom = intBuffer.get();

            // width and height were already swapped for portrait, so swapping again gives the
            // camera frame's size, e.g. 480×640 becomes 640×480.
            if (status == FaceStatus.SUCCESS || status == FaceStatus.FAIL) {
                int previewWidth = width;
                int previewHeight = height;
                int displayWidth;
                int displayHeight;
                if (!ImageUtils.isPortrait(getContext())) {
                    displayWidth = previewWidth;
                    displayHeight = previewHeight;
                } else {
                    displayWidth = previewHeight;
                    displayHeight = previewWidth;
                }
                displaySize = new PreviewSize(displayWidth, displayHeight);
            }

            // The detector's result code travels with the box to the draw callback.
            faceRegion = new FaceRegion(new Rect(left, top, right, bottom), beforeResult[0]);
            imageSize = new PreviewSize(width, height);
            // Built from the wrapper's state after this frame; startWorking and the next frame's
            // liveness update read it.
            faceInfo = new FaceInfo(faceWrapper);
            if (status == FaceStatus.PREVIEW) {
                faceInfo.livenessAction = new LivenessNoneAction(getContext());
            } else if (status == FaceStatus.WORKING) {
                LivenessAction livenessAction = livenessActions.size() > 0 ? livenessActions.get(0) : null;
                faceInfo.livenessAction = livenessAction;
            }
            drawCallback.drawFaceRect(faceRegion, faceInfo, imageSize, status,
                    (displaySize != null) ? frameData : null, displaySize);
        }
    };


    /**
     * Four bytes per float, so a size of 1 allocates 4 zero-initialized bytes in native order for
     * the native score calls.
     */
    private FloatBuffer allocFloatBuffer(int size) {
        return ByteBuffer.allocateDirect(Float.SIZE / Byte.SIZE * size).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * A size of 4 allocates 16 bytes: room for the four box ints filled by getFaceCount.
     */
    private IntBuffer allocIntBuffer(int size) {
        IntBuffer intBuffer = ByteBuffer.allocateDirect(Integer.SIZE / Byte.SIZE * size).order(ByteOrder.nativeOrder()).asIntBuffer();
        return intBuffer;
    }

    /**
     * Matches the feature against the list at the given threshold score; callers read resultCode
     * and the matched positions in faceIds.
     */
    private NeoFaceWrapper.FaceResult identify(ByteBuffer feature, List<ByteBuffer> registeredFeatures, float score) {
        return faceWrapper.identify(context, feature, registeredFeatures, score);
    }
}

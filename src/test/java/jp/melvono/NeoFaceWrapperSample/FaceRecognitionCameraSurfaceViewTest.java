package jp.melvono.NeoFaceWrapperSample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceRecognitionActivity;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceprintManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FeatureManager;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.melvono.FaceImages;
import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;
import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView.FaceStatus;
import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView.FidoMode;
import jp.melvono.NeoFaceWrapperSample.FaceRecognitionCameraSurfaceView.RegistrationMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * Face registration and verification from camera frames, the front camera being Robolectric's;
 * the screen is portrait, so the frames are turned by 90 degrees.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognitionCameraSurfaceViewTest {

    private Activity activity;
    private NeoFaceWrapper wrapper;

    @Before
    public void setUp() throws Exception {
        // The face engine's natives live in fsasm_jni, which the program loads with the ASM class.
        Class.forName(ASM.class.getName(), true, ASM.class.getClassLoader());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wrapper = new NeoFaceWrapper();
        assertEquals(1, wrapper.initialize(activity, false));
    }

    @Test
    public void registersAFaceThenVerifiesItAfterABlink() {
        Finish registration = run(1, FidoMode.FIDOMODE_REGISTER, RegistrationMode.MODE_AUTO_REG,
                Collections.<byte[]>emptyList(), FaceImages.faceA(true));
        assertEquals(FaceStatus.SUCCESS, registration.status);
        assertEquals(0, registration.result);
        assertNotNull(registration.feature);

        Finish verification = run(2, FidoMode.FIDOMODE_AUTHENTICATE, RegistrationMode.MODE_EMPTY,
                Collections.singletonList(registration.feature), FaceImages.faceA(true));
        assertEquals(FaceStatus.SUCCESS, verification.status);
        assertEquals(0, verification.result);
        assertArrayEquals(registration.feature, verification.feature);
    }

    @Test
    public void anotherFaceFailsVerification() {
        Finish registration = run(1, FidoMode.FIDOMODE_REGISTER, RegistrationMode.MODE_AUTO_REG,
                Collections.<byte[]>emptyList(), FaceImages.faceA(true));

        Finish verification = run(2, FidoMode.FIDOMODE_AUTHENTICATE, RegistrationMode.MODE_EMPTY,
                Collections.singletonList(registration.feature), FaceImages.faceB());
        assertEquals(FaceStatus.FAIL, verification.status);
        assertNull(verification.feature);
    }

    @Test
    public void authenticationForOneOfTwoEnrolledFacesAnswersThatFace() throws InterruptedException {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        FeatureManager.FeatureRegInfo[] answer = new FeatureManager.FeatureRegInfo[1];
        FeatureManager.RegistrationCallback enrolled = new FeatureManager.RegistrationCallback() {
            @Override
            public void onSuccess(FeatureManager.FeatureRegInfo result, String resultMsg) {
                answer[0] = result;
            }

            @Override
            public void onFailed(int errCode, String errStr, String errStrMsg) {
            }
        };
        new FaceprintManager().register(activity, null, null, RegistrationMode.MODE_AUTO_REG, null, enrolled);
        showFaceToTheScreen(FaceImages.faceA(true), FaceImages.faceA(false), answer);
        String idA = answer[0].featureIDs.get(0);
        answer[0] = null;
        new FaceprintManager().register(activity, null, null, RegistrationMode.MODE_AUTO_REG, null, enrolled);
        showFaceToTheScreen(FaceImages.faceC(true), FaceImages.faceC(false), answer);
        String idC = answer[0].featureIDs.get(0);
        answer[0] = null;

        // FCSignCmdExecuter asks for the feature of the key it signs with: here C's, the second record.
        new FaceprintManager().authenticate(activity, FidoMode.FIDOMODE_AUTHENTICATE, null, idC, new FeatureManager.AuthenticationCallback() {
            @Override
            public void onSuccess(FeatureManager.FeatureRegInfo result, String resultMsg) {
                answer[0] = result;
            }

            @Override
            public void onFailed(int errCode, String errStr, String errStrMsg) {
            }
        });
        showFaceToTheScreen(FaceImages.faceC(true), FaceImages.faceC(false), answer);
        assertNotEquals(idA, idC);
        assertEquals(Collections.singletonList(idC), answer[0].featureIDs);
    }

    @Test
    public void registersAFaceAfterTheScreenIsLeftAndResumedWhileTheEngineLoads() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        FeatureManager.FeatureRegInfo[] answer = new FeatureManager.FeatureRegInfo[1];
        int[] failed = {0};
        new FaceprintManager().register(activity, null, null, RegistrationMode.MODE_AUTO_REG, null, new FeatureManager.RegistrationCallback() {
            @Override
            public void onSuccess(FeatureManager.FeatureRegInfo result, String resultMsg) {
                answer[0] = result;
            }

            @Override
            public void onFailed(int errCode, String errStr, String errStrMsg) {
                failed[0] = errCode;
            }
        });
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        ShadowCamera.addCameraInfo(0, front);
        ActivityController<FaceRecognitionActivity> screen =
                Robolectric.buildActivity(FaceRecognitionActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The engine's first load ends; then the user switches away and comes back, and the
        // camera, set up as at first, opens again.
        Thread.sleep(500);
        screen.pause();
        front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        ShadowCamera.addCameraInfo(0, front);
        byte[] open = FaceImages.nv21(FaceImages.faceA(true)), shut = FaceImages.nv21(FaceImages.faceA(false));
        FaceRecognitionCameraSurfaceView view;
        // The engine takes its time to load again: the first frames come before it is ready.
        Field lock = NeoFaceWrapper.class.getDeclaredField("LOCK");
        lock.setAccessible(true);
        synchronized (lock.get(null)) {
            screen.resume();
            ViewGroup container = screen.get().findViewById(com.zenlabex.android.nc7000_3a_fs.fsasm.R.id.fs_camera_container);
            view = (FaceRecognitionCameraSurfaceView) container.getChildAt(container.getChildCount() - 1);
            shadowOf(view.camera).invokePreviewCallback(open);
            shadowOf(view.camera).invokePreviewCallback(open);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowCamera camera = shadowOf(view.camera);
        for (int i = 0; i < 500 && view.status == FaceStatus.PREVIEW && failed[0] == 0; i++) {
            camera.invokePreviewCallback(open);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        for (byte[] frame : new byte[][]{shut, shut, open, open, open, open}) {
            camera.invokePreviewCallback(frame);
        }
        for (int i = 0; i < 30 && answer[0] == null && failed[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(0, failed[0]);
        assertNotNull(answer[0]);
    }

    /** Opens the face screen the manager started and shows it the face until the screen answers. */
    private void showFaceToTheScreen(byte[] face, byte[] eyesShut, Object[] answer) throws InterruptedException {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        ShadowCamera.addCameraInfo(0, front);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaceRecognitionActivity.class.getName(), started.getComponent().getClassName());
        FaceRecognitionActivity screen = Robolectric.buildActivity(FaceRecognitionActivity.class, started).setup().get();
        ViewGroup container = screen.findViewById(com.zenlabex.android.nc7000_3a_fs.fsasm.R.id.fs_camera_container);
        FaceRecognitionCameraSurfaceView view = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof FaceRecognitionCameraSurfaceView) {
                view = (FaceRecognitionCameraSurfaceView) container.getChildAt(i);
            }
        }
        ShadowCamera camera = shadowOf(view.camera);
        byte[] open = FaceImages.nv21(face), shut = FaceImages.nv21(eyesShut);
        // The screen loads the face engine on a worker, so the face is shown until the view takes it up.
        for (int i = 0; i < 500 && view.status == FaceStatus.PREVIEW; i++) {
            camera.invokePreviewCallback(open);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        for (byte[] frame : new byte[][]{shut, shut, open, open, open, open}) {
            camera.invokePreviewCallback(frame);
        }
        for (int i = 0; i < 30 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(answer[0]);
    }

    /** Shows the face, blinks (eyes shut for two frames) and keeps looking until the view finishes. */
    private Finish run(int mode, FidoMode fidoMode, RegistrationMode registrationMode, List<byte[]> registered, byte[] face) {
        // Robolectric's camera keeps the display orientation the view sets on opening as the
        // camera's orientation, so the frames are then turned by the orientation given here.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 90;
        ShadowCamera.addCameraInfo(0, front);
        FaceRecognitionCameraSurfaceView view = new FaceRecognitionCameraSurfaceView(activity, wrapper, mode,
                fidoMode, registrationMode, registered);
        Finish finish = new Finish();
        view.setFinishCallback(finish);
        view.startPreview();
        ShadowCamera camera = shadowOf(view.camera);
        byte[] open = FaceImages.nv21(face), shut = FaceImages.nv21(FaceImages.faceA(false));
        // The view drops a frame that comes 100 ms or more after the one before: the face is
        // shown until the view takes it up, then the eyes shut and open again.
        for (int i = 0; i < 5 && finish.status == FaceStatus.PREVIEW; i++) {
            camera.invokePreviewCallback(open);
        }
        for (byte[] frame : new byte[][]{shut, shut, open, open, open, open}) {
            camera.invokePreviewCallback(frame);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.releaseCamera();
        return finish;
    }

    private static class Finish implements FaceRecognitionCameraSurfaceView.ViewCallback {
        int result = -1;
        byte[] feature;
        FaceStatus status;

        @Override
        public void finishActivity(int result, byte[] feature, FeatureStorageRecord record, ArrayList<String> featureIDArray) {
            this.result = result;
            this.feature = feature;
        }

        @Override
        public void changeStatus(FaceStatus status) {
            this.status = status;
        }

        @Override
        public void showMessage(String message, Boolean isError, int timeout) {
        }

        @Override
        public void notifyLivenessAction(FaceRecognitionCameraSurfaceView.LivenessEvent event, long actionCount, long currentCount) {
        }
    }
}

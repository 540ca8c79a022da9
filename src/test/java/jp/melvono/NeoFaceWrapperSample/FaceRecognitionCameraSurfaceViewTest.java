package jp.melvono.NeoFaceWrapperSample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;

import com.zenlabex.android.nc7000_3a_fs.asm.ASM;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;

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

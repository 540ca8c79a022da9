/*
 * Shows a live preview from the first front-facing camera on a SurfaceView, picking a preview size
 * near 960x720 and re-applying the display orientation on rotation-vector sensor events. Callers
 * construct it, call start() to attach the surface callback, click-to-focus and the sensor
 * listener, then call startPreview() to open the camera and begin delivering frames to
 * previewCallback. The previewing flag ties these paths together: it blocks a second start, gates
 * autofocus and size recalculation, and is cleared by releaseCamera, which runs when the surface
 * is destroyed. Subclasses receive surface creation, the chosen size and surface destruction
 * through empty protected hooks.
 */
package jp.melvono.NeoFaceWrapperSample;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.zenlabex.android.nc7000_3a_fs.utils.ImageUtils;

import java.io.IOException;
import java.util.List;

/**
 * カメラのプレビューの取得を管理するクラス
 *
 */
public class CameraPreview extends SurfaceView implements SensorEventListener {
    /** カメラインスタンス */
    protected Camera camera;
    /** カメラID */
    protected int cameraId = -1;
    /** プレビューのコールバックオブジェクト */
    protected Camera.PreviewCallback previewCallback = null;
    /** サーフェスホルダー */
    protected SurfaceHolder holder;
    /** プレビューが開始されているかのフラグ */
    private Boolean previewing = false;

    /**
     * コンストラクタ
     *
     * @param context Activityのコンテキスト
     */
    public CameraPreview(Context context) {
        super(context);
        // The holder is kept so that start and startPreview can use it; surfaceChanged replaces it
        // and surfaceDestroyed sets it to null.
        holder = this.getHolder();
    }

    /**
     * サーフェスホルダーのコールバックを設定する。
     * クリックの設定を行う。
     */
    public void start() {
        holder.addCallback(surfaceCallback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        setOnClickListener(clickListener);

        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            // Registers only when hosted by an Activity; every rotation-vector event re-applies
            // the display orientation. The listener is unregistered when the view is detached.
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * サーフェスホルダーのコールバック
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(final SurfaceHolder holder) {
            CameraPreview.this.onSurfaceCreated(holder);
        }

        @Override
        public void surfaceChanged(final SurfaceHolder holder, int format, int width, int height) {
            CameraPreview.this.holder = holder;
            // The display is rebound and a size reported only while previewing and while the
            // surface is still being created; the reported size has width and height swapped in
            // portrait.
            if (previewing && holder.isCreating()) {
                CameraPreview.this.setPreviewDisplay(holder);
                PreviewSize previewSize = getPreviewSize2(ImageUtils.isPortrait(getContext()));
                CameraPreview.this.onPreviewSizeChosen(holder, previewSize);
            }
        }

        @Override
        public void surfaceDestroyed(final SurfaceHolder holder) {
            // The camera is released before the hook runs and the holder is cleared, so a later
            // startPreview opens the camera again.
            CameraPreview.this.releaseCamera();
            CameraPreview.this.onSurfaceDestroyed(holder);
            CameraPreview.this.holder = null;
        }
    };


    /**
     * サーフェスが作成された時。
     *
     * @param holder サーフェスホルダー
     */
    protected void onSurfaceCreated(SurfaceHolder holder) {
    }

    /**
     * プレビューサイズが選択された時。
     *
     * @param previewSize プレビューサイズ
     */
    protected void onPreviewSizeChosen(SurfaceHolder holder, PreviewSize previewSize) {
    }


    /**
     * クリック時に行われるがカメラからフォーカスを合わせる。
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            // Autofocus runs with no callback and only while previewing, because camera is null
            // otherwise.
            if (previewing)
                camera.autoFocus(null);
        }
    };


    /**
     * カメラのプレビューを開始する。
     */
    public void startPreview() {
        // A second call while the preview is running does nothing.
        if (previewing)
            return;

        getCameraDevice();

        // A cameraId of -1 means no front camera was found; in that case no camera is opened and
        // previewing stays false.
        if (!previewing && cameraId != -1) {
            setPreviewDisplay(holder);
            // The display is bound before the preview starts, and previewCallback is attached
            // afterwards; a null previewCallback means no frames are delivered.
            camera.startPreview();
            // プレビューのコールバック
            camera.setPreviewCallback(previewCallback);

            previewing = true;
        }
    }

    /**
     * サーフェスが破棄された時。
     *
     * @param holder サーフェスホルダー
     */
    protected void onSurfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * カメラのリソースを開放する。
     */
    public void releaseCamera() {
        if (camera != null) {
            // The frame callback is detached before the camera is stopped and released, and
            // previewing is reset so that startPreview can reopen it.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    /**
     * 画面の向きに合わせてプレビューの表示向きを設定する。
     */
    public void updateDisplayOrientation() {
        if (camera == null) {
            return;
        }

        Context context = getContext();
        int rotate = ImageUtils.getImageRotation(context);
        camera.setDisplayOrientation(rotate);
    }

    /**
     * カメラデバイスを取得。カメラIDを設定する。
     */
    void getCameraDevice() {
        // An open camera is reused. Otherwise every camera is scanned and the lowest-numbered
        // front-facing one is opened; Camera.open throws a RuntimeException if the camera is
        // unavailable, and it is not caught here.
        if (camera == null) {
            int cameraCount = Camera.getNumberOfCameras();
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < cameraCount; i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }

            if (cameraId != -1) {
                camera = Camera.open(cameraId);
                // The orientation is set right after opening so that the first frames are already
                // rotated.
                this.updateDisplayOrientation();
            }
        }
    }

    /**
     * プレビューをセットする。
     *
     * @param holder サーフェスホルダー
     */
    void setPreviewDisplay(SurfaceHolder holder) {
        // Camera parameters always get the unrotated size. When no sizes are listed, nothing is
        // set and the display is not bound.
        PreviewSize previewSize = getPreviewSize2(false);
        if (previewSize == null) return;

        setPreviewSize(previewSize);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * プレビューサイズをセットする。
     *
     * @param previewSize プレビューサイズ
     */
    void setPreviewSize(PreviewSize previewSize) {
        if (previewSize == null)
            return;

        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        camera.setParameters(parameters);
    }

    /**
     * Requires an open camera. When isRotated is true, width and height are swapped, so 1280x720
     * becomes 720x1280.
     */
    private PreviewSize getPreviewSize2(boolean isRotated) {
        Camera.Parameters parameter = camera.getParameters();
        List<Camera.Size> sizes = parameter.getSupportedPreviewSizes();
        PreviewSize previewSize = selectPreviewSize(sizes, 960, 720);
        if (previewSize != null && isRotated) {
            int width = previewSize.getHeight();
            int height = previewSize.getWidth();
            previewSize = new PreviewSize(width, height);
        }
        return previewSize;
    }

    /**
     * リストからwidthとheight以上で最小のプレビューサイズを取得し、PreviewSizeクラスにまとめる。
     * 該当するものがなければリストの先頭を使う。
     *
     * @param sizes  プレビューサイズのリスト
     * @param width  画像の幅
     * @param height 画像の高さ
     * @return プレビューサイズ
     */
    PreviewSize selectPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // A null or empty list yields null.
        PreviewSize result = null;
        if (sizes == null || sizes.size() <= 0)
            return result;

        PreviewSize previewSize = null;
        for (int i = 0; sizes.size() > i; i++) {
            Camera.Size size1 = sizes.get(i);
            int currentWidth = size1.width;
            int currentHeight = size1.height;
            if (currentWidth < width) continue;
            if (currentHeight < height) continue;
            // Sizes smaller than the target in either dimension are skipped, and a candidate
            // replaces the current choice only if it is no larger in both dimensions. For a
            // 960x720 target and the list 1920x1080, 1280x720, 640x480, the result is 1280x720. A
            // candidate smaller in only one dimension does not replace the choice, so list order
            // can matter.
            if (previewSize == null || currentWidth <= previewSize.getWidth() && currentHeight <= previewSize.getHeight())
                previewSize = new PreviewSize(size1.width, size1.height);
        }

        // When every size is below the target, such as only 640x480 for 960x720, the first listed
        // size is used.
        if (previewSize == null)
            previewSize = new PreviewSize(sizes.get(0).width, sizes.get(0).height);

        return previewSize;
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        updateDisplayOrientation();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes this view from the sensor service of its own context, matching the registration
        // made in start.
        SensorManager sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The size is recomputed only while previewing; the hook receives the portrait-swapped
        // size, and the camera parameters are left unchanged.
        if (previewing) {
            PreviewSize previewSize = getPreviewSize2(ImageUtils.isPortrait(getContext()));
            onPreviewSizeChosen(holder, previewSize);
        }
    }
}

/*
 * Transparent overlay that draws the latest face-recognition result. The camera view passes each
 * face region, face info, status, frame data and sizes to drawCallback, which stores them in
 * fields and draws at once. SurfaceCallback also starts a timer that redraws on a handler thread
 * about every 67 ms while the surface exists. drawFrame clears the canvas, then either fills a
 * no-preview background or calls the state overlay, draws the liveness guide when enabled, and
 * finally draws the face frame and success icon. Face coordinates are mapped from image size to
 * view size with aspect fill.
 */
package jp.melvono.NeoFaceWrapperSample;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager.FaceInfo;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.fsasm.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.ImageUtils;

import java.util.Timer;

public class FaceRecognitionResultView extends SurfaceView {

    /**
     * Loaded in the constructors; drawFrame reads its liveness flags for no-preview mode and the
     * liveness guide.
     */
    private FSConfig config;

    /**
     * These fields hold the latest values passed to drawCallback, and drawFrame reads them on
     * whichever thread draws.
     */
    protected FaceRecognitionCameraSurfaceView.FaceRegion frame = null;

    protected FaceInfo faceInfo = null;

    protected PreviewSize imageSize = null;

    protected FaceRecognitionCameraSurfaceView.FaceStatus state = FaceRecognitionCameraSurfaceView.FaceStatus.PREPARE;

    protected SurfaceHolder holder = null;

    protected byte[] frameData = null;

    protected PreviewSize frameSize = null;

    private Paint textPaint = new Paint();

    private Paint textPaintBackground = new Paint();

    private Paint focusPaint = new Paint();

    /**
     * One callback object per view; it owns the redraw timer lifecycle for this view's surface.
     */
    private SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

    public FaceRecognitionResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout editor previews skip config loading and surface setup.
        if (isInEditMode()) return;

        if(!this.isInEditMode()) {
            try {
                this.config = ConfigLoader.load(context);
            } catch (FSException e) {
                e.printStackTrace();
            }
        }

        holder = getHolder();
        holder.addCallback(surfaceCallback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The translucent format keeps pixels cleared with PorterDuff CLEAR see-through.
        holder.setFormat(PixelFormat.TRANSLUCENT);

    }

    public FaceRecognitionResultView(Context context, FaceRecognitionCameraSurfaceView cameraSurfaceView) {
        super(context);
        if (isInEditMode()) return;

        if(!this.isInEditMode()) {
            try {
                this.config = ConfigLoader.load(context);
            } catch (FSException e) {
                e.printStackTrace();
            }
        }

        holder = getHolder();
        holder.addCallback(surfaceCallback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        // From here on, every camera result redraws this view through drawCallback.
        cameraSurfaceView.setDrawFaceRectCallback(drawCallback);
    }

    public FaceRecognitionCameraSurfaceView.DrawFaceRectCallback drawCallback = new FaceRecognitionCameraSurfaceView.DrawFaceRectCallback() {
        @Override
        public void drawFaceRect(FaceRecognitionCameraSurfaceView.FaceRegion faceRegion, FaceInfo faceInfo, PreviewSize imageSize, FaceRecognitionCameraSurfaceView.FaceStatus status, byte[] imageData, PreviewSize frameSize) {
            FaceRecognitionResultView.this.frame = faceRegion;
            FaceRecognitionResultView.this.faceInfo = faceInfo;
            FaceRecognitionResultView.this.imageSize = imageSize;
            FaceRecognitionResultView.this.state = status;
            FaceRecognitionResultView.this.frameData = imageData;
            FaceRecognitionResultView.this.frameSize = frameSize;

            // Draws on the thread that delivered the result, not on the redraw handler thread.
            drawFrame(getHolder());
        }
    };

    private float dipToPx(float dip, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Example: a density of 2.0 turns 100 dp into 200 px and -180 dp into -360 px.
        return dip * density;
    }

    /**
     * Synchronized on the view, so the redraw thread and the callback's thread never draw at the
     * same time on the same holder.
     */
    synchronized void drawFrame(SurfaceHolder holder) {
        // Off the main thread, drawing is skipped once a frame with image data has been stored;
        // the main thread always draws.
        if(Looper.getMainLooper().getThread()!= Thread.currentThread()) {
            if (frameData != null) return;
        }
        // lockCanvas returns null when the surface is not ready, and then nothing is drawn or
        // posted.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) return;
        Context context = this.getContext();
        try {
            // Clears to fully transparent before each pass so earlier frames and icons do not
            // remain.
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            if (config.mLiveness.mNoPreviewMode) {
                drawNoPreview(context, canvas);
            } else {
                drawStateOverlay(context, canvas, state);
            }
            // The liveness guide does not depend on no-preview mode and is drawn over either
            // background.
            if (config.mLiveness.mEnable) {
                drawLivenessGuide(context, canvas, state, faceInfo);
            }
            // The face frame needs both a region and the image size to map coordinates.
            if (frame != null && imageSize != null) {
                drawFaceFrame(canvas, frame, imageSize, state, config.mLiveness.mNoPreviewMode);
            }
        } finally {
            // Unlocking in finally posts the canvas even if a draw step throws, so the surface is
            // not left locked.
            holder.unlockCanvasAndPost(canvas);
        }
    }

    RectF getPreviewRect(Context context) {
        float width, height;
        float ratio = getWidth() / getHeight();
        // Both branches use the whole view, and the dip offsets below are 0, so the result is the
        // view's size centred on its midpoint.
        if (ratio <= 1.0f) {
            width = (float) getWidth() * 1.0f;
            height = (float) getHeight() * 1.0f;

        } else {
            width = (float) getWidth() * 1.0f;
            height = (float) getHeight() * 1.0f;
        }

        float x0 = (float) (getWidth() / 2) + dipToPx(0, context);
        float y0 = (float) (getHeight() / 2) + dipToPx(0, context);
        RectF targetRect = new RectF(x0 - width / 2f, y0 - height / 2f, x0 + width / 2f, y0 + height / 2f);
        return targetRect;
    }

    void drawNoPreview(Context context, Canvas canvas) {
        canvas.drawColor(ContextCompat.getColor(context, R.color.fs_fcmanager_reco_background_nopreview));
    }

    /**
     * Draws nothing; drawFrame calls it whenever no-preview mode is off.
     */
    void drawStateOverlay(Context context, Canvas canvas, FaceRecognitionCameraSurfaceView.FaceStatus state) {
    }

    void drawLivenessGuide(Context context, Canvas canvas, FaceRecognitionCameraSurfaceView.FaceStatus state, FaceInfo faceInfo) {

        // The guide is shown only in the WORKING, PREPARE and PREVIEW states.
        if (state != FaceRecognitionCameraSurfaceView.FaceStatus.WORKING && state != FaceRecognitionCameraSurfaceView.FaceStatus.PREPARE && state != FaceRecognitionCameraSurfaceView.FaceStatus.PREVIEW)
            return;

        // Nothing is drawn until the face info carries a liveness action.
        if (faceInfo == null || faceInfo.livenessAction == null)
            return;

        RectF previewRect = getPreviewRect(context);

        // Portrait only: a square icon 120 dp wide, centred horizontally, with its top 180 dp
        // above the preview bottom.
        if (ImageUtils.isPortrait(context)) {
            //icon
            float size = 120;
            float margin = -180;
            float dparamT = dipToPx(size, context) / 2;
            float dparamB = dipToPx(margin, context);
            float dparamB2 = dipToPx(size, context);
            // Example at density 2 with a preview bottom of 1920: top is 1920-360 = 1560, bottom
            // is 1560+240 = 1800, and width is 240 px.
            RectF iconRect = new RectF(previewRect.centerX() - dparamT, previewRect.bottom + dparamB, previewRect.centerX() + dparamT, previewRect.bottom + dparamB + dparamB2);
            Drawable iconDrawable = faceInfo.livenessAction.getGuideIcon();

            if (iconDrawable != null) {
                iconDrawable.setBounds((int) iconRect.left, (int) iconRect.top, (int) iconRect.right, (int) iconRect.bottom);
                iconDrawable.draw(canvas);
            }
        }

        //image
        float dpx = Math.min(previewRect.width(), previewRect.height()) * 1.0f;
        float dpy = Math.min(previewRect.width(), previewRect.height()) * 1.0f;
        // The guide image is a square whose side is min(width, height), centred on the preview; in
        // a 1080 x 1920 view that is 1080 px with its top at 420.
        RectF imageRect = new RectF(previewRect.centerX() - dpx / 2, previewRect.centerY() - dpy / 2, previewRect.centerX() + dpx / 2, previewRect.centerY() + dpy / 2);
        Drawable imageDrawable = faceInfo.livenessAction.getGuideImage();
        if (imageDrawable != null) {
            imageDrawable.setBounds((int) imageRect.left, (int) imageRect.top, (int) imageRect.right, (int) imageRect.bottom);
            imageDrawable.draw(canvas);
        }
    }

    /**
     * Maps the face rectangle from image coordinates to the view, then draws the frame and the
     * success icon.
     */
    void drawFaceFrame(Canvas canvas, FaceRecognitionCameraSurfaceView.FaceRegion frame, PreviewSize imagesize, FaceRecognitionCameraSurfaceView.FaceStatus state, boolean nopreview) {
        if (frame.rect == null)
            return;
        float canvasWidth = getWidth();
        float canvasHeight = getHeight();

        // ImageUtils returns per-axis scale factors for aspect fill, so the scaled image may
        // extend past the view on one axis.
        float[] scale = ImageUtils.imageScale(new float[]{imagesize.getWidth(), imagesize.getHeight()}, new float[]{canvasWidth, canvasHeight}, ImageUtils.ContentMode.ScaleAspectFill);

        // Takes half the overhang on each axis, so the image is centred and cropped equally.
        // Example: a 640 x 480 image in a 1080 x 1920 view with scale 4 on both axes gives dx =
        // (2560-1080)/2 = 740 and dy = 0, so a face at left 200 maps to x = 800-740 = 60.
        float dx = ((scale[0] * imagesize.getWidth()) - canvasWidth) / 2.0f;
        float dy = ((scale[1] * imagesize.getHeight()) - canvasHeight) / 2.0f;

        // the position is taken from the latest region held by the view
        float x = (float) (this.frame.rect.left) * scale[0] - dx;
        float y = (float) (this.frame.rect.top) * scale[1] - dy;
        float width = (float) (this.frame.rect.width()) * scale[0];
        float height = (float) (this.frame.rect.height()) * scale[1];

        // Casting to int truncates the mapped corners.
        Rect p = new Rect((int) x, (int) y, (int) (x + width), (int) (y + height));

        Drawable mFrameDrawable = null;

        // No drawable is chosen for FAIL, so a failed face gets no frame; the no-preview variant
        // is picked when the flag is set.
        if (nopreview) {
            if (state != FaceRecognitionCameraSurfaceView.FaceStatus.FAIL) {
                mFrameDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fs_frame_01_nopreview, null);
            }
        } else {
            if (state != FaceRecognitionCameraSurfaceView.FaceStatus.FAIL) {
                mFrameDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fs_frame_01, null);
            }
        }

        if (mFrameDrawable != null) {
            // The frame is drawn only while the view's stored state is WORKING, in addition to the
            // passed state not being FAIL.
            if(this.state == FaceRecognitionCameraSurfaceView.FaceStatus.WORKING){
                mFrameDrawable.setBounds(p);
                mFrameDrawable.draw(canvas);
            }
        }

        float iconSizeWidth = dipToPx(100, getContext());
        float iconSizeHeight = dipToPx(100, getContext());


        Drawable mCompleteDrawable = null;
        // The success icon is a 100 dp square centred on the view; at density 3 in a 1080 x 1920
        // view it spans 300 px from (390, 810).
        if (state == FaceRecognitionCameraSurfaceView.FaceStatus.SUCCESS) {
            float x0 = ((float) canvasWidth - iconSizeWidth) / 2;
            float y0 = ((float) canvasHeight - iconSizeHeight) / 2;
            Rect rect = new Rect((int) x0, (int) y0, (int) (x0 + iconSizeWidth), (int) (y0 + iconSizeHeight));
            mCompleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.fs_complete_03, null);
            // If the resource cannot be loaded, the method simply ends.
            if (mCompleteDrawable == null)
                return;

            mCompleteDrawable.setBounds(rect);
            mCompleteDrawable.draw(canvas);
        }
    }

    /**
     * Repeats the constructors' surface setup for a view built from XML, then routes camera
     * results to drawCallback.
     */
    public void attachCamera(FaceRecognitionCameraSurfaceView cameraSurfaceView) {
        holder = getHolder();
        holder.addCallback(surfaceCallback);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.setFormat(PixelFormat.TRANSLUCENT);

        cameraSurfaceView.setDrawFaceRectCallback(drawCallback);

        // Returning false leaves each touch unconsumed by this listener.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });

    }

    /**
     * Set by SurfaceCallback when the surface is created and used by RedrawTask to post redraws;
     * they are package-private so those classes can reach them.
     */
    Timer redrawTimer;
    HandlerThread redrawThread;
    Handler redrawHandler;
}

package com.zenlabex.android.kycasm.kycwrapper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenlabex.android.kycasm.R;
import com.zenlabex.android.kycasm.Utils.Logger;
import com.zenlabex.android.nc7000_3a_fs.utils.ImageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import text.codec.StringDecoder;
import lib.media.video.encoder.VideoEncoder;

class RecordVideoTask extends Handler {
    private  int frameCount;
    private  VideoEncoder videoEncoder;
    private  Context context;
    private  int videoFPS;
    private  long videoRecordTime;
    private  RecordVideoCallback callback;
    private static RecordVideoTask mRecordVideoTask;

    // State for the opaque predicate checks spread through this class
    public static int opaqueValueA = 58;

    public static int opaqueOne = 1;

    public static int opaqueValueB;

    public static int opaqueTwo = 2;

    public static int getOpaqueThree() {
        return 3;
    }
    public static int getOpaqueTwo() {
        return 2;
    }
    public static int getOpaqueZero() {
        return 0;
    }
    public static int getOpaqueOne() {
        return 1;
    }

    private RecordVideoTask(Context context, Looper looper, VideoEncoder videoEncoder, int videoFPS, long videoRecordTime, RecordVideoCallback recordVideoCallback) {
        super(looper);
        this.frameCount = 0;
        this.videoEncoder = videoEncoder;
        this.context = context;
        this.videoFPS = videoFPS;
        this.videoRecordTime = videoRecordTime;
        this.callback = recordVideoCallback;
    }

    public static RecordVideoTask getRecordVideoTask(Context context, Looper looper, VideoEncoder videoEncoder, int videoFPS, long videoRecordTime, RecordVideoCallback recordVideoCallback, int handleMessageID) {
        int check = opaqueValueA;

        if ((check + opaqueOne) * (opaqueValueA) % opaqueTwo != opaqueValueB) {
            opaqueValueA = getOpaqueThree();
            opaqueValueB = 58;
        }

        if (mRecordVideoTask == null) {
            mRecordVideoTask = new RecordVideoTask(context, looper, videoEncoder, videoFPS, videoRecordTime, recordVideoCallback);
            if ((opaqueValueA + opaqueOne) * opaqueValueA % opaqueTwo != opaqueValueB) {
                opaqueValueA = 21;
                opaqueValueB = getOpaqueThree();
            }
        } else {
            mRecordVideoTask.removeMessages(handleMessageID);
            if (opaqueValueA * (opaqueValueA + opaqueOne) % opaqueTwo != 0) {
                opaqueValueA = 38;
                opaqueValueB = 74;
                if (opaqueValueA * (opaqueValueA + opaqueOne) % opaqueTwo != 0) {
                    opaqueValueA = getOpaqueThree();
                    opaqueValueB = 85;
                }
            }
            mRecordVideoTask = new RecordVideoTask(context, looper, videoEncoder, videoFPS, videoRecordTime, recordVideoCallback);
        }
        return mRecordVideoTask;

    }

    private String getAppendPath(String str, String str2) {
        if (!(str == null || "".equals(str))) {
            if (opaqueValueA * (opaqueValueA + opaqueOne) % getOpaqueTwo() != 0) {
                int check = opaqueValueA * (opaqueValueA + opaqueOne) % opaqueTwo;
                if (opaqueValueA * ( opaqueValueA+ opaqueOne) % opaqueTwo != 0 ) {
                    opaqueValueA = getOpaqueThree();
                    opaqueValueB = 29;
                }
                if (check != 0) {
                    opaqueValueA = getOpaqueThree();
                    opaqueValueB = getOpaqueThree();
                }
                opaqueValueA = 0;
                opaqueValueB = getOpaqueThree();
            }

            if (!"".equals(str2)) {
                str = str + StringDecoder.decode("", 'f', '\u0003') + str2;
            }
        }
        return str;
    }

    private boolean isMainThread() {
        boolean z = false;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (opaqueValueA * (opaqueValueA + opaqueOne ) % opaqueTwo != getOpaqueZero() ) {
                opaqueValueA = getOpaqueThree();
                opaqueValueB = 30;
            }
            z = true;
        } else {
            if ((opaqueValueA + opaqueOne) * opaqueValueA % opaqueTwo != getOpaqueZero()) {
                opaqueValueA = 34;
                opaqueValueB = 21;
            }
            if (opaqueValueA * (opaqueValueA + opaqueOne) % getOpaqueTwo() != 0) {
                opaqueValueA = 62;
                opaqueValueB = getOpaqueThree();
            }
        }
        return z;
    }

    private void recordImage(Bitmap bitmap) {
        try {
            if (videoEncoder == null) {
                Logger.d(StringDecoder.decodeWithThirdKey("" ,'\u0015', '\u00f4', '\u0001'));
                return;
            }
            if (bitmap == null) {
                return;
            }
            this.frameCount++;
            Logger.d(StringDecoder.decode("", '\u00ba', '\0') + this.frameCount);
            if (opaqueValueA * (opaqueValueA + opaqueOne) % opaqueTwo != 0) {
                if ((opaqueValueA + opaqueOne) * opaqueValueA % opaqueTwo != opaqueValueB) {
                    opaqueValueA = 65;
                    opaqueValueB = getOpaqueThree();
                }
                opaqueValueA = getOpaqueThree();
                opaqueValueB = 48;
            }
            this.videoEncoder.encodeFrame(bitmap);
        } catch (IOException e) {
            if (getOpaqueThree() * (opaqueOne + getOpaqueThree()) % opaqueTwo != 0 ) {
                opaqueValueA = getOpaqueThree();
                opaqueValueB  = getOpaqueThree();
            }
            this.callback.onError(e.getMessage());
            Logger.e(StringDecoder.decode("", '\u00c0', '\0'));
            Logger.e(e.getMessage());
            if ((opaqueValueA + getOpaqueOne()) * opaqueValueA % getOpaqueTwo() != opaqueValueB ) {
                opaqueValueA = getOpaqueThree();
                opaqueValueB  = getOpaqueThree();
            }
        }
        return;
    }

    private static Bitmap getBitmapImageFromYUV(byte[] bArr, int i, int i2) {
        int opaqueValueC = opaqueValueA;
        int opaqueValueC2 = opaqueOne;
        int opaqueValueC3 = opaqueTwo;
 YuvImage yuvImage = new YuvImage(bArr, ImageFormat.NV21, i, i2, null);

        if ((opaqueValueC + opaqueValueC2) * opaqueValueC % opaqueValueC3 != opaqueValueB ) {
            if ((opaqueValueC + opaqueValueC2) * opaqueValueC % opaqueValueC3 != opaqueValueB ) {
                if (opaqueValueC * ( opaqueValueC2+ opaqueValueC) % opaqueValueC3 != 0 ) {
                    opaqueValueA = getOpaqueThree();
                    opaqueValueB = getOpaqueThree();
                }
                opaqueValueA = 55;
                opaqueValueB =  getOpaqueThree();
                if( opaqueValueA * (opaqueValueA + opaqueValueC2) % getOpaqueTwo() != opaqueValueB ) {
                    opaqueValueA =10;
                    opaqueValueB = 63;
                }
            }
            opaqueValueA = 11;
            opaqueValueB = 40;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, i, i2), 100, byteArrayOutputStream);
        byte[] toByteArray = byteArrayOutputStream.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeByteArray(toByteArray, 0, toByteArray.length, options);
    }

    @Override
    public void handleMessage(Message message) {
        String logMessage;
        if (isMainThread()) {
            logMessage = StringDecoder.decode("", 'C', '\u0004');
        } else {
            Resources resources = this.context.getResources();
            if (opaqueValueA * ( opaqueValueA+ opaqueOne ) % opaqueTwo != opaqueValueB ) {
                opaqueValueA = getOpaqueThree();
                opaqueValueB = 40;
            }
            Object[] formatArgs = new Object[2];
            if ((opaqueValueA + opaqueOne) * opaqueValueA % getOpaqueTwo() != opaqueValueB) {
                opaqueValueA = getOpaqueThree();
                opaqueValueB = getOpaqueThree();
            }
            formatArgs[0] = StringDecoder.decodeWithThirdKey("", '\b', '\u0096', '\u0002');
            formatArgs[1] = Thread.currentThread().getName();
            logMessage = resources.getString(R.string.FS_thread_info, formatArgs);
        }

        Logger.d(logMessage);
        VideoMessageData videoMessageData = (VideoMessageData) message.obj;
        Bitmap bitmapImageFromYUV = getBitmapImageFromYUV(videoMessageData.getImageBytes(), videoMessageData.getWidth(), videoMessageData.getHeight());
        Matrix matrix = new Matrix();
        int imageRotation = ImageUtils.getImageRotation(this.context);

        matrix.setRotate((float) (imageRotation == 90  || imageRotation == 270 || imageRotation == 180  ?  (float) -imageRotation  :  (float) ( imageRotation == 0 ? 180 : 0)));

        Bitmap scaledBitmap;
        ByteArrayOutputStream byteArrayOutputStream;
        Bitmap createBitmap = Bitmap.createBitmap(bitmapImageFromYUV, 0, 0, videoMessageData.getWidth(), videoMessageData.getHeight(), matrix, true);
        scaledBitmap = Bitmap.createScaledBitmap(createBitmap, (int) (((float) createBitmap.getWidth()) * videoMessageData.getScale()), (int) (((float) createBitmap.getHeight()) * videoMessageData.getScale()), false);

        byteArrayOutputStream = new ByteArrayOutputStream();
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, videoMessageData.getQuality(), byteArrayOutputStream);
        boolean isReverse = ImageUtils.isReverse(this.context);
        if (((getOpaqueThree() + getOpaqueOne() ) * getOpaqueThree()  )%  getOpaqueTwo() != opaqueValueB ) {
            opaqueValueA = getOpaqueThree();
            opaqueValueB = getOpaqueThree();
        }

        if (!isReverse) {
            int currentRotation = ImageUtils.getImageRotation(this.context);
            if (opaqueValueA * (opaqueValueA + opaqueOne ) % opaqueTwo != opaqueValueB ) {
                opaqueValueA = 98;
                opaqueValueB = getOpaqueThree();
            }
            float f;
            if (currentRotation == 0) {
                f = 180.0f;
            } else {
                f = 0.0f;
            }
            Matrix matrix2 = new Matrix();
            matrix2.setRotate(f);
            Bitmap createBitmap2 = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix2, true);
            byteArrayOutputStream = new ByteArrayOutputStream();
            createBitmap2.compress(Bitmap.CompressFormat.JPEG, videoMessageData.getQuality(), byteArrayOutputStream);
        }
        bitmapImageFromYUV = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
        if ((this.videoRecordTime / 1000) * ((long) this.videoFPS) >= ((long) this.frameCount)) {
            recordImage(bitmapImageFromYUV);
        } else {
            this.callback.onCompletion();
        }
    }
}

/*
 * Holds one frame's face measurements, copied from a NeoFaceWrapper by the second constructor;
 * liveness actions compare fields such as smile_score and tilt. Each wrapper query fills a direct
 * native-order buffer and returns a status. A field group is copied only when that status is 1;
 * otherwise it keeps its default of 0 or (0, 0).
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.manager;

import android.graphics.Point;

import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.liveness.LivenessAction;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;

/**
 * 顔情報クラス
 * 
 */
public class FaceInfo {
    /** 視線左右 */
    public float horz_gaze = 0;
    /** 視線上下 */
    public float vert_gaze = 0f;
    /** ロール角度 */
    public float roll = 0;
    /** パン角度 */
    public float pan = 0;
    /** チルト角度 */
    public float tilt = 0;
    /** 笑顔度 */
    public float smile_score = 0;
    /** 左目位置 */
    public Point left_pos = new Point(0, 0);
    /** 右目位置 */
    public Point right_pos = new Point(0, 0);
    /** 左開閉度 */
    public float left_closing_score = 0;
    /** 右開閉度 */
    public float right_closing_score = 0;

    public LivenessAction livenessAction = null;

    public FaceInfo() {}

    public FaceInfo(NeoFaceWrapper nfWraper) {

        // Two floats need 8 bytes; getData is reused by several queries, so each value is read
        // right after its own query.
        FloatBuffer getData = allocateDirectFloatBuffer(2);
        FloatBuffer rollTmp = allocateDirectFloatBuffer(2);
        FloatBuffer tiltTmp = allocateDirectFloatBuffer(2);

        if (nfWraper.b(getData) == 1) {
            horz_gaze = getData.get(0);
            vert_gaze = getData.get(1);
        }
        // The && chain stops at the first status other than 1, so pan, roll and tilt are updated
        // together or not at all.
        if((nfWraper.c(getData) == 1)
                && (nfWraper.d(rollTmp) == 1)
                && (nfWraper.e(tiltTmp) == 1)){
          pan = getData.get(0);
          roll = rollTmp.get(0);
          tilt = tiltTmp.get(0);
        }
        if (nfWraper.g(getData) == 1) {
          smile_score = getData.get(0);
        }

        // Each buffer holds four ints, though only indexes 0 and 1 are read, as x and y.
        IntBuffer leftPos = allocateDirectIntBuffer(4);
        IntBuffer rightPos = allocateDirectIntBuffer(4);
        if (nfWraper.a(leftPos, rightPos) == 1) {
            left_pos = new Point(leftPos.get(0), leftPos.get(1));
            right_pos = new Point(rightPos.get(0), rightPos.get(1));
        }
        if (nfWraper.a(getData) == 1) {
            left_closing_score = getData.get(0);
            right_closing_score = getData.get(1);
        }
    }

    /**
     * Allocates n * 32 / 8 bytes, e.g. 8 bytes for 2 floats, in the device's native byte order.
     */
    private FloatBuffer allocateDirectFloatBuffer(int n) {
        return ByteBuffer.allocateDirect(n * Float.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    private IntBuffer allocateDirectIntBuffer(int n) {
        return ByteBuffer.allocateDirect(n * Integer.SIZE / Byte.SIZE)
                .order(ByteOrder.nativeOrder()).asIntBuffer();
    }
}

/*
 * Bridges Java callers to a native face-analysis engine. Initialization copies two dictionary
 * assets into files/fsdct, passes that folder to the native init call and records the outcome in
 * state (0 not started, 1 loading, 2 ready, 3 failed), either on the calling thread or on a worker
 * thread. Most later calls take the static LOCK, return a sentinel unless state is 2, and
 * otherwise forward buffers to a native method whose int result they return; the helpers here
 * treat 1 as success. identify chains setParameter, one extractFeature per reference buffer and
 * detectFaces into one FaceResult, and shutdown waits briefly for queued initialization before the
 * native teardown.
 */
package jp.melvono.NeoFaceGLiteTest;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class NeoFaceWrapper {

    /**
     * Static, so every instance shares it: native calls from all instances and threads run one at
     * a time. identify calls other LOCK-taking methods while holding it, which works because Java
     * monitors are reentrant.
     */
    private static final Object LOCK = new Object();//同期

    /**
     * Atomic so a value written on the worker thread is seen by callers on other threads. It
     * starts at 0, initialize sets 1 on the async path, and only expandDictionary2 sets the final
     * 2 or 3.
     */
    private AtomicInteger state = new AtomicInteger();

    /**
     * Created only on the asynchronous path of initialize; shutdown checks workerHandler for
     * queued work before tearing down.
     */
    private HandlerThread workerThread;

    private Handler workerHandler;

    private FaceResult result = new FaceResult();

    /**
     * 初期化して、現在の状態を返す
     *
     * 未初期化：0
     * ロード中：1
     * ロード完了：2
     * ロード失敗：3
     *
     * @return 初期化後の状態
     */
    public synchronized int initialize(final Context context, boolean isAsync) {
        // The class-wide LOCK is held while the worker is set up and again while the posted task
        // runs, so other calls see state 1 until the posted task sets 2 or 3.
        synchronized (LOCK) {
            int result;
            if (isAsync) {
                workerThread = new HandlerThread("anonymous");
                workerThread.start();
                // Set before the task is posted, so any caller that gets the LOCK after this
                // method returns sees loading (1) until the task finishes.
                setState(1);

                workerHandler = new Handler(workerThread.getLooper());
                workerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LOCK) {
                            expandDictionary2(context);
                        }
                    }
                });
                // The asynchronous path always reports 1. The final result appears only as state 2
                // or 3, which the guarded calls reveal by returning their sentinel until state is
                // 2.
                result = 1;
            } else {
                // Synchronous path: runs on the caller's thread and returns the native init
                // result, or 0 if copying the assets failed. State goes straight from 0 to 2 or 3.
                result = expandDictionary2(context);
            }

            return result;
        }
    }

    /**
     * 状態を返す
     */
    private int getState() {
        return state.get();
    }

    private void setState(int i) {
        state.set(i);
    }

    /**
     * Installs the dictionaries and starts the native engine. If either copy fails, it sets state
     * 3 and returns 0 without calling native code. Otherwise the native result decides the state:
     * 1 gives state 2, and any other value, such as 0 or -5, gives state 3. That native value is
     * returned unchanged.
     */
    private int expandDictionary2(Context context) {
        boolean result;

        boolean expandResult1 = copyAssetToDictionary(context, "IntegrateDct.dat");
        // && short-circuits, so the second asset is copied only when the first one is in place.
        result = expandResult1 && copyAssetToDictionary(context, "IntegrateDct2.dat");

        if (!result) {
            Log.d("NeoFaceWrapper", "expandDictionary() END, result = " + result);
            setState(3);
            return 0;
        }

        int initResult;
        AssetManager assetManager = context.getAssets();
        // The trailing slash is kept; this is the same folder copyAssetToDictionary writes into.
        String fsdctPath =  context.getFilesDir() + "/fsdct/";

        initResult = JNIFunction01(context, fsdctPath, assetManager);

        int i = 0;
        if (initResult == 1) {
            i = 2;
        } else {
            i = 3;
        }
        setState(i);
        return initResult;
    }


    //アセットをfilesディレクトリ下のfsdctフォルダにコピーする
    private static boolean copyAssetToDictionary(Context context, String fileName) {
        // A file already on disk counts as installed without any check of its size or contents, so
        // later starts skip the copy.
        if (dictionaryFileExists(context, fileName)) return true;
        File extDir = new File(context.getFilesDir(), "fsdct");
        // mkdir creates only the last path level, which is enough because getFilesDir already
        // exists. If the folder cannot be created, the method returns false before any stream is
        // opened.
        if (extDir.exists() || extDir.mkdir()) {

        } else return false;

        InputStream inputStream = null;
        FileOutputStream fops = null;
        try {

            // Streams are opened inside the try, so the finally block closes whichever ones were
            // opened even if the second open fails.
            inputStream = context.getAssets().open(fileName);
            fops = new FileOutputStream(context.getFilesDir() + "/fsdct/" + fileName);
            //ファイルコピーのサイズを指定
            byte[] byteArray = new byte[1024];
            int length;
            //ファイルサイズの結果によりループ
            while ((length = inputStream.read(byteArray)) > 0) {
                fops.write(byteArray, 0, length);
            }

        } catch (IOException e) {
            // The return happens only after the finally block has closed both streams. A partial
            // file is removed so it does not count as present.
            new File(extDir, fileName).delete();
            return false;
        } finally {
            // The output is closed before the input. A failure while closing either one is only
            // printed and does not change the returned value.
            if (fops != null)
                try {
                    fops.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

        // Reached only when the whole asset was copied without an IOException.
        return true;
    }
    //dctファイルの存在を確認する
    private static boolean dictionaryFileExists(Context context, String fileName) {
        // Builds the same path the copy uses, so a file written there by copyAssetToDictionary is
        // found on the next start.
        File file = new File(context.getFilesDir() + "/fsdct/" + fileName);
        if (file.exists() == false) return false;


        return true;
    }
    //======================================================================================================
    // Load Image
    //======================================================================================================
    /**
     * 画像の読み込み
     *
     * @param imgWidth  画像の幅（px）
     * @param imgHeight 画像の高さ（px）
     * @param imgData   画像データ
     * @param imgFormat 画像フォーマット
     * @return 処理結果
     */
    public int loadImage(ByteBuffer imgData, int imgWidth, int imgHeight, int[] imgFormat) {
        synchronized (LOCK) {
            // 99 means the engine is not ready (state other than 2), and the native call is
            // skipped.
            if (getState() != 2) return 99;

            int result = 0;

            result = JNIFunction11(imgData, imgWidth, imgHeight, imgFormat);

            return result;
        }
    }
    //======================================================================================================
    // Get Face Count
    //======================================================================================================
    /**
     * 顔数の取得
     *
     * @param faceNum 取得後の顔数
     * @return 処理結果
     */
    public int getFaceCount(IntBuffer faceNum) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;

            int result = 0;

            result = JNIFunction12(faceNum);

            if (result != 0) return result;

            return result;
        }
    }
    //======================================================================================================
    // Get Face ID / Face State List
    //======================================================================================================
    /**
     * 顔IDの取得
     *
     * @param nFaceIDListArr 顔IDの配列
     * @return 処理結果
     */
    public int getFaceIds(IntBuffer nFaceIDListArr, IntBuffer buf2) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            // Both buffers go to native code in one call; the native signature names the second
            // one a state list.
            return JNIFunction15(nFaceIDListArr, buf2);
        }
    }
    //======================================================================================================
    // Get Position List
    //======================================================================================================
    /**
     * 顔位置の取得
     *
     * @param osList 顔位置の配列
     * @return 処理結果
     */
    public int getFacePosition(FloatBuffer osList) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            return JNIFunction16(osList);
        }
    }
    //======================================================================================================
    // Release
    //======================================================================================================
    /**
     * 画像情報とデータを解放する
     */
    public void terminate() {
        synchronized (LOCK) {
            // There is no state check here, so this reaches native code even before initialization
            // completes.
            JNIFunction13();
        }
    }
    //======================================================================================================
    // Get PoseValue List
    //======================================================================================================
    /**
     * 顔向きスコアの取得
     *
     * @param osList 顔向きスコアの配列
     * @return 処理結果
     */
    public int getPoseScore(FloatBuffer osList) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            return JNIFunction14(osList);
        }
    }
    //======================================================================================================
    // Get Age List
    //======================================================================================================
    /**
     * 推定年齢値の取得
     *
     * @param osList 推定年齢値の配列
     * @return 処理結果
     */
    public int getAgeEstimate(FloatBuffer osList) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            return JNIFunction17(osList);
        }
    }
    //======================================================================================================
    // Get Gender List
    //======================================================================================================
    /**
     * 性別スコアの取得
     *
     * @param osList 性別スコアの配列
     * @return 処理結果
     */
    public int getGenderScore(FloatBuffer osList) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            return JNIFunction18(osList);
        }
    }

    //======================================================================================================
    // Get ExpressionScore List
    //======================================================================================================
    /**
     * 表情スコアの取得
     *
     * @param osList 表情スコアの配列
     * @return 処理結果
     */
    public int getExpressionScore(FloatBuffer osList) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            return JNIFunction19(osList);
        }
    }

    //======================================================================================================
    // Get Mask List
    //======================================================================================================
    /**
     * マスクスコアの取得
     *
     * @param osList マスクスコアの配列
     * @return 処理結果
     */
    public int getMaskScore(FloatBuffer osList) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            return JNIFunction26(osList);
        }
    }

    //======================================================================================================
    // Get Quality List
    //======================================================================================================
    /**
     * Qfaceスコアの取得
     *
     * @param osList Qfaceスコアの配列
     * @return 処理結果
     */
    public int getQualityScore(FloatBuffer osList) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            return JNIFunction20(osList);
        }
    }

    //======================================================================================================
    // Get Gaze List
    //======================================================================================================
    /**
     * 視線スコアの取得
     *
     * @param osList 視線スコアの配列
     * @return 処理結果
     */
    public int getGazeScore(FloatBuffer osList) {
        synchronized (LOCK) {
            if (getState() != 2) return 99;
            return JNIFunction27(osList);
        }
    }

    //======================================================================================================
    // Face detail values (FaceInfo), each read from the score arrays above
    //======================================================================================================
    /**
     * 目の位置の取得（顔位置の配列の4～7番目：左目x, 左目y, 右目x, 右目y）
     */
    public int a(IntBuffer leftPos, IntBuffer rightPos) {
        // Eight floats are allocated; indices 4 to 7 are read below as two x,y pairs.
        FloatBuffer position = allocateFloatBuffer(8);
        int result = getFacePosition(position);
        // Outputs are written only when the native call returns 1. On any other code the caller's
        // buffers are left untouched.
        if (result == 1) {
            // The cast truncates toward zero, so a coordinate of 123.9 becomes 123 and -0.7
            // becomes 0.
            leftPos.put(0, (int) position.get(4));
            leftPos.put(1, (int) position.get(5));
            rightPos.put(0, (int) position.get(6));
            rightPos.put(1, (int) position.get(7));
        }
        return result;
    }

    /**
     * 目の開閉度の取得（表情スコアの配列の1, 2番目：左, 右）
     */
    public int a(FloatBuffer closingScore) {
        // Three floats are allocated; index 0 is not read here, because g reads it instead.
        FloatBuffer expression = allocateFloatBuffer(3);
        int result = getExpressionScore(expression);
        if (result == 1) {
            closingScore.put(0, expression.get(1));
            closingScore.put(1, expression.get(2));
        }
        return result;
    }

    /**
     * 視線の取得（左右, 上下）
     */
    public int b(FloatBuffer gaze) {
        // There is no intermediate buffer: native code writes straight into the caller's buffer.
        return getGazeScore(gaze);
    }

    /**
     * パン角度の取得
     */
    public int c(FloatBuffer pan) {
        // Reads index 0 of the three pose values; d and e read indices 1 and 2 through the same
        // helper.
        return getPoseValue(pan, 0);
    }

    /**
     * ロール角度の取得
     */
    public int d(FloatBuffer roll) {
        return getPoseValue(roll, 1);
    }

    /**
     * チルト角度の取得
     */
    public int e(FloatBuffer tilt) {
        return getPoseValue(tilt, 2);
    }

    /**
     * 笑顔度の取得（表情スコアの配列の0番目）
     */
    public int g(FloatBuffer smile) {
        FloatBuffer expression = allocateFloatBuffer(3);
        int result = getExpressionScore(expression);
        if (result == 1) {
            smile.put(0, expression.get(0));
        }
        return result;
    }

    /**
     * One value of the face-direction array (pan, roll, tilt), put at index 0.
     */
    private int getPoseValue(FloatBuffer value, int index) {
        // Each call runs a full native pose query, so reading pan, roll and tilt separately makes
        // three native calls and takes the LOCK three times.
        FloatBuffer pose = allocateFloatBuffer(3);
        int result = getPoseScore(pose);
        if (result == 1) {
            value.put(0, pose.get(index));
        }
        return result;
    }

    private static FloatBuffer allocateFloatBuffer(int size) {
        // A direct buffer in native byte order lets native code read and write floats in place. At
        // 4 bytes per float, size 3 gives 12 bytes.
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }


    //======================================================================================================
    // Terminate
    //======================================================================================================
    /**
     * 終了処理
     */
    public void shutdown() {
        synchronized (LOCK) {
            // There is nothing to wait for when initialize ran synchronously.
            if(workerHandler != null){
                int count = 0;
                // Handler.post queues a message whose what is 0, so this loop waits while the task
                // from initialize has not yet started. It polls at most 100 times at 100 ms, about
                // 10 seconds.
                while (count < 100 && workerHandler.hasMessages(0)) {
                    count++;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Called even when the wait ran out or the state is not 2.
            JNIFunction02();
        }
    }

    /**
     * Not guarded by LOCK or state, unlike the query methods; the same holds for getSdkInfo and
     * verifyPair.
     */
    public int getVersion() {
        return JNIFunction90();
    }
    /**
     * バージョン情報（SDKの情報含む）の取得
     *
     * @return バージョン情報
     */
    public String getSdkInfo(Context context) {
        return JNIFunction92(context);
    }

    public int verifyPair(Context context, ByteBuffer buffer0, ByteBuffer buffer1) {
        int result = 0;
        result = JNIFunction91(context, buffer0, buffer1);
        return result;
    }

    public int setParameter(int nFacelist, int nParamID) {
        synchronized (LOCK) {
            // This guard returns 0, not 99, when the engine is not ready; detectFaces and
            // extractFeature do the same.
            if (getState() != 2) return 0;
            int result = 0;
            result = JNIFunction23(nFacelist, nParamID);
            return result;
        }
    }

    public int detectFaces(Context context, ByteBuffer image, IntBuffer faceNum, IntBuffer faceIdList, FloatBuffer faceScoreList) {
        synchronized (LOCK) { // detect
            if (getState() != 2) return 0;
            int result = 0;
            result = JNIFunction25(context, image, faceNum, faceIdList, faceScoreList);
            return result;
        }
    }

    public int registerFace(Context context, ByteBuffer faceToken) {
        synchronized (LOCK) {
            // Unlike the other identify steps, this one reports not-ready as 99.
            if (getState() != 2) return 99;
            int result = 0;
            result = JNIFunction21(context, faceToken);
            return result;
        }
    }

    public int extractFeature(Context context, ByteBuffer srcImage, int nFacelist) {
        synchronized (LOCK) {
            if (getState() != 2) return 0;
            int result = 0;

            result = JNIFunction24(context, srcImage, nFacelist);
            return result;
        }
    }

    /**
     * Native entry points; calling any of them before its native library is loaded throws
     * UnsatisfiedLinkError. JNIFunction01 receives the fsdct folder path with its trailing slash
     * and the AssetManager, and a return of 1 from it counts as success.
     */
    public native int JNIFunction01(Context context, String fsdctPath, AssetManager assetManager);
    public native void JNIFunction02();

    public native int JNIFunction90();
    public native String JNIFunction92(Context context);
    public native int JNIFunction91(Context context, ByteBuffer buffer0, ByteBuffer buffer1);

    public native int JNIFunction23(int nFacelist, int paramId);
    public native int JNIFunction25(Context context, ByteBuffer image, IntBuffer faceNum, IntBuffer faceIdList, FloatBuffer faceScoreList);
    public native int JNIFunction21(Context context, ByteBuffer faceToken);
    public native int JNIFunction24(Context context, ByteBuffer image, int nFacelist);

    public native int JNIFunction11(ByteBuffer pImageRGBA, int nImageWidth, int nImageHeight, int[] pnFormat);
    public native int JNIFunction12(IntBuffer pnFaceNum);
    public native void JNIFunction13();
    public native int JNIFunction14(FloatBuffer pfPoseArr);
    public native int JNIFunction15(IntBuffer pnFaceIDListArr, IntBuffer pnStateListArr);
    public native int JNIFunction16(FloatBuffer pfResPosArr);
    public native int JNIFunction17(FloatBuffer pfAgeArr);
    public native int JNIFunction18(FloatBuffer pfGenderArr);
    public native int JNIFunction19(FloatBuffer pfExpressionArr);
    public native int JNIFunction20(FloatBuffer pfQfaceArr);
    public native int JNIFunction26(FloatBuffer pfMaskArr);
    public native int JNIFunction27(FloatBuffer gazeScoreArr);

    /**
     * Result of identify. resultCode is 0 when the engine is not ready or when the detection does
     * not yield exactly three valid scores; otherwise it is a native return code. faceIds and
     * scores hold matching entries, with scores as decimal strings, and scores stays null unless
     * the final filtering step is reached.
     */
    public static class FaceResult {
        public int resultCode;

        public ArrayList<Number> faceIds;

        public ArrayList<String> scores;
    }

    /**
     * Compares one local image buffer against a list of reference buffers. The engine is told how
     * many references there are, each reference feature is extracted at its list index, and then
     * detectFaces fills three ids and three scores for the local image. If setParameter or an
     * extraction returns anything other than 1, the method stops with that code. Detection must
     * yield exactly three non-negative scores, and only scores at or above threshold are kept.
     */
    public FaceResult identify(Context context, ByteBuffer localNativeScrSize, List<ByteBuffer> remoteNadvNativeScrSize, float threshold) {
        synchronized (LOCK){
            FaceResult result = new FaceResult();
            // faceIds stays null on this early return; it is created below.
            if(getState() != 2){
                result.resultCode = 0;
                return result;
            }

            // With an empty list, setParameter gets 0 and the extraction loop does nothing before
            // detection runs.
            int fr_num = remoteNadvNativeScrSize.size();
            int ret = 0;
            result.faceIds = new ArrayList<>();

            // The second argument, 3, is passed unchanged to native code.
            ret = setParameter(fr_num, 3);
            if(ret != 1){
                result.resultCode = ret;
                return result;
            }

            for(int i=0; i < fr_num; i++){
                // The list index i is passed as the native nFacelist argument for this buffer.
                ret = extractFeature(context, remoteNadvNativeScrSize.get(i), i);
                if(ret != 1){
                    result.resultCode = ret;
                    return result;
                }
            }
            // Direct, native-order buffers sized for three ints and three floats, shared with
            // native code.
            IntBuffer faceNum = ByteBuffer.allocateDirect(4).order(ByteOrder.nativeOrder()).asIntBuffer();
            IntBuffer faceIdList = ByteBuffer.allocateDirect(3*4).order(ByteOrder.nativeOrder()).asIntBuffer();
            FloatBuffer faceScoreList = ByteBuffer.allocateDirect(3*4).order(ByteOrder.nativeOrder()).asFloatBuffer();

            // faceNum goes in holding 3, the capacity of both lists, and its first slot is read
            // back below as the number of entries to check.
            faceNum.put(0, 3);
            // ret from detection is not tested here; it becomes resultCode only if the score
            // checks pass.
            ret = detectFaces(context, localNativeScrSize, faceNum, faceIdList, faceScoreList);

            int valid_num = 0;
            // Counts the reported entries whose score is zero or more; a negative score is not
            // counted.
            for(int i2 = 0; i2 < faceNum.get(0); i2++){
                if(faceScoreList.get(i2) >= 0.0f)
                    valid_num += 1;
            }
            // Exactly three must count: scores 0.8, -1 and 0.5 give 2, which yields a result code
            // of 0.
            if(3 != valid_num){
                result.resultCode = 0;
                return result;
            }
            result.scores = new ArrayList<>();
            // Example: scores 0.9, 0.4 and 0.7 with threshold 0.6 keep entries 0 and 2, adding
            // their ids and the strings 0.9 and 0.7.
            for(int i3 = 0; i3 < 3; i3++){
                if(faceScoreList.get(i3) >= threshold){
                    result.faceIds.add(faceIdList.get(i3));
                    result.scores.add(String.valueOf(faceScoreList.get(i3)));
                }
            }
            result.resultCode = ret;
            return result;
        }
    }
}

/*
 * Checks whether the face in a picture file matches any face feature stored on the device, and on
 * a match writes the top score into that picture's EXIF UserComment. identifyFace converts the
 * decoded bitmap to an 8-bit grayscale buffer and hands it to the NeoFaceWrapper. It then extracts
 * a 2000-byte probe feature, loads the stored feature records, and passes both to identify along
 * with the configured verify score. The wrapper is initialized first and is terminated on every
 * return path after config loading.
 */
package jp.co.norrevia.jibunmain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;
import androidx.exifinterface.media.ExifInterface;

import com.zenlabex.android.ivscommon.config.IVSConfigException;
import com.zenlabex.android.ivscommon.config.IVSConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorage;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageContents;
import com.zenlabex.android.nc7000_3a_fs.authntr.faceprint.storage.FeatureStorageRecord;
import com.zenlabex.android.nc7000_3a_fs.common.Logger;
import com.zenlabex.android.nc7000_3a_fs.config.ConfigLoader;
import com.zenlabex.android.nc7000_3a_fs.config.FSConfig;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;
import com.zenlabex.android.nc7000_3a_fs.utils.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import jp.melvono.NeoFaceGLiteTest.NeoFaceWrapper;

public class FaceVerifier extends AppCompatActivity {

  /**
   * Returns true only when identify reports result code 1 with at least one face ID and the score
   * is then written to the picture's EXIF. A config failure, a null record or a failed
   * identification returns false.
   */
  public static boolean identifyFace(String selpicturePath, Context context) {
    boolean result = false;
    List<ByteBuffer> featureList = new ArrayList();

    List<byte[]> storage_list = new ArrayList();
    NeoFaceWrapper mFaceUtility = new NeoFaceWrapper();
    try {
      mFaceUtility.initialize(context, false);
    } catch (UnsatisfiedLinkError ex) {
      // ネイティブライブラリが読み込めなくても処理を続ける
    }

    Bitmap bitmap = BitmapFactory.decodeFile(selpicturePath);

    // グレースケール化
    int bmpWidth = bitmap.getWidth();
    int bmpHeight = bitmap.getHeight();

    // One byte per pixel, row by row, so a 4x3 bitmap yields a 12-byte buffer in which pixel (x,
    // y) sits at index y*width+x.
    final ByteBuffer imageBuff = ByteBuffer.allocateDirect(bmpWidth * bmpHeight);
    imageBuff.order(ByteOrder.nativeOrder());
    for (int y = 0; y < bmpHeight; y++) {
      for (int x = 0; x < bmpWidth; x++) {
        final int color = bitmap.getPixel(x, y);
        // The luma weights sum to 1.0, so white (255,255,255) gives 255.0. The clamp keeps any
        // floating-point overshoot at 0xFF, and the byte cast stores 255 as 0xFF (signed -1).
        double gray = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color
            .blue(color);
        if (gray > 0xFF) {
          gray = 0xFF;
        }
        imageBuff.put((byte) gray);
      }
    }
    // The return code is only logged, and feature extraction below runs whatever it is.
    int findFaceResult = mFaceUtility.loadImage(imageBuff, bmpWidth, bmpHeight, new int[1]);
    Logger.i("findFace Result : " + findFaceResult);

    // registerFace writes the extracted feature into this 2000-byte direct buffer.
    final ByteBuffer selectedBuff = ByteBuffer.allocateDirect(2000);
    selectedBuff.order(ByteOrder.nativeOrder());
    byte[] storage;
    int createFeatureResult = mFaceUtility.registerFace(context, selectedBuff);
    // Any result other than 1 leaves an empty feature array, so nothing is copied into
    // storageBuff1 below.
    if (createFeatureResult != 1) {
      Logger.e("Operation was failed.[cause: create feature was failed.");
      storage = new byte[0];
    } else {
      // 特徴量抽出結果
      selectedBuff.clear();
      // The clear above resets position to 0 and limit to capacity, so this copy reads all 2000
      // bytes. duplicate leaves selectedBuff's own position untouched.
      storage = new byte[selectedBuff.capacity()];
      selectedBuff.duplicate().get(storage);
    }

    final ByteBuffer storageBuff1 = ByteBuffer.allocateDirect(2000);
    storageBuff1.order(ByteOrder.nativeOrder());
    // storageBuff1's position ends after the copied bytes (2000 on success, 0 on failure) and is
    // not rewound here.
    storageBuff1.put(storage, 0, storage.length);

    // --- コンフィグを読み込む --- //
    FSConfig fsConfig = null;
    try {
      // Both loads must succeed, and either exception terminates the wrapper and returns false.
      // fsConfig supplies the verify score passed to identify.
      fsConfig = ConfigLoader.load(context);
      IVSConfigLoader.load(context);
    } catch (FSException e) {
      mFaceUtility.terminate();
      result = false;
      Logger.i("docIdentify result :" + result);
      return result;
    } catch (IVSConfigException e) {
      mFaceUtility.terminate();
      result = false;
      Logger.i("docIdentify result :" + result);
      return result;
    }

    // --- 顔DBより特徴量を取得してリストで保持する --- //
    FeatureStorage featureStorage = new FeatureStorage();
    featureStorage.load(context, "3a_fsfc");
    FeatureStorageContents contents = (FeatureStorageContents) featureStorage.contents;
    // Records come from the store named "3a_fsfc". A null record or a record without a feature
    // aborts the whole identification, while a feature that decodes to nothing or throws is only
    // skipped.
    for (FeatureStorageRecord record : contents.records) {
      if (record == null || record.feature == null) {
        mFaceUtility.terminate();
        result = false;
        Logger.i("docIdentify result :" + result);
        return result;
      }
      try {
        // Stored features are URL-safe Base64 without padding.
        byte[] featureBuffer = Base64.decodeBase64URLSafeNoPaddingString(record.feature);
        if (featureBuffer == null || featureBuffer.length == 0) {
          continue;
        }
        storage_list.add(featureBuffer);
      } catch (Exception e) {
        Logger.e(e.getMessage());
      }
    }

    // --- 顔DBから取得した特徴量をBufferに格納する --- //
    for (byte[] bytes : storage_list) {
      // Each stored feature gets its own 2000-byte direct buffer, the same size as the probe
      // feature. The clear below rewinds the buffer that was just added to the list.
      ByteBuffer featureBuff = ByteBuffer.allocateDirect(2000);
      featureBuff.order(ByteOrder.nativeOrder());
      if (bytes != null) {
        featureBuff.put(bytes, 0, 2000);
      }
      featureList.add(featureBuff);
      featureBuff.clear();
    }

    // The wrapper is terminated right after identify, before the result fields are read.
    NeoFaceWrapper.FaceResult identify = mFaceUtility
        .identify(context, storageBuff1, featureList, fsConfig.mFaceprint.getVerifyScore());
    mFaceUtility.terminate();
    int identifyResult = identify.resultCode;
    ArrayList<Number> rankNumbers = identify.faceIds;
    if (identifyResult == 1 &&
        rankNumbers != null && !rankNumbers.isEmpty()) {
      Logger.i("identify success");
      List<String> scores = identify.scores;
      // Only the first score is used. For example, "0.87654" becomes "0.88" in the UserComment.
      double score = Double.parseDouble(scores.get(0));
      String scoreString = String.format("%.2f",score);
      result = writeUserComment(selpicturePath, scoreString);
    } else {
      Logger.i("identify false");
      result = false;
    }
    Logger.i("docIdentify result :" + result);
    return result;
  }

  /**
   * Overwrites the EXIF UserComment tag and saves the file in place. Any exception while reading
   * or saving yields false.
   */
  static boolean writeUserComment(String pictureFilePath, String userCommentStr) {
    try {
      ExifInterface exifInterface = new ExifInterface(pictureFilePath);
      exifInterface.setAttribute("UserComment", userCommentStr);
      exifInterface.saveAttributes();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}

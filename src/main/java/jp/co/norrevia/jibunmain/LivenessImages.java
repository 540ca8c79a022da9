/*
 * Builds per-user liveness image paths under the app's files directory and composes three liveness
 * shots into one scored picture. getLivenessImagePaths derives every file name from the user name
 * and asks composeLivenessImage to stitch the three liveness JPEGs side by side and merge their
 * EXIF scores. It returns the preview and composed paths only when composing succeeds. Each input
 * picture is expected to already carry a numeric EXIF UserComment score.
 */
package jp.co.norrevia.jibunmain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import androidx.exifinterface.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LivenessImages {

  /**
   * Resolves <filesDir>/ivs/<user>_face_front_liveness.jpg as a string only. Nothing checks that
   * the file exists.
   */
  public  static  String getLivenessImagePath (String auth_username_string,Context context){
    String livenessImgPath = null;
    try {
       livenessImgPath = context.getFilesDir().getPath()
          + "/ivs/"+auth_username_string+"_face_front_liveness.jpg";

    } catch (Exception e) {
      return null;
    }
    return livenessImgPath;
  }
  /**
   * Replaces the EXIF UserComment and saves in place, returning false instead of throwing when the
   * file cannot be read or saved.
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


  /**
   * Output width is the sum of the three input widths, and height is the first input's height, so
   * any taller later input is clipped at the bottom. The canvas is then halved in both dimensions:
   * three 640x480 shots give 1920x480, then 960x240.
   */
  static boolean composeLivenessImage(final String inputFilePath1,
      final String inputFilePath2,
      final String inputFilePath3,
      final String outputFilePath) {
    try {

      Bitmap sourceImg1 = BitmapFactory.decodeFile(inputFilePath1);
      Bitmap sourceImg2 = BitmapFactory.decodeFile(inputFilePath2);
      Bitmap sourceImg3 = BitmapFactory.decodeFile(inputFilePath3);
      int width = sourceImg1.getWidth() + sourceImg2.getWidth()
          + sourceImg3.getWidth();
      int height = sourceImg1.getHeight();

      Bitmap bitmap = Bitmap.createBitmap(width, height,
          Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      canvas.drawBitmap(sourceImg1, 0, 0, null);
      canvas.drawBitmap(sourceImg2, sourceImg1.getWidth(), 0, null);
      canvas.drawBitmap(sourceImg3, sourceImg1.getWidth() +
          sourceImg2.getWidth(), 0, null);
      Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,
          bitmap.getWidth()/2,bitmap.getHeight()/2,true);
      FileOutputStream out = new FileOutputStream(outputFilePath);
      // The stream is closed before the EXIF step below, so the JPEG is fully written when
      // saveAttributes rewrites that file.
      resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
      out.close();

      ExifInterface exifOld1 = new ExifInterface(inputFilePath1);
      // Each input must carry a numeric UserComment. A missing or non-numeric value throws an
      // unchecked exception, which the IOException handler here does not catch but
      // getLivenessImagePaths does.
      double score1 = Double.parseDouble(exifOld1.getAttribute("UserComment"));
      String score1Str = String.format("%.2f", score1);
      ExifInterface exifOld2 = new ExifInterface(inputFilePath2);
      double score2 = Double.parseDouble(exifOld2.getAttribute("UserComment"));
      String score2Str = String.format("%.2f", score2);
      ExifInterface exifOld3 = new ExifInterface(inputFilePath3);
      double score3 = Double.parseDouble(exifOld3.getAttribute("UserComment"));
      String score3Str = String.format("%.2f", score3);
      double scoreSum = score1 + score2 + score3;
      String scoreSumStr = String.format("%.2f", scoreSum);
      String scoreAverageStr = String.format("%.2f", scoreSum/3);

      // The format is score1,score2,score3,average,sum, each to two decimals. Scores 0.80, 0.90
      // and 0.70 give "0.80,0.90,0.70,0.80,2.40". The average comes from the unrounded sum.
      String userCommentValue =
              score1Str +
                      "," +
                      score2Str +
                      "," +
                      score3Str +
                      "," +
                      scoreAverageStr +
                      "," +
                      scoreSumStr;
      writeUserComment(outputFilePath,userCommentValue);

      return true;
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Returns [previewPath, composedPath] in that order, or null if composing fails or anything
   * throws. The preview file itself is neither checked nor modified.
   */
  public static List<String> getLivenessImagePaths(String auth_username_string,
                                                   Context context){
    List<String> livenessImagePaths = null;
    try {
      livenessImagePaths =
          new ArrayList<>();
      String front_preview_path = context.getFilesDir().getPath()
          + "/ivs/"+auth_username_string+"_front_preview.jpg";

      String front_live1_path = context.getFilesDir().getPath()
          + "/ivs/"+auth_username_string+"_front_liveness1.jpg";
      String front_live2_path = context.getFilesDir().getPath()
          + "/ivs/"+auth_username_string+"_front_liveness2.jpg";
      String front_live3_path = context.getFilesDir().getPath()
          + "/ivs/"+auth_username_string+"_front_liveness3.jpg";
      String front_liveness_path = context.getFilesDir().getPath()
          + "/ivs/"+auth_username_string+"_front_liveness.jpg";
      if (!composeLivenessImage(front_live1_path, front_live2_path,
          front_live3_path, front_liveness_path)) {
        return null;
      }

      livenessImagePaths.add(front_preview_path);
      livenessImagePaths.add(front_liveness_path);
    } catch (Exception e) {
      return null;
    }
    return livenessImagePaths;
  }
}

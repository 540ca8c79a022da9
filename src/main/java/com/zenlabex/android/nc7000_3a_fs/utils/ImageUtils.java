/*
 * Helpers for camera images and their display. Two debug-only dumps write a raw buffer of 8-bit
 * grey pixels to the app's external files folder, one as PNG and one as PGM. The rotation helpers
 * combine the display rotation with a camera's mounting orientation, and imageScale computes fit
 * or fill factors between an image size and a view size. loadPng and serializePng convert between
 * Bitmaps and Base64 text, with an optional RFC 2397 data prefix. The orientation methods need an
 * Activity context and return 0 or false for any other context.
 */
package com.zenlabex.android.nc7000_3a_fs.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class ImageUtils {
	// Strings for Base64 encoding
	private static final String RFC2397_DATA_MEDIA_TYPE = "data:image/png;base64,";
	/**
	 * Quality argument passed to Bitmap.compress in serializePng; PNG output is lossless whatever
	 * this value is.
	 */
	private static final int BITMAP_COMPRESSION_RATIO = 100;

	// Encoding to convert String objects to byte arrays
	private final static String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Intent extra key read by getImageRotation; when it is true, the back camera's orientation is
	 * used instead of the front camera's.
	 */
	public static final String EXTRA_VERIFY_IMG_WITH_BACK_CAMERA =
			"verifyImageWithBackCamera";

	/**
	 * Scaling policy for imageScale: fit uses the smaller axis ratio, fill uses the larger, and
	 * ScaleToFill scales each axis on its own.
	 */
	public enum ContentMode {
		ScaleAspectFit, ScaleAspectFill, ScaleToFill
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void dumpImage(Context context, byte[] imgdata, int len,
	                             int width, int height) {
		// Both dump methods do nothing outside debug builds.
		if (!BuildConfigUtils.isDebug()) {
			return;
		}

		int color1;
		color1 = 0xFF;
		int bitmapLength = width * height;
		int[] bitmapBuffer = new int[bitmapLength];

		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int bitmapOffset = y * width + x;
				// len is a start offset into imgdata, not a length, so the array must hold at
				// least len + width * height bytes.
				byte val = imgdata[len + x + (y * width)];
				// Each grey byte is copied into R, G and B with alpha 0xFF, and the masks remove
				// sign extension, so byte 0x80 (-128) gives 0xFF808080.
				int color = (color1 << 24) | (val << 16) & 0xFF0000 | (val << 8) & 0xFF00 | val & 0xFF; // ARGB
				bitmapBuffer[bitmapOffset] = color;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(bitmapBuffer, width, height, Bitmap.Config.ARGB_8888);
		File file;
		OutputStream os = null;
		try {
			// The file name is fixed, so each dump overwrites the previous one.
			file = new File(context.getExternalFilesDir(null), "dump_image.png");
			os = new FileOutputStream(file);
			// PNG is lossless, so a quality of 0 loses no pixel data.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, os);
			Toast.makeText(context, "Image has been saved to " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static void dumpPGM(Context context, byte[] imgdata,
	                           int width, int height) {
		if (!BuildConfigUtils.isDebug()) {
			return;
		}

		FileOutputStream fos = null;

		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// write header
			bos.write("P5\n".getBytes(DEFAULT_ENCODING));
			bos.write("# \n".getBytes(DEFAULT_ENCODING));
			// The dimension line reads "width height", for example "640 480".
			bos.write(String.format(Locale.getDefault(), "%d %d%n", width, height).getBytes(DEFAULT_ENCODING));
			// A maxval of 255 means one byte per pixel, so imgdata is written as is and should be
			// exactly width * height bytes.
			bos.write("255\n".getBytes(DEFAULT_ENCODING));
			// write body
			bos.write(imgdata);
			byte[] pgm = bos.toByteArray();

			File file;
			file = new File(context.getExternalFilesDir(null), "dump_image.pgm");
			fos = new FileOutputStream(file);
			fos.write(pgm);

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static int getImageDisplayOrientation(Context ctx) {
		if (!(ctx instanceof Activity)) {
			return 0;
		}
		Activity activity = (Activity) ctx;
		WindowManager wm = activity.getWindowManager();
		int rotation = wm.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int retration = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		// If there are several front cameras, the last one wins; with none, the result stays 0.
		for (int i = 0, nNumber = Camera.getNumberOfCameras(); i < nNumber; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Adds the display rotation to the camera mounting angle, then takes its
				// complement: mounting 270 at display 0 gives 270, then 90; at display 90 it gives
				// 0, then 0.
				retration = (info.orientation + degrees) % 360;
				retration = (360 - retration) % 360;
			}
		}
		return retration;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static int getImageRotation(Context ctx) {
		if (!(ctx instanceof Activity)) {
			return 0;
		}
		Activity activity = (Activity) ctx;
		WindowManager wm = activity.getWindowManager();
		int rotation = wm.getDefaultDisplay().getRotation();
		Intent intent = activity.getIntent();

		boolean withBackCamera = intent.getBooleanExtra(EXTRA_VERIFY_IMG_WITH_BACK_CAMERA, false);
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int retration = 0;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0, nNumber = Camera.getNumberOfCameras(); i < nNumber; i++) {
			Camera.getCameraInfo(i, info);
			// The extra decides which facing counts, so the same formula as
			// getImageDisplayOrientation applies to the back camera when asked.
			int targetFacing = withBackCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
			if (info.facing == targetFacing) {
				retration = (info.orientation + degrees) % 360;
				retration = (360 - retration) % 360;
			}
		}
		return retration;
	}

	public static float[] imageScale(float[] image, float[] view, ContentMode mode) {
		float scall = 1.0f;
		float[] ret = {scall, scall};
		// A zero-width or zero-height view leaves both factors at 1.
		if ((Float.compare(view[0], 0.0f) == 0)
				|| (Float.compare(view[1], 0.0f) == 0)) {
			return ret;
		}
		float scale_x = (view[0] / image[0]);
		float scale_y = (view[1] / image[1]);
		// Example: image 200x100 in a 100x100 view gives ratios 0.5 and 1.0, so fit gives 0.5,
		// fill gives 1.0, and ScaleToFill gives {0.5, 1.0}.
		switch (mode) {
			case ScaleAspectFit:
				scall = Math.min(scale_x, scale_y);
				break;
			case ScaleAspectFill:
				scall = Math.max(scale_x, scale_y);
				break;
			case ScaleToFill:
				ret[0] = scale_x;
				ret[1] = scale_y;
				return ret;
			default:
				return ret;
		}
		ret[0] = scall;
		ret[1] = scall;

		return ret;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static boolean isPortrait(Context ctx) {
		if (!(ctx instanceof Activity)) {
			return false;
		}
		Configuration conf = ctx.getResources().getConfiguration();
		// Any orientation other than landscape, including undefined, counts as portrait.
		return conf.orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static boolean isReverse(Context ctx) {

		if (!(ctx instanceof Activity)) {
			return false;
		}
		Activity activity = (Activity) ctx;
		WindowManager wm = activity.getWindowManager();
		int rotation = wm.getDefaultDisplay().getRotation();
		Configuration conf = ctx.getResources().getConfiguration();
		boolean isPortrait = true;

		// Unlike isPortrait, any orientation other than portrait counts as not portrait here.
		if (conf.orientation != Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = false;
		}
		boolean standard = true;
		if (isPortrait) {

			// standard is true only for portrait at rotation 90 or 270, or non-portrait at
			// rotation 0 or 180.
			if ((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) {
				standard = false;
			}
		} else {
			if ((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) {
				standard = false;
			}
		}

		// Standard pairs report reversed at rotations 90 and 180, the others at 180 and 270; for
		// example, portrait at rotation 0 gives false and portrait at rotation 180 gives true.
		if (standard) {
			return (!(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270));
		} else {
			return (!(rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90));
		}
	}

    /**
     * Make Bitmap from Base64 data. An RFC2397 "data:image/png;base64,"
     * prefix is stripped if present; otherwise the whole string is decoded.
     * If the data cannot be decoded as Base64, null will be returned.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap loadPng(String base64) {
        if (base64 == null) {
            return null;
        }

		byte[] decodedByte;
		try {
			String content = null;
			// Only this exact PNG prefix is stripped; any other data prefix stays in the string
			// and fails to decode.
			if (base64.startsWith(RFC2397_DATA_MEDIA_TYPE)) {
				content = base64.substring(RFC2397_DATA_MEDIA_TYPE.length());
			} else {
				content = base64;
			}
			// Maps the URL-safe alphabet to the standard one, so output from serializePng and
			// plain standard Base64 both decode.
			content = content.replace('-', '+').replace('_', '/');
			decodedByte = android.util.Base64.decode(content, android.util.Base64.DEFAULT);

		} catch (IllegalArgumentException e) {
			return null;
		}

		// BitmapFactory returns null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
	}

	public static String serializePng(Bitmap bitmap, boolean isWithDataNotation) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, BITMAP_COMPRESSION_RATIO, baos);
		byte[] bitmapByte = baos.toByteArray();
		// The body is URL-safe Base64; loadPng maps it to the standard alphabet before decoding.
		String base64 = Base64.encodeBase64URLSafeString(bitmapByte);
		// With the prefix, the output starts with the exact string that loadPng strips.
		if (isWithDataNotation) {
			base64 = RFC2397_DATA_MEDIA_TYPE + base64;
		}

		return base64;
	}
}

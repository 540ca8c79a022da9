/*
 * Runs a guided camera capture for identity checking: a face photo, then the front and, except for
 * a my-number card, the back of an identity card, after which it returns the images to the caller.
 * The integer shootState moves from 0 to 5 through a selection screen, taps on the shoot button,
 * the asynchronous picture callback and a one-second ticker in run() that enforces a 30-second
 * limit per step. The face photo is checked by FaceVerifier (unless liveness was skipped), then
 * sent to a communication screen whose result code sets ocrSuccess. Finished images are published
 * in static byte arrays so later screens can read them through the static getters after this
 * activity ends.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.ObjectStore;
import jp.co.norrevia.jibunmain.events.CardState;
import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.response.SoapRecognitionTask;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * The class is its own Runnable: run() is the ticker that reposts itself every second while the
 * activity is resumed.
 */
public class Ao0800 extends BaseActivity implements Runnable {

	/**
	 * Taken from the first supported camera picture size in surfaceChanged and read by cropCenter,
	 * so a capture must not be processed before the surface has been configured.
	 */
	private static int pictureWidth;
	private static int pictureHeight;

	// 画面サイズ
	private static int viewWidth;
	private static int screenHeight;

	/**
	 * Display size; only its width sizes the camera preview.
	 */
	private static Point screenSize;

	// 制御情報
	private Handler handler = null;
	private TextView titleView = null;
	private TextView descriptionView = null;
	/**
	 * Seconds left in the current shooting step; reset to 30 on each shot and on error, reduced by
	 * run() once per tick and by the time spent paused.
	 */
	private int countdownSeconds = 30;
	/**
	 * Zero means no pause is pending; a non-zero value is consumed and reset by the next run().
	 */
	private long pauseStartMillis = 0;

	/**
	 * The value when the picture callback runs tells which photo arrived: 2 is the face, 3 is the
	 * card front, 4 is the card back; 0 waits for the selection screen, 1 is ready for the face
	 * shot, 5 is stopped after an error or finish.
	 */
	private int shootState = 0;
	/**
	 * True from a takePicture call until its callback completes; it blocks a second shot in states
	 * 2 and 3.
	 */
	private boolean shooting = false;

	// 写真読み込み
	private byte[] previewJpeg = null; // 顔認証に使う写真
	private byte[] croppedPicture = null; // 写真をトリミングしたもの
	private byte[] fullPicture = null; // 3枚目(裏面)の写真

	/**
	 * Full-size rotated crop of the face photo, handed to the communication screen through
	 * ObjectStore and cleared when that screen returns.
	 */
	private byte[] ocrImage = null;

	/**
	 * Static, so it survives this instance: run() finishes when it becomes true, and onCreate
	 * moves it into pictureReady before clearing it.
	 */
	public static boolean captureComplete = false;
	public boolean pictureReady = false;
	/**
	 * Published only after every shot is done; the static getters decode these arrays.
	 */
	private static byte[] previewBytes;
	private static byte[] croppedBytes;
	private static byte[] fullBytes;

	private Runnable ticker = null;

	// 写真枠など
	private ImageView frameUp = null;
	private ImageView frameBottom = null;
	private ImageView frameCenter = null;
	private Button shootButton = null;
	private ImageView iconView = null;
	private TextView iconText = null;

	private Activity activity = null;

	// 通信画面の結果待ちの間は true。この間の中断はカウントダウンに含めない
	private boolean confirmPending = false;
	/**
	 * When true, the face photo is not passed to FaceVerifier and the flow moves straight to the
	 * card shot.
	 */
	private boolean skippedLiveness;
	/**
	 * Stays null until the communication screen reports success or an HTTP status error; only then
	 * is the OCR extra put in the result.
	 */
	private Boolean ocrSuccess = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logEnter();
		switch (requestCode) {
		// Result of the communication screen started after the face photo.
		case 1879:
			SoapRecognitionTask.ResultCode code = SoapRecognitionTask.ResultCode.fromCode(resultCode);

			switch (code) {
			case SUCCESS:
				ocrSuccess = true;
				break;
			case HTTP_STATUS_ERROR:
				ocrSuccess = false;
				break;
			// Any other result code shows the card-specific warning and stops the flow; the
			// dialog's OK restarts from the selection screen.
			default:
				showErrorDialog(getWarningMessage());
				shootState = 5;
				break;
			}
			// Cleared so onPause counts pauses again now that the result has arrived.
			confirmPending = false;

			ocrImage = null;
			break;
		// Result of the selection screen; choosing the button arms the face shot, anything else
		// cancels the whole activity.
		case 1890:
			if (Boolean.valueOf(data.getBooleanExtra("BUTTON_SELECT", false)))
				shootState = 1;
			else
				onClickCancel(null);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Turns a landscape sensor image into portrait; for example a 2250x3000 crop becomes
	 * 3000x2250.
	 */
	private static Bitmap rotateBitmap(Bitmap originalImage) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix();
		matrix.postRotate(90);

		return Bitmap.createBitmap(originalImage, 0, 0, width, height, matrix, true);
	}

	// 画像を縮小する
	private static Bitmap scaleBitmap(Bitmap originalImage, boolean preview) {
		// preview なら横サイズ、そうでなければ縦サイズが 1024 になるようリサイズ
		double WIDTH = 1024.;

		// For example, a 3000x2250 photo scaled with preview true uses width 3000, giving
		// 1024x768.
		int inputSize = preview ? originalImage.getWidth() : originalImage.getHeight();

		int scaledWidth = (int) (originalImage.getWidth() * WIDTH / inputSize);
		int scaledHeight = (int) (originalImage.getHeight() * WIDTH / inputSize);

		return Bitmap.createScaledBitmap(originalImage, scaledWidth, scaledHeight, true);
	}

	private void layoutButton(Button button) {
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
				button.getLayoutParams().width,
				button.getLayoutParams().height);
		// For example, a 1920-high by 1080-wide content area puts the button 1689 px down with 75
		// px side margins.
		int top = (int) (this.screenHeight * 0.88f);
		int side = (int) (this.viewWidth * 0.07f);
		buttonParams.setMargins(side, top, side, 0);
		button.setLayoutParams(buttonParams);
	}

	private void layoutFrameUp(ImageView imageView) {
		int w = Ao0800.viewWidth;
		// Height keeps a 173:255 ratio to width; 1080 wide gives 732 high.
		int h = w * 173 / 255;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		imageView.setLayoutParams(params);
	}

	private void setTitleText(String title, String description) {
		this.titleView.setText(title);
		this.descriptionView.setText(description);
	}

	private void finishWithResult(boolean allShoot) {

		// Restores the static flag from the value saved in onCreate, unless a full capture
		// completed in this instance.
		captureComplete = pictureReady;
		Intent intent = new Intent();
		if (ocrSuccess != null)
			intent.putExtra(getString(R.string.EXTRA_KEY_IS_OCR_SUCCESS), (boolean) ocrSuccess);
		if (allShoot) {
			intent.putExtra(getString(R.string.EXTRA_KEY_IS_ALL_SHOOT), allShoot);

			// viewState を A ← B に復帰する
			AppState.setViewStateA(AppState.getViewStateB());
		}

		// ViewState B を初期化
		AppState.setViewStateB((Person) null);

		// Both cancel and completion return result code 9003; the caller tells them apart by the
		// extras.
		setResult(9003, intent);
		finish();
		ActivityTransition.overrideExitTransition(this, 2);
	}

	// 写真をトリミングする
	private static Bitmap cropCenter(Bitmap image) {
		// Keeps a centred strip of the sensor image whose width is 3/4 of the picture height; for
		// 4000x3000 that is 2250 wide starting at x=875, full height. The start is clamped at 0
		// when the strip would be wider than the picture.
		float width = pictureHeight * 0.75f;
		float start = pictureWidth * 0.5f - width * 0.5f;
		if (start <= 0) {
			start = 0;
		}
		return Bitmap.createBitmap(image, (int) start, 0, (int) width, pictureHeight, null, true);
	}

	private void layoutFrameBottom(ImageView view) {
		int w = Ao0800.viewWidth;
		int h = w * 173 / 255;
		// Each of the two outer frames gets half of the height left over around the centre frame:
		// with height 1920 and frame 732, each gets 960-366=594, so the three fill 1920.
		h = Ao0800.screenHeight / 2 - h / 2;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		view.setLayoutParams(params);
	}

	/**
	 * Modal dialog that cannot be dismissed except by OK, which resets the countdown, state and
	 * front-face prompts and reopens the selection screen.
	 */
	private void showErrorDialog(String message) {
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						countdownSeconds = 30;
						shootState = 0;
						startSelectionActivity();
						setTitleText(getString(R.string.AO0800_TITLE_1), getString(R.string.AO0800_TEXT_1));
						frameCenter.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_frame));
						iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_icon_front));
						iconText.setText(getString(R.string.AO0800_ICON_1));
					}
				})
				.show();
	}

	/**
	 * Prepares the face photo: a full-size rotated crop for OCR and a 1024-wide JPEG for preview
	 * and face matching; a null input leaves both buffers unchanged.
	 */
	private void processCapturedImage(byte[] jpegData) {
		if (jpegData == null) {
			return;
		}

		// 写真をトリミングする
		Bitmap photo = rotateBitmap(cropCenter(BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length)));

		// プレビュー用に Bitmap を縮小する
		Bitmap previewPhoto = scaleBitmap(photo, true);

		ByteArrayOutputStream ocrImageStream = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, ocrImageStream);
		ocrImage = ocrImageStream.toByteArray();

		// プレビュー用の bytes を生成
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			previewPhoto.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			previewJpeg = baos.toByteArray();
		}
	}

	/**
	 * Resets the static capture results and deletes the cached preview file written after the face
	 * shot.
	 */
	public static void clearCachedImages() {
		captureComplete = false;
		previewBytes = null;
		croppedBytes = null;
		fullBytes = null;

		File cacheDir = AppState.getAppContext().getCacheDir();
		File cacheFile = new File(cacheDir, "image_preview_1.jpg");
		if (cacheFile.exists()) {
			//noinspection ResultOfMethodCallIgnored
			cacheFile.delete();
		}
	}

	/**
	 * Decodes a new Bitmap on each call; returns null until a full capture has been published.
	 */
	public static Bitmap getPreviewBitmap() {
		if (previewBytes != null)
			return BitmapFactory.decodeByteArray(previewBytes, 0, previewBytes.length);
		else
			return null;
	}

	public static Bitmap getCroppedBitmap() {
		if (croppedBytes != null)
			return BitmapFactory.decodeByteArray(croppedBytes, 0, croppedBytes.length);
		else
			return null;
	}

	public static Bitmap getFullBitmap() {
		if (fullBytes != null)
			return BitmapFactory.decodeByteArray(fullBytes, 0, fullBytes.length);
		else
			return null;
	}

	/**
	 * Returns null when no face photo has been cached; otherwise reads the whole file into memory.
	 */
	public static byte[] loadPreviewFile() throws IOException {
		File cacheDir = AppState.getAppContext().getCacheDir();
		File cacheFile = new File(cacheDir, "image_preview_1.jpg");
		if (!cacheFile.exists()) return null;

		FileInputStream fis = new FileInputStream(cacheFile);
		BufferedInputStream bis = new BufferedInputStream(fis);
		byte[] data = org.apache.commons.io.IOUtils.toByteArray(bis);
		bis.close();

		return data;
	}

	/**
	 * Reads the card type passed by the caller under AO_ADDITIONAL_DATA, so that extra must be
	 * present.
	 */
	private String getWarningMessage() {
		CardState cardState = (CardState) getIntent().getSerializableExtra(getString(R.string.AO_ADDITIONAL_DATA));

		int resourceId;
		switch (cardState.cardType) {
		// 運転免許証
		case LICENCE:
			resourceId = R.string.AO0800_WARNING_1;
			break;
		// 在留カード
		case RESIDENCE_CARD:
			resourceId = R.string.AO0800_WARNING_4;
			break;
		// マイナンバーカード
		case MY_NUMBER_CARD:
			resourceId = R.string.AO0800_WARNING_3;
			break;
		// Other card types get an empty message in the dialog.
		default:
			return "";
		}

		return getString(resourceId);
	}

	private void layoutIcons() {
		FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(
				iconView.getLayoutParams().width,
				iconView.getLayoutParams().height);
		// Places the guide icon at 74% and its caption at 80% of the content height.
		iconParams.setMargins(0, (int) (this.screenHeight * 0.74f), 0, 0);
		iconView.setLayoutParams(iconParams);

		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
				iconText.getLayoutParams().width,
				iconText.getLayoutParams().height);
		textParams.setMargins(0, (int)(this.screenHeight * 0.80f), 0, 0);
		iconText.setLayoutParams(textParams);
    }

    /**
     * 選択画面 (Ao0010) を起動する。
     */
	private void startSelectionActivity() {
		Intent i = new Intent(getApplicationContext(), Ao0010.class);
		startActivityForResult(i, 1890);
	}

	/**
	 * Crops, scales so the pre-rotation height is 1024, then rotates: a 2250x3000 crop becomes
	 * 768x1024 and then 1024x768.
	 */
	public byte[] rotateAndCrop(byte[] jpegData) {
		if (jpegData == null) {
			return null;
		}

		// 縮小して保持する JPEG のサイズを削減
		Bitmap photo = scaleBitmap(cropCenter(BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length)), false);
		photo = rotateBitmap(photo);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

		return baos.toByteArray();
	}

	/**
	 * The analytics item logged depends on which step the user cancelled from; other states log
	 * nothing.
	 */
	public void onClickCancel(View view) {
		switch (shootState) {
		case 1:
			AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0800_ITEM_ID_01));
			break;
		case 2:
			AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0800_ITEM_ID_03));
			break;
		case 3:
			AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0800_ITEM_ID_05));
			break;
		}

		// Stops the ticker so it cannot call finishWithResult again after this finish.
		this.handler.removeCallbacks(this);
		finishWithResult(false);
	}

	/**
	 * Advances the state before the asynchronous takePicture so the callback can read which photo
	 * it is handling.
	 */
	public void onClickShot(View view) {
		switch (shootState) {
		case 1:
			AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0800_ITEM_ID_02));
			this.countdownSeconds = 30;
			this.shootState = 2;
			camera.takePicture(this.shutterCallback, null, this.pictureCallback);
			break;
		case 2:
			AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0800_ITEM_ID_04));
			this.countdownSeconds = 30;
			// A tap while a previous shot is still being processed only resets the countdown.
			if (shooting)
				return;
			this.shootState = 3;
			camera.takePicture(this.shutterCallback, null, this.pictureCallback);
			break;
		case 3:
			AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0800_ITEM_ID_06));
			if (shooting)
				return;
			camera.takePicture(this.shutterCallback, null, this.pictureCallback);
			this.shootState = 4;
			break;
		// States 0, 4 and 5 ignore the button and leave shooting unchanged.
		default:
			return;
		}

		shooting = true;
	}

	private Camera camera;
	private SurfaceView cameraPreview;
	private SurfaceHolder.Callback surfaceCallback;

	private Camera.AutoFocusMoveCallback focusMoveCallback;
	private Camera.ShutterCallback shutterCallback;
	private Camera.PictureCallback pictureCallback;

	/**
	 * All camera callbacks are built here because they refer to the instance's fields.
	 */
	public Ao0800() {
		// SurfaceView を設定
		surfaceCallback = new SurfaceHolder.Callback() {

			// Euclid's algorithm on the larger and smaller value; both arguments must be positive,
			// as a zero y would divide by zero.
			private int gcd(int x, int y) {
				if (x < y) {
					int t = x; x = y; y = t;
				}
				int r = x % y;
				if (r == 0) {
					return y;
				} else {
					return gcd(y, r);
				}
			}

			// For example 4000x3000 has gcd 1000 and reduces to {4,3}.
			private int[] reduceRatio(int x, int y) {
				int d = gcd(x, y);
				int[] values = {x / d, y / d};
				return values;
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

				// The preview is stopped so the parameters and display orientation can be changed,
				// and restarted at the end.
				camera.stopPreview();
				Camera.Parameters p = camera.getParameters();

				camera.setDisplayOrientation(90); //設定角度から90度に修正

				if (p.isVideoStabilizationSupported()) {
					p.setVideoStabilization(true); // 手ブレ補正モード
				}

				List<String> FocusModes = p.getSupportedFocusModes();
				if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				}

				Camera.Size size = p.getSupportedPictureSizes().get(0); // 対応サイズ一覧の先頭を撮影サイズにする
				pictureHeight = size.height;
				pictureWidth = size.width;

				// Comparing reduced pairs matches sizes of equal shape: 1920x1440 reduces to {4,3}
				// and matches, while 1920x1080 reduces to {16,9} and does not.
				int[] pictureRatio = reduceRatio(size.width, size.height);
				p.setPictureSize(size.width, size.height);

				// 撮影サイズと同じ縦横比のプレビューサイズを探す。無ければ先頭を使う
				List<Camera.Size> previewSizes = p.getSupportedPreviewSizes();
				int i = 0;
				for (; i < previewSizes.size(); i++) {
					Camera.Size s = previewSizes.get(i);
					if (Arrays.equals(pictureRatio, reduceRatio(s.width, s.height))) {
						break;
					}
				}
				if (i >= previewSizes.size()) {
					i = 0;
				}
				size = previewSizes.get(i);
				p.setPreviewSize(size.width, size.height);

				// プレビューエリアのサイズを調整
				ViewGroup.LayoutParams params = cameraPreview.getLayoutParams();
				params.width = screenSize.x;
				// For {4,3} the ratio is 0.75, so a 1080-wide screen gives a 1440-high preview;
				// with screenHeight 1920 the top margin is 240.
				float ratio = (float) pictureRatio[1] / (float) pictureRatio[0];
				params.height = (int)((float) screenSize.x / ratio);

				// プレビューエリアを画面中央に配置する
				int marginTop = (screenHeight - params.height)/ 2;
				((ViewGroup.MarginLayoutParams)params).setMargins(0, marginTop, 0, 0);

				cameraPreview.setLayoutParams(params);

				camera.setParameters(p);
				camera.setAutoFocusMoveCallback(focusMoveCallback);
				camera.startPreview();
			}

			// Camera.open() opens the first back-facing camera; a failure to attach the preview is
			// only logged.
			public void surfaceCreated(SurfaceHolder holder) {
				camera = Camera.open();

				try {
					camera.setPreviewDisplay(holder);
				} catch (Exception e) {
					DebugLog.logException(e);
				}
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				// プレビューを停止してカメラのリソースを開放
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
					// Also stops the ticker, so the countdown halts while there is no camera.
					handler.removeCallbacks(ticker);
				}
			}
		};
		// Empty callbacks; they are registered but take no action.
		focusMoveCallback = new Camera.AutoFocusMoveCallback() {
			public void onAutoFocusMoving(boolean start, Camera camera) {
			};
		};
		shutterCallback = new Camera.ShutterCallback() {

			@Override
			public void onShutter() {
			}
		};
		// Runs after each takePicture; branches on shootState to process the face, card front or
		// card back, then restarts the preview that taking a picture stops.
		pictureCallback = new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				Intent i = getIntent();
				CardState cardState = (CardState) i.getSerializableExtra(getString(R.string.AO_ADDITIONAL_DATA));
				// The card state is read before this check, so it must exist even when no data
				// arrived.
				if (data == null) return;

				try {
					switch (shootState) {
					// 顔写真を撮影した
					case 2:
						// The JPEG is written to the cache file because FaceVerifier and
						// loadPreviewFile read it by path.
						processCapturedImage(data);

						File cacheDir = AppState.getAppContext().getCacheDir();
						File cacheFile = new File(cacheDir, "image_preview_1.jpg");

						// 顔の画像と身分証明書とを比較する
						FileOutputStream bout = new FileOutputStream(cacheFile);
						bout.write(previewJpeg);
						bout.close();

						if (skippedLiveness) {
							frameCenter.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_image_lean));
							iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_icon_lean));
							iconText.setText(getString(R.string.AO0800_ICON_2));
							setTitleText(getString(R.string.AO0800_TITLE_2), getString(R.string.AO0800_TEXT_2));
							AnalyticsTracker.showScreen(activity, getString(R.string.GA_SCREEN_NAME_AO0800_02));

						} else if (!FaceVerifier.identifyFace(cacheFile.getPath(), AppState.getAppContext())) {
							showErrorDialog(getWarningMessage());

							// Leaving the switch here skips the communication screen, so
							// confirmPending stays false.
							shootState = 5;
							break;
						} else {
							frameCenter.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_image_lean));
							iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_icon_lean));
							iconText.setText(getString(R.string.AO0800_ICON_2));
							setTitleText(getString(R.string.AO0800_TITLE_2), getString(R.string.AO0800_TEXT_2));
							AnalyticsTracker.showScreen(activity, getString(R.string.GA_SCREEN_NAME_AO0800_02));
						}

						// Set before the screen opens so onPause does not count the time spent
						// there against the countdown.
						confirmPending = true;
						Bundle bundle = new Bundle();
						bundle.putSerializable(getString(R.string.AO_ADDITIONAL_DATA), cardState);
						// The OCR image is passed through ObjectStore rather than the intent
						// bundle.
						ObjectStore.instance.put(getString(R.string.EXTRA_KEY_IMAGE_DATA), ocrImage);
						startCommActivity(1879, bundle);
						break;
					// 身分証明書の写真を撮った
					case 3:
						// 回転＋トリミング後のデータをフィールド変数にとっておく
						croppedPicture = rotateAndCrop(data);

						// Other card types wait for a separate back-side shot in state 4.
						if (cardState.cardType != CardType.MY_NUMBER_CARD) {
							frameCenter.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_frame));
							iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_icon_back));
							iconText.setText(getString(R.string.AO0800_ICON_3));
							setTitleText(getString(R.string.AO0800_TITLE_3), getString(R.string.AO0800_TEXT_3));
							AnalyticsTracker.showScreen(activity, getString(R.string.GA_SCREEN_NAME_AO0800_03));
							break;
						}

                        // マイナンバーカードの場合は、裏面はダミーなので写真をファイルから読み込む
                        AssetManager assetManager = getAssets();
                        InputStream is = null;
                        try {
                            is = assetManager.open("dummy_mynumber.jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Bitmap baseBitmap = BitmapFactory.decodeStream(is);
                        ByteArrayOutputStream bo = new ByteArrayOutputStream();
                        baseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bo);
                        // The asset image replaces the camera data and falls through to case 4
                        // while shootState is still 3, which selects the branch that keeps the
                        // data uncropped.
                        data = bo.toByteArray();
					case 4:
						// ダミー画像はそのまま使う
						if (shootState == 4)
							fullPicture = rotateAndCrop(data);
						else
							fullPicture = data;

						// Set explicitly so the fall-through path reaches 4 too and run() can
						// finish.
						shootState = 4;

						// Publishing all three arrays and both flags together lets run() call
						// finishWithResult on its next tick.
						previewBytes = previewJpeg;
						croppedBytes = croppedPicture;
						fullBytes = fullPicture;
						pictureReady = true;
						captureComplete = true;
						break;
					}
					// Not reached if an exception is thrown. In that case the catch steps
					// shootState back and clears shooting, so the failed shot is taken again.
					shooting = false;
				} catch (Exception e) {
					DebugLog.logException(e);
					// Also reached after the face-match error set state 5, which then becomes 4.
					shootState--;
					shooting = false;
				}
				camera.startPreview();
			}
		};
	}

	/**
	 * Sets up the views, opens the selection screen at once, and registers the layout and camera
	 * surface callbacks; shooting starts only after the selection result sets state 1.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.logEnter();
		super.onCreate(savedInstanceState);

		setScreenId("AO0800");
		setContentView(R.layout.ao0800);

		// 画像データの初期化
		previewJpeg = null;
		croppedPicture = null; // 写真をトリミングしたもの
		fullPicture = null; // 3枚目(裏面)の写真
		ocrImage = null;

		// Keeps a previous instance's completion flag so a cancel can restore it in
		// finishWithResult.
		pictureReady = captureComplete;
		captureComplete = false;

		// 画面部品を取得
		this.titleView = (TextView) findViewById(R.id.AO0800_TEXT_TITLE);
		this.descriptionView = (TextView) findViewById(R.id.AO0800_TEXT_DESCRIPTION);
		this.frameUp = (ImageView) findViewById(R.id.Ao0800_FRAME_UP);
		this.frameBottom = (ImageView) findViewById(R.id.Ao0800_FRAME_BOTTOM);

		this.frameCenter = (ImageView) findViewById(R.id.Ao0800_FRAME_CENTER);
        this.iconView = (ImageView) findViewById(R.id.AO0800_ICON);
        this.iconText = (TextView) findViewById(R.id.AO0800_ICON_TEXT);

		frameCenter.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_frame));
		iconView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0800_shooting_icon_front));
		this.iconText.setText(getString(R.string.AO0800_ICON_1));
		this.shootButton = (Button) findViewById(R.id.AO0800_BUTTON);

		// メッセージのセット
		this.handler = new Handler();
		this.shootState = 0;
		setTitleText(getString(R.string.AO0800_TITLE_1), getString(R.string.AO0800_TEXT_1));
		startSelectionActivity();

		// 画面サイズの取得
		Display disp = getWindowManager().getDefaultDisplay();
		screenSize = new Point();
		disp.getSize(screenSize);

		// レイアウトの設定
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.Ao0800_LAYOUT_CONTENT);
		// Sizes depend on the measured content layout, so they are recomputed on every global
		// layout pass.
		contentLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Ao0800.viewWidth = contentLayout.getWidth();
						Ao0800.screenHeight = contentLayout.getHeight();
						layoutFrameBottom(frameUp);
						layoutFrameBottom(frameBottom);
						layoutFrameUp(frameCenter);
						layoutButton(shootButton);
                        layoutIcons();
					}
				});

		cameraPreview = (SurfaceView) findViewById(R.id.camera_preview);
		cameraPreview.getHolder().addCallback(this.surfaceCallback);

		this.ticker = this;

		activity = this;

		// 顔写真を撮らない
		skippedLiveness = getIntent().getBooleanExtra(getString(R.string.SKIPPED_LIVENESS), false);

		// 再撮影フラグ
		getIntent().getBooleanExtra(getString(R.string.RESHOOT), false);
	}

	// 戻るキーはキャンセル扱い、検索キーは無効化
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugLog.logEnter();
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			result = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back goes through onClickCancel, giving the same analytics and result as the cancel
			// button.
			onClickCancel(null);
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();

		// 中断した時刻を記録し、次の run() で経過時間をカウントダウンに反映する
		if (shootState != 0 && ! confirmPending) {
			pauseStartMillis = System.currentTimeMillis();
		}
		// The ticker stops while paused; onResume starts it again.
		this.handler.removeCallbacks(ticker);
    }

	@Override
	public void onResume() {
		super.onResume();
		// The first tick comes one second after resume, and run() then keeps reposting itself.
		this.handler.postDelayed(ticker, 1000L);

		AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO0800_01));
	}

	@Override
	public void run() {
		// Applies the paused time in whole seconds: 20 left after a 7.5-second pause gives 13, and
		// the result never drops below 0.
		if (pauseStartMillis > 0) {
			long pauseElapsed = System.currentTimeMillis() - pauseStartMillis;
			countdownSeconds -= TimeUnit.MILLISECONDS.toSeconds(pauseElapsed);
			countdownSeconds = countdownSeconds < 0 ? 0 : countdownSeconds;
			pauseStartMillis = 0;
		}

		switch (shootState) {
		case 1:
		case 2:
		case 3:
			// The step runs out when the countdown reaches 0; the state becomes 5 so the dialog is
			// shown only once.
			if (countdownSeconds <= 0) {
				showErrorDialog(getString(R.string.AO0800_WARNING_2));
				shootState = 5;
			}
			break;
		case 4:
			// The picture callback sets captureComplete when the last image is ready; moving to 5
			// stops a second finish.
			if (captureComplete) {
				finishWithResult(true);
				shootState = 5;
			}
			break;

		default:
			break;
		}

		// The countdown decrements only while a shooting step is active, so it holds still during
		// selection, after completion and after an error.
		if (shootState >= 1 && shootState <= 3) {
			countdownSeconds--;
		}

		this.handler.postDelayed(this, 1000L);
	}
}

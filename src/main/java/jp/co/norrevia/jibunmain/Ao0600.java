package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenlabex.android.ivsmapper.IVSErrorCallback;
import com.zenlabex.android.ivsmapper.IVSSuccessCallback;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;
import com.zenlabex.android.ivsmapper.fidosdkwrapper.FidoSDKWrapper;

import java.text.MessageFormat;
import java.util.Calendar;

import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.KeyValueHolder;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;

/**
 * AO0600 本人確認書類の撮影ガイド/撮影完了画面
 *
 */
public class Ao0600 extends ApplicationFlowActivity {

    private Button shootButton = null;
    private Button nextButton = null;

    private boolean livenessSkipped;

    private boolean reshoot = false;
    private LinearLayout beforeLayout = null;
    private LinearLayout afterLayout = null;

    private BackCheckListener checkListener = null;

    private boolean backLocked = false;
    // 保持データの期待ステータス
    private String expectedStatus = "4";

    // 表面OCR読み取り成否
    private boolean ocrSucceeded = false;

    // 画面表示時画面サイズ
    private Point screenSize = null;

    private boolean storageRationale = false;
    private boolean cameraRationale = false;

    private void startIdentityCheck() {
        final Bundle param = new Bundle();

        param.putString("KEY_APP_NO"
                , AccountOpeningStore.getAppNo(getApplicationContext()));
        param.putString("KEY_MOBILE_MAIL"
                , AccountOpeningStore.getMobileEmailAddress(getApplicationContext()));

        startCommActivity(1874, param);
    }

    /**
     * 許可が必要な機能を試行する。
     *
     * @param action 許可を確認し、許可済みの場合に実行する処理。
     */
    private void runWithPermissions(Runnable action) {
        boolean cameraGranted = AndroidUtil.hasPermission(Manifest.permission.CAMERA);
        boolean writeGranted = AndroidUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (cameraGranted && writeGranted) {
            action.run();
        } else {
            String[] permissions = {
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            boolean showSysCameraGuide =
                    shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
            boolean showSysStorageGuide =
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            cameraRationale = showSysCameraGuide;
            storageRationale = showSysStorageGuide;

            if (!(cameraGranted || showSysCameraGuide) ^
                    !(writeGranted || showSysStorageGuide)) {
                // カメラ、ストレージのどちらか一方だけが未許可かつ説明表示対象外の場合、設定画面へ誘導
                NoticeDialogFragment.newInstance(1904, 158).show(getFragmentManager(), "AO0500");
            } else {
                // OSダイアログで権限を要求する
                requestPermissions(permissions, 1);
            }
        }
    }

    /**
     * リンク先を開く
     * @param url 処理対象URL
     * @param title 取得タイトル
     */
    private void openWebPage(String url, String title) {

        openLink(url,title, true);
    }

    /**
     * 現在の日付時刻を指定の形式に整形する。
     *
     * @param format 日付形式文字列。
     * @return 結果。
     */
    private String formatNow(String format) {
        Calendar cal = Calendar.getInstance();
        String datetime = new MessageFormat("{0,date," + format + "}").format(new Object[]{cal.getTime()});
        return datetime;
    }

    /**
     * 入力エラーダイアログの表示
     * @param msg メッセージ
     */
    private void showErrorDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.AO_INPUT_ERROR_DIALOG_TITLE)
                .setMessage(msg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                })
                .show();
    }

    /**
     * 確認ダイアログの表示
     * @param msg メッセージ
     */
    private void showConfirmDialog(String msg) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.AO_DIALOG_CONFIRM_MSG)
                .setMessage(msg)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                })
                .show();
    }

    /**
     * 本人確認フローの続きを継続する。
     */
    private void proceedVerification() {
        if (livenessSkipped) {
            startRemoteVerification();
        } else {
            startKycFlow();
        }
    }

    /**
     * 保持データのキーが期待ステータスと異なる場合、値をクリアする。
     */
    private void resetSessionToken() {
        KeyValueHolder token = AppState.getDialogs();
        if (token == null) {
            return;
        }
        if (!token.getKey().equals(expectedStatus)) {
            token.setValue("");
        }
    }

    /**
     * 共通処理クリア
     * 関連機能に共通なキャッシュの消去
     */
    private void cleanupFido() {
        Ao0800.clearCachedImages();

        // 生体認証APIの関連リソースの削除
        try {
            FidoSDKWrapper.getSharedInstance().removeDocumentFiles(this, new IVSSuccessCallback() {
                @Override
                public void onSuccess(String response) {
                }
            }, new IVSErrorCallback() {
                @Override
                public void onError(String response) {
                }
            }, "01");
        } catch (FIDOConcurrentAccessException fcae) {

        }

        try {
            FidoSDKWrapper.getSharedInstance().deregister(this, "\u0002\u0004", new IVSSuccessCallback() {
                @Override
                public void onSuccess(String s) {
                }
            }, new IVSErrorCallback() {
                @Override
                public void onError(String s) {
                }
            });

        } catch (FIDOConcurrentAccessException fcae) {

        }

        // 状態Aデータの消去
        AppState.setViewStateA((Person) null);

    }

    private void setupLinks() {


        TextView link = (TextView) beforeLayout.findViewById(R.id.AO0600_TEXT_LINK_HONNINKAKUNIN);

        link.setOnClickListener(v -> {
            String url = AppState.getLifecycleManager().getUrl(220);
            openWebPage(url, getString(R.string.AO0600_WEBVIEW_TITLE));
        });
        // 他の方法はこちらをクリック
        View otherLink = afterLayout.findViewById(R.id.otherLink);

        otherLink.setOnClickListener(v -> {
            String url = AppState.getLifecycleManager().getUrl(250);
            openWebPage(url, getString(R.string.AO0600_WEBVIEW_TITLE));
        });
    }

    private void showBackConfirm() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.AO0600_MSG_INFO)
                .setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 関連機能に共通なキャッシュの消去
                        // 生体認証APIの関連リソースの削除
                        cleanupFido();
                        // 前画面へ遷移
                        finishFlow();
                    }
                })
                .setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 何もしない
                    }
                })
                .show();
    }

    /**
     * 撮影情報チェック画面へ遷移する。
     */
    private void startBackSideCapture() {
        Intent intent = new Intent(getApplicationContext(), Ao0900.class);
        final Bundle param = new Bundle();

        param.putBoolean(getString(R.string.SKIPPED_LIVENESS), livenessSkipped);

        // OCR読み取り結果を設定する
        getAdditionalData().ocrSucceeded = ocrSucceeded;
        //  ① 背面の記載事項：有を選択時
        if (((CheckBox) afterLayout.findViewById(R.id.backDescriptionIsThereCheckbox))
                .isChecked()) {
            param.putBoolean(getString(R.string.BACK_SIDE_DESCRIPTION), true);
            //  ② 背面の記載事項：無を選択時
        } else {
            param.putBoolean(getString(R.string.BACK_SIDE_DESCRIPTION), false);
        }
        intent.putExtras(param);

        startActivityForResult(intent, 1910);
        // アニメーション
        ActivityTransition.overrideEnterTransition(Ao0600.this, 1);
    }

    /**
     * 本人確認書類の撮影を開始する。
     */
    private void startShootScreen() {
        // GA トラッキング
        String itemId = "";
        if (Ao0800.captureComplete) {
            itemId = getString(R.string.FIREBASE_AO0600_ITEM_ID_02);
        } else {
            itemId = getString(R.string.FIREBASE_AO0600_ITEM_ID_01);
        }
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), itemId);

        Intent intent = new Intent(getApplicationContext(), Ao0800.class);
        final Bundle param = new Bundle();
        param.putBoolean("IS_ALREADY_SHOT", false);
        param.putBoolean(getString(R.string.SKIPPED_LIVENESS), livenessSkipped);
        param.putBoolean(getString(R.string.RESHOOT), reshoot);
        intent.putExtras(param);
        // 撮影画面へ遷移
        startActivityForResult(intent, 1909);
        // アニメーション
        ActivityTransition.overrideEnterTransition(Ao0600.this, 2);
    }

    private void startKycFlow() {

        final Bundle param = new Bundle();
        param.putString("KYC_APP_NO",
                AccountOpeningStore.getAppNo(this));

        startCommActivity(1877, param);
    }

    /**
     * リモート本人確認の呼び出し画面を起動する。
     */
    private void startRemoteVerification() {
        final Bundle param = new Bundle();
        param.putString("KEY_PARAM1"
                , formatNow("yyyyMMddHHmmss"));
        param.putString("KEY_APP_NO"
                , AccountOpeningStore.getAppNo(getApplicationContext()));
        param.putString("KEY_MOBILE_MAIL"
                , AccountOpeningStore.getMobileEmailAddress(getApplicationContext()));
        param.putString("KEY_PARAM3"
                , "");
        param.putBoolean(getString(R.string.SKIPPED_LIVENESS), livenessSkipped);

        startCommActivity(1873, param);
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        int dialogId = ((NoticeDialogFragment) dialog).getDiagId();

        // カメラ撮影許可確認ダイアログ
        if (dialogId == 158) {
            // アプリケーションの情報画面を開く
            Intent settingIntent = new Intent();
            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",
                    this.getApplicationContext().getPackageName(), null);
            settingIntent.setData(uri);
            this.getApplicationContext().startActivity(settingIntent);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();

        switch (requestCode) {
            // リモート本人確認
            case 1873:
                if (resultCode == -4) {
                    setResult(5);
                } else if (resultCode == 0) {
                    if (AppState.getDialogs() != null) {
                        AppState.getDialogs().setKey("");
                    }
                    cleanupFido();
                    cancelAndFinish();
                    St0000.pendingPageSwitch = true;
                } else {
                    String msg = AppState.getResourceLoader().getSubtitle();
                    showConfirmDialog(msg);
                }
                break;

            // 本人確認結果取得処理
            case 1874:
                if (resultCode == -4) {
                    setResult(5);
                } else if (resultCode == 0) {
                    resetSessionToken();
                    if (AppState.getDialogs() != null && AppState.getDialogs().getKey()
                            .equals("1")) {
                        proceedVerification();
                    } else {
                        String msg = getString(R.string.Cm0110_ERROR_MSG);
                        showErrorDialog(msg);
                    }
                } else {
                    String msg = AppState.getResourceLoader().getSubtitle();
                    showConfirmDialog(msg);
                }
                break;

            // KYC
            case 1877:
                if (resultCode == -4) {
                    setResult(5);
                } else if (resultCode == 0) {
                    startRemoteVerification();
                } else {
                    String msg = AppState.getResourceLoader().getSubtitle();
                    showErrorDialog(msg);
                }
                break;

            case 1905:
                setResult(1904);
                finish();
                ActivityTransition.overrideExitTransition(Ao0600.this, 1);
                break;

            // 撮影画面からの復帰
            case 1909:
                if (Ao0800.captureComplete) {

                    // タイトル変更
                    TextView title = (TextView) findViewById(R.id.viewTitle);
                    title.setText(getString(R.string.AO0600_TITLE_AFTER));

                    // 撮影ボタン名称変更
                    shootButton.setText(getString(R.string.AO0600_BUTTON_1_2));
                    shootButton.setBackgroundResource(R.drawable.button_comm_cancel);
                    shootButton.setTextColor(ContextCompat.getColor(getApplicationContext(),
                            R.color.common_gray_5));
                    // 遷移前画面の非表示
                    beforeLayout.setVisibility(LinearLayout.GONE);
                    // 遷移後画面の表示
                    afterLayout.setVisibility(LinearLayout.VISIBLE);

                    // 表面プレビュー画像の設定
                    if (Ao0800.getPreviewBitmap() != null) {
                        ImageView imageView = (ImageView) afterLayout
                                .findViewById(R.id.frontImageView);
                        imageView.setImageBitmap(Ao0800.getPreviewBitmap());
                    }

                    // 斜め確認画像の設定
                    if (Ao0800.getCroppedBitmap() != null) {
                        ImageView imageView = (ImageView) afterLayout
                                .findViewById(R.id.diagonalImageView);
                        imageView.setImageBitmap(Ao0800.getCroppedBitmap());
                    }

                    // 裏面画像の設定
                    if (getAdditionalData().cardType == CardType.MY_NUMBER_CARD) {
                        afterLayout.findViewById(R.id.backArea).setVisibility(View.GONE);
                    } else if (Ao0800.getFullBitmap() != null) {
                        ImageView imageView = (ImageView) afterLayout.findViewById(R.id.backImageView);
                        imageView.setImageBitmap(Ao0800.getFullBitmap());
                    } else {
                        afterLayout.findViewById(R.id.backArea).setVisibility(View.GONE);
                    }

                    // Bundleからエクストラデータを取り出す。
                    Bundle bundle = data.getExtras();
                    String ocrSuccessKey = getString(R.string.EXTRA_KEY_IS_OCR_SUCCESS);
                    String reshootKey = getString(R.string.EXTRA_KEY_IS_ALL_SHOOT);

                    if (bundle != null) {
                        // OCR読み取り結果セット
                        if (bundle.containsKey(ocrSuccessKey)) {
                            ocrSucceeded = data.getBooleanExtra(ocrSuccessKey, false);
                        }

                        // 全面撮影フラグ
                        if (bundle.containsKey(reshootKey)) {
                            boolean isAllShoot = data.getBooleanExtra(reshootKey, false);

                            if (isAllShoot) {
                                // チェックボックスを未チェックに戻す
                                CheckBox frontCheck = (CheckBox) afterLayout
                                        .findViewById(R.id.frontCheckbox);
                                frontCheck.setChecked(false);
                                CheckBox diagonalCheck1 = (CheckBox) afterLayout
                                        .findViewById(R.id.diagonalCheckbox_1);
                                diagonalCheck1.setChecked(false);
                                CheckBox diagonalCheck2 = (CheckBox) afterLayout
                                        .findViewById(R.id.diagonalCheckbox_2);
                                diagonalCheck2.setChecked(false);
                                CheckBox backCheck = (CheckBox) afterLayout
                                        .findViewById(R.id.backCheckbox);
                                backCheck.setChecked(false);
                                CheckBox descCheck1 = (CheckBox) afterLayout
                                        .findViewById(R.id.backDescriptionIsThereCheckbox);
                                descCheck1.setChecked(false);
                                CheckBox descCheck2 = (CheckBox) afterLayout
                                        .findViewById(R.id.backDescriptionAbsentCheckbox);
                                descCheck2.setChecked(false);
                            }
                        }
                    }

                    // 画面をスクロールする。
                    ScrollView sv = (ScrollView) afterLayout.findViewById(R.id.AO0600_SCROLL_VIEW);
                    sv.fullScroll(View.FOCUS_UP);
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * <p>
     * [画面表示時]
     * </p>
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

        super.onCreate(savedInstanceState);

        setScreenId("AO0600");
        setContentView(R.layout.ao0600);

        // 識別ID設定
        requestId = 0;

        // レイアウトの取得
        beforeLayout = (LinearLayout) findViewById(R.id.beforeView);
        afterLayout = (LinearLayout) findViewById(R.id.afterView);

        // HTMLリンクへのクリックイベントを設定する。
        setupLinks();

        // インテントデータの取得(フローID)
        flowId = getIntent().getIntExtra("FORM_ID", 0);

        // 詳細チェックのチェックボックスリスナの取得と登録
        checkListener = new BackCheckListener();
        CheckBox checkbox = (CheckBox) afterLayout.findViewById(R.id.frontCheckbox);
        checkbox.setOnCheckedChangeListener(checkListener);
        checkbox = (CheckBox) afterLayout.findViewById(R.id.diagonalCheckbox_1);
        checkbox.setOnCheckedChangeListener(checkListener);
        checkbox = (CheckBox) afterLayout.findViewById(R.id.diagonalCheckbox_2);
        checkbox.setOnCheckedChangeListener(checkListener);
        checkbox = (CheckBox) afterLayout.findViewById(R.id.backCheckbox);
        checkbox.setOnCheckedChangeListener(checkListener);
        checkbox = (CheckBox) afterLayout.findViewById(R.id.backDescriptionIsThereCheckbox);
        checkbox.setOnCheckedChangeListener(checkListener);
        checkbox = (CheckBox) afterLayout.findViewById(R.id.backDescriptionAbsentCheckbox);
        checkbox.setOnCheckedChangeListener(checkListener);

        if (getAdditionalData().useCccProgress) {
            ((ImageView)afterLayout.findViewById(R.id.AO0600_PROGRESS_BAR)).setImageResource(R.drawable.ao_0600_progress_bar_ccc);
            ((ImageView)beforeLayout.findViewById(R.id.AO0600_PROGRESS_BAR)).setImageResource(R.drawable.ao_0600_progress_bar_ccc);
        }

        // Intentより再実行フラグを取得する。
        reshoot = getIntent().getBooleanExtra("RESHOOT", false);

        //撮影ボタン
        shootButton = (Button) findViewById(R.id.AO0600_BUTTON_SHOOT);
        nextButton = (Button) findViewById(R.id.AO0600_BUTTON_NEXT);

        if (reshoot) {
            // プログレスバー非表示
            ((ImageView) afterLayout.findViewById(R.id.AO0600_PROGRESS_BAR))
                    .setVisibility(View.GONE);
            ((ImageView) beforeLayout.findViewById(R.id.AO0600_PROGRESS_BAR))
                    .setVisibility(View.GONE);
            ((LinearLayout) afterLayout.findViewById(R.id.backDescriptionIsThereArea))
                                .setVisibility(View.GONE);
            nextButton.setText(getString(R.string.AO0600_BUTTON_2_2));
        } else {
            nextButton.setText(getString(R.string.AO0600_BUTTON_2));
        }

        final LinearLayout header_1 = (LinearLayout) findViewById(R.id.AO0600_HEADER_1);
        final LinearLayout header_2 = (LinearLayout) findViewById(R.id.AO0600_HEADER_2);
        if( flowId == 1002){

            // ハードキーバックをロック
            livenessSkipped = true;
            backLocked = true;
            header_1.setVisibility(View.GONE);
            header_2.setVisibility(View.VISIBLE);
        }
        else{

            livenessSkipped = getIntent().getBooleanExtra(getString(R.string.SKIPPED_LIVENESS), false);

            backLocked = false;
            header_1.setVisibility(View.VISIBLE);
            header_2.setVisibility(View.GONE);
        }

        // 各種制御フラグの設定
        Ao0800.captureComplete = false;
        // 次へボタンを無効化
        nextButton.setEnabled(false);
        // 画面遷移保留解除
        St0000.pendingPageSwitch = false;
        Display display = getWindowManager().getDefaultDisplay();
        screenSize = new Point();
        display.getSize(screenSize);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(!backLocked)
                    onClickBack(null);
                break;
            case KeyEvent.KEYCODE_SEARCH:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();

        String itemId = getString(R.string.FIREBASE_AO0600_ITEM_ID_04);
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), itemId);
        showBackConfirm();
    }


    public void onClickClose(View view) {
        DebugLog.logEnter();

        String itemId = getString(R.string.FIREBASE_AO0600_ITEM_ID_05);
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), itemId);
        showCancelDialog();
    }

    public void onClickNext(View view) {
        String itemId = getString(R.string.FIREBASE_AO0600_ITEM_ID_03);
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), itemId);

        if (reshoot) {
            //  再撮影時は本人確認結果取得へ
            startIdentityCheck();
        } else {
            //  撮影情報チェック画面へ遷移
            startBackSideCapture();
        }
    }

    public void onClickShot(View view) {
        runWithPermissions(() -> {
            // 権限取得済みの場合に実行される
            Ao0600.this.runOnUiThread(() -> {
                // UIスレッドで撮影画面を起動する
                startShootScreen();
            });
        });
    }

    /**
     * <p>
     * onResume()
     * </p>
     */
    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO0600));
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // カメラの使用許可確認
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    boolean showCameraResponsibility =
                            shouldShowRequestPermissionRationale(Manifest.permission.CAMERA);
                    boolean showStorageResponsibility
                            = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    if (!cameraRationale && !storageRationale
                            && !showCameraResponsibility && !showStorageResponsibility) {
                        // 要求前も要求後も説明表示対象外の場合、ダイアログを出して設定画面へ誘導
                        NoticeDialogFragment.newInstance(1904, 158)
                                .show(getFragmentManager(), "AO0500");
                    }
                    return;
                }
            }
            startShootScreen();
        }
    }

    /**
     * 裏面チェックを完了の制御
     */
    private class BackCheckListener implements CompoundButton.OnCheckedChangeListener {

        /* (非 Javadoc)
         * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // 各チェックボックスの取得
            CheckBox descriptionIsThereCheckbox =
                    (CheckBox) afterLayout.findViewById(R.id.backDescriptionIsThereCheckbox);
            CheckBox descriptionAbsentCheckbox =
                    (CheckBox) afterLayout.findViewById(R.id.backDescriptionAbsentCheckbox);

            // チェックボックスの排他制御
            if (descriptionIsThereCheckbox.isChecked() && descriptionAbsentCheckbox.isChecked()) {
                if (buttonView == descriptionIsThereCheckbox) {
                    descriptionAbsentCheckbox.setChecked(false);
                } else if (buttonView == descriptionAbsentCheckbox) {
                    descriptionIsThereCheckbox.setChecked(false);
                }
            }

            // 全チェックボックス確認
            boolean enableFlag =
                    ((CheckBox) afterLayout.findViewById(R.id.frontCheckbox)).isChecked()
                            && ((CheckBox) afterLayout.findViewById(R.id.diagonalCheckbox_1))
                                .isChecked()
                            && ((CheckBox) afterLayout.findViewById(R.id.diagonalCheckbox_2))
                                .isChecked()
                            && (getAdditionalData().cardType == CardType.MY_NUMBER_CARD
                                || ((CheckBox) afterLayout.findViewById(R.id.backCheckbox))
                                    .isChecked())
                            && (reshoot ||
                                descriptionIsThereCheckbox.isChecked()
                                || descriptionAbsentCheckbox.isChecked());

            nextButton.setEnabled(enableFlag);
        }
    }
}

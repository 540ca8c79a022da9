package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlabex.android.ivsmapper.IVSErrorCallback;
import com.zenlabex.android.ivsmapper.IVSSuccessCallback;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;
import com.zenlabex.android.ivsmapper.fidosdkwrapper.FidoSDKWrapper;

import java.util.UUID;

import jp.co.norrevia.jibunmain.analytics.ActivityTransition;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.session.AppState;

public class Ao0500 extends ApplicationFlowActivity {
    private boolean isModal = false;
    private byte pendingPermissionMask = 0;
    private static boolean cameraRationaleShown;
    private static boolean storageRationaleShown;
    private boolean skippedLiveness = false;
    private int failureCount = 0;
    private int maxFailures = 3;
    private boolean showFailureDialog = false;
    public static String requestId3;

    private void startFidoIdentify() {
        try {
            FidoSDKWrapper fidoSdk = FidoSDKWrapper.getSharedInstance();
            requestId3 = UUID.randomUUID().toString();
            fidoSdk.nonFidoIdentifyWithDocFront(this, "\u0002\u0004", requestId3,
                    new IVSSuccessCallback() {
                        @Override
                        public void onSuccess(String message) {
                            AppState.getUiState().reset();
                            skippedLiveness = false;
                            failureCount = 0;
                            navigateToAo0600();
                        }
                    },
                    new IVSErrorCallback() {
                        @Override
                        public void onError(String errorMessage) {
                            AppState.getUiState().reset();
                            if (flowId == 1002 || getAdditionalData().cccFlow)
                                return;
                            failureCount++;
                            if (failureCount >= maxFailures) {
                                failureCount = 0;
                                showFailureDialog = true;
                            }
                        }
                    },
                    "01");

        } catch (FIDOConcurrentAccessException ex) {
            // Another identification is already in progress
        }
    }

    private void initView() {
        // Parse intent extra
        Intent lastIntent = getIntent();
        isModal = lastIntent.getBooleanExtra("IS_MODAL", false);
        flowId = lastIntent.getIntExtra("FORM_ID", 0);

        /**
         * セットアップ
         *
         * FORM_ID が 1002 の場合、AO0500_2を表示する。
         * それ以外の場合、AO0500を表示する。
         */
        setScreenId("AO0500");
        if (flowId == 1002) {
            setContentView(R.layout.ao0500_2);
            // タイトルバーの「戻る」ボタンを非表示にする
            ((FrameLayout) findViewById(R.id.BUTTON_LEFT_AREA)).setVisibility(View.GONE);
        } else {
            boolean doNotRepeatDialogCheck = getAdditionalData().cccFlow;
            setContentView(R.layout.ao0500);
            if (doNotRepeatDialogCheck) {
                final ImageView progressBar = (ImageView) findViewById(R.id.AO0500_PROGRESS_BAR);
                progressBar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ao_0500_progress_bar_ccc));
            }
        }
        requestId = 0;

        // Reset failure count
        failureCount = 0;
    }

    // Requests camera and storage permissions, or starts identification if both are granted
    private void requestPermissions2() {
        boolean hasCameraPermission = AndroidUtil.hasPermission(Manifest.permission.CAMERA);
        boolean hasFileWritePermission = AndroidUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasCameraPermission && hasFileWritePermission) {
            // Both required permissions were already granted
            startFidoIdentify();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Reset permission mask
            pendingPermissionMask = 0;
            if (AndroidUtil.hasPermission(Manifest.permission.CAMERA)) {
                pendingPermissionMask |= 1;
            }
            if (AndroidUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                pendingPermissionMask |= 2;
            }

            final String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (shouldShowRequestPermissionRationale(permissions[0]) &&
                    shouldShowRequestPermissionRationale(permissions[1])) {
                cameraRationaleShown = true;
                storageRationaleShown = true;
            } else if (shouldShowRequestPermissionRationale(permissions[1])) {
                if (pendingPermissionMask != 0) {
                    storageRationaleShown = true;
                } else {
                    NoticeDialogFragment errDialog =
                            NoticeDialogFragment.newInstance(
                                    1904,
                                    158);
                    errDialog.show(getFragmentManager(), "AO0500");
                    return;
                }
            } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                if (pendingPermissionMask != 0) {
                    cameraRationaleShown = true;
                } else {
                    NoticeDialogFragment errDialog =
                            NoticeDialogFragment.newInstance(
                                    1904,
                                    158);
                    errDialog.show(getFragmentManager(), "AO0500");
                    return;
                }
            }
            requestPermissions(permissions, 1);
        }
    }

    private void finishWithResult() {
        setResult(1904);
        finish();
        ActivityTransition.overrideExitTransition(this, 1);
    }

    private void navigateToAo0400() {
        Intent ao0400 = new Intent(getApplicationContext(), Ao0400.class);
        startActivityForResult(ao0400, 1903);
        ActivityTransition.overrideEnterTransition(this, 1);
    }

    private void navigateToAo0600() {
        Intent ao0600 = new Intent(getApplicationContext(), Ao0600.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("RESHOOT", flowId == 1002);
        bundle.putBoolean(getString(R.string.SKIPPED_LIVENESS), skippedLiveness);
        ao0600.putExtras(bundle);

        startActivityForResult(ao0600, 1905);
        ActivityTransition.overrideEnterTransition(this, 1);
    }

    private void launchPermissionScreen() {
        startCommActivity(1880, null);
    }

    @Override
    public void onPositiveClick(DialogFragment noticeDialogFragment) {
        int id = ((NoticeDialogFragment)noticeDialogFragment).getDiagId();
        if (id == 158) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            getApplicationContext().startActivity(intent);
        } else if (id == 113) {
            startIntentAndFinish(AppState.getPendingIntent());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        switch (requestCode) {
            case 1880:
                if (resultCode == -4) {
                    return;
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    requestPermissions2();
                } else {
                    showWarningDialog();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0500_ITEM_ID_02));
        finishWithResult();
    }

    public void onClickClose(View view) {
        DebugLog.logEnter();
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0500_ITEM_ID_03));
        showCancelDialog();
    }

    public void onClickNext(View view) {
        AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK), getString(R.string.FIREBASE_AO0500_ITEM_ID_01));
        if (getAdditionalData().cccFlow) {
            requestPermissions2();
        } else {
            launchPermissionScreen();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isModal)
                    result = false;
                else {
                    onClickBack(null);
                    result = true;
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            byte rejectMask = 0;
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(Manifest.permission.CAMERA)) {
                    if (!AndroidUtil.allZero(new int[]{grantResults[i]})) {
                        // Rejected
                        // Reject counts as permanent only if shouldShowRequestPermissionRationale is false
                        // and a rationale was not shown before the request.
                        if (Build.VERSION.SDK_INT >= 23 &&
                                !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                            if (cameraRationaleShown) {
                                cameraRationaleShown = false;
                            } else {
                                rejectMask |= 1;
                            }
                        }
                    } else {
                        // Accepted
                        pendingPermissionMask |= 1;
                    }
                } else if (permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!AndroidUtil.allZero(new int[]{grantResults[i]})) {
                        // Rejected
                        if (Build.VERSION.SDK_INT >= 23 &&
                                !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (storageRationaleShown) {
                                storageRationaleShown = false;
                            } else {
                                rejectMask |= 2;
                            }
                        }
                    } else {
                        // Accepted
                        pendingPermissionMask |= 2;
                    }
                }
            }
            if (pendingPermissionMask == 3) {
                startFidoIdentify();
            } else {
                byte camAndStor = 3;
                if (rejectMask == camAndStor ||
                        rejectMask == 1 ||
                        rejectMask == 2) {
                    NoticeDialogFragment noticeDialogFragment =
                            NoticeDialogFragment.newInstance(
                                    1904,
                                    158);
                    noticeDialogFragment.show(getFragmentManager(), "AO0500");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showFailureDialog) {
            showFailureDialog = false;
            showRetryDialog();
        }
        // Analytics: Log user screen
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AO0500));
    }

    public void showWarningDialog() {
        String warnMsg;
        String warnBtn;
        if (flowId == 1002) {
            warnMsg = getString(R.string.AO0500_WARNING_2);
            warnBtn = getString(R.string.OK);
        } else {
            warnMsg = getString(R.string.AO0500_WARNING_1);
            warnBtn = getString(R.string.AO0500_BUTTON);

            skippedLiveness = true;

        }

        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.ao0010_6);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = screenWidth;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) (dialog.findViewById(R.id.AO0010_TEXT_INFO))).setText(warnMsg);
        ((TextView) (dialog.findViewById(R.id.AO0010_TEXT_BUTTON_1))).setText(warnBtn);

        dialog.findViewById(R.id.AO0010_TEXT_BUTTON_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        dialog.dismiss();
                        return true;
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                    default:
                        return false;
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (skippedLiveness) {
                    navigateToAo0600();
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
    }

    public void showRetryDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.ao0010_3);

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = screenWidth;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.findViewById(R.id.AO0010_TEXT_BUTTON_2_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.AO0010_TEXT_BUTTON_2_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToAo0400();
                dialog.dismiss();
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                    default:
                        return false;
                }
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }
}

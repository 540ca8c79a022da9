package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlabex.android.ivsmapper.IVSErrorCallback;
import com.zenlabex.android.ivsmapper.IVSSuccessCallback;
import com.zenlabex.android.ivsmapper.error.FIDOConcurrentAccessException;
import com.zenlabex.android.ivsmapper.fidosdkwrapper.FidoSDKWrapper;

import device.binding.BindingException;

import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.PushFileStore;
import jp.co.norrevia.jibunmain.model.NoticeAgreementStore;
import jp.co.norrevia.jibunmain.model.SecureStore;
import jp.co.norrevia.jibunmain.response.RequestStatus;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.prefs.PermissionStatusStore;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.analytics.NotifyUrlBuilder;

public class St0100 extends BaseActivity {

    private static boolean reloadRequested = false;
    private static boolean outSideStart = false;
    private static boolean transactionStart = false;
    private static boolean directLoginStart = false;
    private static String pushDataUrl;
    private static String directLoginParameter;
    private static String pushDataMsgText;
    private static boolean walletChargeStart = false;
    private static boolean webViewStart = false;
    private static String walletChargeParameter;
    private static String webViewStartParameter;
    private static boolean plyStart = false;
    private static boolean pushStart = false;
    private static int launchFrom = -1;
    private static boolean myPageStart = false;
    private static boolean needsRestart = false;
    private static boolean ciderStart = false;
    private static boolean ibLockSetStart = false;
    
    private CheckBox agreeCheckBox;
    private int currentIndex;
    private boolean commRetryPending;
    private int introPage=0;

    public static String getWalletChargeParameter() {
        DebugLog.logEnter();
        return walletChargeParameter;
    }

    public static boolean getWebViewStart() {
        DebugLog.logEnter();
        return webViewStart;
    }

    public static String getWebViewStartParameter() {
        DebugLog.logEnter();
        return webViewStartParameter;
    }

    private void routeToNextScreen() {
        DebugLog.logEnter();
        boolean hasData = SecureStore.hasDataFile(this.getApplicationContext());
        this.deregisterFido();
        if (hasData) {
            this.openLoginActivity();
        } else if (AccountOpeningStore.getAppNo(this.getApplicationContext()).equals("")) {
            this.openIntroActivity();
        } else {
            this.startRegistrationFlow();
        }
    }

    private void deregisterFido() {
        Ao0800.clearCachedImages();
        try {
            FidoSDKWrapper.getSharedInstance().removeDocumentFiles(this, new IVSSuccessCallback() {
                @Override
                public void onSuccess(String s) {
                }
            }, new IVSErrorCallback() {
                @Override
                public void onError(String s) {
                }
            }, "01");
        } catch (FIDOConcurrentAccessException e) {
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
        } catch (FIDOConcurrentAccessException e) {
        }
    }

    private void openLoginActivity() {
        DebugLog.logEnter();
        this.finish();
        Intent intent = new Intent(this.getApplication(), Lo0100.class);
        intent.setFlags(67108864);
        startActivityForResult(intent, 80);
    }

    private void requestPhoneStatePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{"android.permission.READ_PHONE_STATE"}, 1);
        }
    }

    private void launchCommActivity() {
        Intent intent = new Intent(getApplicationContext(), CommActivity.class);
        intent.putExtra("IF_ID", 2);
        startActivityForResult(intent, 2);
    }

    private void checkDeviceStatus() {
        int status = PushFileStore.checkStoredData(getApplicationContext());
        if (status == -1) {
            if (PushFileStore.saveEncryptedKeys(this)) {
                if (AppState.getHttpClient().getPermission(getApplicationContext()) != -1) {
                    this.commRetryPending = true;
                    return;
                }
                this.showDialog(getString(R.string.St0160_TITLE), getString(R.string.St0160_MSG), null, 5);
            } else {
                this.showDialog(getString(R.string.ERROR), getString(R.string.Cm0200_ERROR_MSG), null, 7);
            }
        } else if (status == 0) {
            if (AppState.getHttpClient().getPermission(getApplicationContext()) != -1) {
                this.commRetryPending = true;
                return;
            }
            this.showDialog(getString(R.string.St0160_TITLE), getString(R.string.St0160_MSG), null, 5);
        } else if (status != 2) {
            try {
                this.initializeModules();
                this.showDialog(getString(R.string.CONFIRM), getString(R.string.St0170_ERROR_MSG), null, 6);
            } catch (app.securestore.StorageException e) {
                this.showDialog(getString(R.string.ERROR), getString(R.string.Cm0200_ERROR_MSG), null, 7);
            } catch (BindingException e) {
                this.showDialog(getString(R.string.ERROR), getString(R.string.Cm0200_ERROR_MSG), null, 7);
            }
        } else {
            this.showDialog(getString(R.string.ERROR), getString(R.string.Cm0110_ERROR_MSG), null, 7);
        }
        this.commRetryPending = false;
    }

    private void startRegistrationFlow() {
        Bundle extras = new Bundle();
        extras.putString("KEY_APP_NO", AccountOpeningStore.getAppNo(this.getApplicationContext()));
        extras.putString("KEY_MOBILE_MAIL", AccountOpeningStore.getMobileEmailAddress(this.getApplicationContext()));
        startCommActivity(1874, extras);
    }

    private void openIntroActivity() {
        DebugLog.logEnter();
        this.finish();
        Intent intent = new Intent(this.getApplication(), St0000.class);
        intent.setFlags(67108864);
        intent.putExtra("INTRO_PAGE", introPage);
        this.startActivityForResult(intent, 1002);
    }

    private void addWebLinkToDialog(AlertDialog.Builder dialogBuilder, final String url) {
        DebugLog.logEnter();
        LinearLayout containerLayout = new LinearLayout(this);
        containerLayout.setPadding(40, 0, 0, 0);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                St0100.this.openExternalUrl(url);
                if (St0100.this.fallbackDialog != null) {
                    St0100.this.fallbackDialog.dismiss();
                } else {
                    St0100.this.alertDialog.dismiss();
                }
                St0100.this.finish();
            }
        };
        this.addLinkRow(containerLayout, getString(R.string.St0130_TXT01), url, listener);
        dialogBuilder.setView(containerLayout);
    }

    private void addLinkRow(LinearLayout parentLayout, String text, String url, View.OnClickListener listener) {
        boolean addToLayout = true;
        DebugLog.logEnter();
        TextView linkView = new TextView(this);
        Spanned html = Html.fromHtml("<a href=\"" + url + "\">" + text + "</a>");
        int linkColor;
        if (parentLayout.getId() == R.id.ST0140_LAYOUT) {
            linkView = (TextView) parentLayout.findViewById(R.id.ST0140_WEB_LINK);
            addToLayout = false;
        } else {
            if (Build.VERSION.SDK_INT < 23) {
                linkColor = this.getResources().getColor(R.color.blue_light);
            } else {
                linkColor = androidx.core.content.ContextCompat.getColor(this, R.color.blue_light);
            }
            linkView.setText(html);
            linkView.setTextSize(17);
            linkView.setLinkTextColor(linkColor);
        }
        linkView.setLinksClickable(true);
        if (listener != null) {
            linkView.setOnClickListener(listener);
        }
        if (addToLayout) {
            parentLayout.addView(linkView);
        }
    }

    private void showInfoSheet(String message, final String url, View.OnClickListener okListener) {
        DebugLog.logEnter();
        View sheetView = LayoutInflater.from(this).inflate(R.layout.st0140, null);
        ((TextView) sheetView.findViewById(R.id.ST0140_MESSAGE)).setText(message);
        View.OnClickListener linkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                St0100.this.openExternalUrl(url);
            }
        };
        this.addLinkRow((LinearLayout) sheetView.findViewById(R.id.ST0140_LAYOUT), getString(R.string.St0140_TXT01), url, linkClickListener);
        this.agreeCheckBox = (CheckBox) sheetView.findViewById(R.id.ST0140_CHECKBOX);
        this.agreeCheckBox.setText(getString(R.string.St0140_TXT02));
        TextView okButton = (TextView) sheetView.findViewById(R.id.ST0140_OK_BUTTON);
        okButton.setOnClickListener(okListener);
        this.fallbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.fallbackDialog.requestWindowFeature(1);
        this.fallbackDialog.setContentView(sheetView);
    }

    private void showDialog(String title, String message, final String url, final int type) {
        DebugLog.logEnter();
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DebugLog.logEnter();
                St0100.this.dialogShown = false;
                if (St0100.this.fallbackDialog == dialog) {
                    St0100.this.fallbackDialog = null;
                } else if (St0100.this.alertDialog == dialog) {
                    St0100.this.alertDialog = null;
                }
                switch (type) {
                    case 0:
                        dialog.dismiss();
                        St0100.this.finish();
                        break;
                    case 2:
                        dialog.dismiss();
                        St0100.this.finish();
                        break;
                    case 3:
                        break;
                    case 4:
                        try {
                            St0100.this.initializeModules();
                            St0100.this.routeToNextScreen();
                            break;
                        } catch (app.securestore.StorageException e) {
                            String errorTitle = St0100.this.getString(R.string.ERROR);
                            String errorMsg = St0100.this.getString(R.string.Cm0200_ERROR_MSG);
                            St0100.this.showDialog(errorTitle, errorMsg, null, 7);
                            break;
                        } catch (BindingException e) {
                            String errorTitle = St0100.this.getString(R.string.ERROR);
                            String errorMsg = St0100.this.getString(R.string.Cm0200_ERROR_MSG);
                            St0100.this.showDialog(errorTitle, errorMsg, null, 7);
                            break;
                        }
                    case 5:
                        AppState.getHttpClient().setPermission(St0100.this.getApplicationContext(), 1);
                        if (RequestStatus.getStatus() == -1) {
                            St0100.this.launchCommActivity();
                            break;
                        }
                        break;
                    case 6:
                        if (PushFileStore.saveEncryptedKeys(St0100.this)) {
                            int status = AppState.getHttpClient().getPermission(St0100.this.getApplicationContext());
                            if (status == -1) {
                                String errorTitle = St0100.this.getString(R.string.St0160_TITLE);
                                String errorMsg = St0100.this.getString(R.string.St0160_MSG);
                                St0100.this.showDialog(errorTitle, errorMsg, null, 5);
                                break;
                            } else if (RequestStatus.getStatus() == -1) {
                                St0100.this.launchCommActivity();
                                break;
                            }
                        } else {
                            String errorTitle = St0100.this.getString(R.string.ERROR);
                            String errorMsg = St0100.this.getString(R.string.Cm0200_ERROR_MSG);
                            St0100.this.showDialog(errorTitle, errorMsg, null, 7);
                            break;
                        }
                        break;
                    case 7:
                        dialog.dismiss();
                        St0100.this.finish();
                        break;
                    case 8:
                        Intent settingsIntent = new Intent();
                        settingsIntent.setFlags(268435456);
                        settingsIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        settingsIntent.setData(Uri.fromParts("package", St0100.this.getApplicationContext().getPackageName(), null));
                        St0100.this.getApplicationContext().startActivity(settingsIntent);
                        dialog.dismiss();
                        St0100.this.finish();
                        break;
                    case 9:
                        dialog.dismiss();
                        St0100.this.requestPhoneStatePermission();
                        break;
                    default:
                        St0100.this.openExternalUrl(url);
                        dialog.dismiss();
                        St0100.this.finish();
                        break;
                }
            }
        };
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(title);
        switch (type) {
            case 2:
                dialogBuilder.setMessage(message);
                this.addWebLinkToDialog(dialogBuilder, url);
                dialogBuilder.setPositiveButton(R.string.OK, positiveListener);
                break;
            case 3:
                this.fallbackDialog = new Dialog(this);
                this.showInfoSheet(message, url, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        St0100.this.dialogShown = false;
                        St0100.this.fallbackDialog.dismiss();
                        St0100.this.fallbackDialog = null;
                        if (St0100.this.agreeCheckBox.isChecked()) {
                            NoticeAgreementStore.addSelected(St0100.this.currentIndex);
                        }
                        currentIndex=currentIndex+1;
                        int listSize = NoticeAgreementStore.listKeys().size();
                        int index = St0100.this.currentIndex;
                        while (index < listSize) {
                            St0100.this.currentIndex = index;
                            if (!NoticeAgreementStore.isSelected(St0100.this.currentIndex)) {
                                String infoTitle = St0100.this.getString(R.string.St0140_TITLE);
                                String infoMessage = AppState.getNoticeAgreementStore().getMessage(St0100.this.currentIndex);
                                String infoUrl = AppState.getNoticeAgreementStore().getUrl(St0100.this.currentIndex);
                                St0100.this.showDialog(infoTitle, infoMessage, infoUrl, 3);
                                return;
                            }
                            index = index + 1;
                        }
                        if (SecureStore.checkStatus(St0100.this.getApplicationContext()) == 1) {
                            String confirmTitle = St0100.this.getString(R.string.CONFIRM);
                            String confirmMessage = St0100.this.getString(R.string.St0150_ERROR_MSG);
                            St0100.this.showDialog(confirmTitle, confirmMessage, null, 4);
                        } else {
                            St0100.this.routeToNextScreen();
                        }
                    }
                });
                break;
            case 5:
                dialogBuilder.setIcon(android.R.drawable.ic_dialog_info);
                dialogBuilder.setMessage(message);
                dialogBuilder.setNegativeButton(R.string.OK, positiveListener);
                DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        St0100.this.dialogShown = false;
                        St0100.this.alertDialog = null;
                        AppState.getHttpClient().setPermission(St0100.this.getApplicationContext(), 0);
                        if (RequestStatus.getStatus() == -1) {
                            St0100.this.launchCommActivity();
                        }
                    }
                };
                dialogBuilder.setPositiveButton(R.string.St0160_BUTTON_NG, noListener);
                break;
            case 8:
                dialogBuilder.setMessage(message);
                dialogBuilder.setNegativeButton(R.string.CM0700_OK_BUTTON, positiveListener);
                DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        St0100.this.finish();
                    }
                };
                dialogBuilder.setPositiveButton(R.string.CANCEL, cancelListener);
                break;
            case 9:
                dialogBuilder.setMessage(message);
                dialogBuilder.setNegativeButton(R.string.CM0800_OK_BUTTON, positiveListener);
                break;
            default:
                dialogBuilder.setMessage(message);
                dialogBuilder.setPositiveButton(R.string.OK, positiveListener);
                break;
        }
        SearchKeyBlocker keyBlocker = new SearchKeyBlocker();
        DialogInterface.OnCancelListener cancelListener;
        switch (type) {
            case 0:
            case 7:
            case 8:
                cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DebugLog.logEnter();
                        St0100.this.dialogShown = false;
                        St0100.this.finish();
                    }
                };
                if (this.fallbackDialog != null) {
                    this.fallbackDialog.setOnCancelListener(cancelListener);
                    this.fallbackDialog.setOnKeyListener(keyBlocker);
                    this.fallbackDialog.setCancelable(true);
                } else {
                    dialogBuilder.setOnCancelListener(cancelListener);
                    dialogBuilder.setOnKeyListener(keyBlocker);
                    dialogBuilder.setCancelable(true);
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                if (this.fallbackDialog != null) {
                    this.fallbackDialog.setOnKeyListener(keyBlocker);
                    this.fallbackDialog.setCancelable(false);
                } else {
                    dialogBuilder.setOnKeyListener(keyBlocker);
                    dialogBuilder.setCancelable(false);
                }
                break;
            case 9:
                cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DebugLog.logEnter();
                        St0100.this.dialogShown = false;
                        St0100.this.requestPhoneStatePermission();
                    }
                };
                if (this.fallbackDialog != null) {
                    this.fallbackDialog.setOnCancelListener(cancelListener);
                    this.fallbackDialog.setOnKeyListener(keyBlocker);
                    this.fallbackDialog.setCancelable(true);
                } else {
                    dialogBuilder.setOnCancelListener(cancelListener);
                    dialogBuilder.setOnKeyListener(keyBlocker);
                    dialogBuilder.setCancelable(true);
                }
                break;
        }
        this.dialogShown = true;
        if (this.fallbackDialog != null) {
            this.fallbackDialog.show();
        } else {
            this.alertDialog = dialogBuilder.create();
            this.alertDialog.show();
        }
    }

    public static void setNeedsRestart(boolean needs) {
        DebugLog.logEnter();
        needsRestart = needs;
    }

    public static void setReloadRequested(boolean reloadRequested) {
        DebugLog.logEnter();
        St0100.reloadRequested = reloadRequested;
    }

    public static boolean hasNoLaunchFlags(Intent intent) {
        DebugLog.logEnter();
        boolean noFlags = true;
        if (intent != null) {
            boolean directLogin = intent.getBooleanExtra("DirectLoginStart_flag", false);
            boolean walletCharge = intent.getBooleanExtra("WalletChargeStart_flag", false);
            boolean ply = intent.getBooleanExtra("PLYStart_flag", false);
            boolean ibLockSet = intent.getBooleanExtra("IBLockSetStart_flag", false);
            boolean transaction = intent.getBooleanExtra("TransactionStart_flag", false);
            boolean webView = intent.getBooleanExtra("WebViewStart_flag", false);
            boolean push = intent.getBooleanExtra("PushStart_flag", false);
            boolean myPage = intent.getBooleanExtra("MyPageStart_flag", false);
            boolean outSide = intent.getBooleanExtra("OutSideStart_flag", false);
            boolean cider = intent.getBooleanExtra("CiderStart_flag", false);
            if (directLogin || walletCharge || ply || ibLockSet || transaction || webView || push || myPage || outSide || cider) {
                noFlags = false;
            }
        }
        return noFlags;
    }

    private static void applyLaunchExtras(Intent intent) {
        DebugLog.logEnter();
        setDirectLoginStart(Boolean.valueOf(intent.getBooleanExtra("DirectLoginStart_flag", false)).booleanValue());
        setDirectLoginParameter(intent.getStringExtra("DirectLoginParameter"));
        setWalletChargeStart(Boolean.valueOf(intent.getBooleanExtra("WalletChargeStart_flag", false)).booleanValue());
        setWalletChargeParameter(intent.getStringExtra("WalletChargeParameter"));
        setPlyStart(Boolean.valueOf(intent.getBooleanExtra("PLYStart_flag", false)).booleanValue());
        setIbLockSetStart(Boolean.valueOf(intent.getBooleanExtra("IBLockSetStart_flag", false)).booleanValue());
        routeResult(intent.getIntExtra("launch_from", -1));
        setTransactionStart(Boolean.valueOf(intent.getBooleanExtra("TransactionStart_flag", false)).booleanValue());
        setPushDataUrl(intent.getStringExtra("push_data_url"));
        setPushDataMsgText(intent.getStringExtra("push_data_msg_text"));
        setWebViewStart(Boolean.valueOf(intent.getBooleanExtra("WebViewStart_flag", false)).booleanValue());
        setWebViewStartParameter(intent.getStringExtra("WebViewStartParameter"));
        setMyPageStart(Boolean.valueOf(intent.getBooleanExtra("MyPageStart_flag", false)).booleanValue());
        setCiderStart(Boolean.valueOf(intent.getBooleanExtra("CiderStart_flag", false)).booleanValue());
     }

    public static void setCiderStart(boolean start) {
        DebugLog.logEnter();
        ciderStart = start;
    }

    public static int parseLaunchType(String deepLink) {
        DebugLog.logEnter();
        int linkType = 0;
        try {
            if (deepLink.startsWith("jibunmain://wallet")) {
                linkType = 1;
            }
            if (deepLink.equals(AppState.getLifecycleManager().getLinkValue(207))) {
                linkType = 3;
            }
        } catch (NullPointerException e) {
        }
        return linkType;
    }

    public static void setDirectLoginStart(boolean start) {
        DebugLog.logEnter();
        directLoginStart = start;
    }

    public static String extractQueryKey(String url) {
        DebugLog.logEnter();
        String queryKey = "";
        try {
            int index = url.indexOf("?key=");
            if (index >= 0) {
                queryKey = url.substring(index + 1);
            }
        } catch (NullPointerException e) {
        }
        return queryKey;
    }

    public static void setIbLockSetStart(boolean start) {
        DebugLog.logEnter();
        ibLockSetStart = start;
    }

    public static void routeResult(int source) {
        DebugLog.logEnter();
        launchFrom = source;
    }

    public static void setDirectLoginParameter(String parameter) {
        DebugLog.logEnter();
        directLoginParameter = parameter;
    }

    public static void setOutSideStart(boolean flag) {
        DebugLog.logEnter();
        outSideStart = flag;
    }

    public static void setPushDataMsgText(String msgText) {
        DebugLog.logEnter();
        pushDataMsgText = msgText;
    }

    public static void setPushStart(boolean flag) {
        DebugLog.logEnter();
        pushStart = flag;
    }

    public static void setPushDataUrl(String url) {
        DebugLog.logEnter();
        pushDataUrl = url;
    }

    public static void setMyPageStart(boolean flag) {
        DebugLog.logEnter();
        myPageStart = flag;
    }

    public static void setWalletChargeParameter(String parameter) {
        DebugLog.logEnter();
        walletChargeParameter = parameter;
    }

    public static void setPlyStart(boolean start) {
        DebugLog.logEnter();
        plyStart = start;
    }

    public static void setWebViewStartParameter(String parameter) {
        DebugLog.logEnter();
        webViewStartParameter = parameter;
    }

    public static void setTransactionStart(boolean start) {
        DebugLog.logEnter();
        transactionStart = start;
    }

    public static void resetLaunchState() {
        DebugLog.logEnter();
        setDirectLoginStart(false);
        setDirectLoginParameter(null);
        setWalletChargeStart(false);
        setWalletChargeParameter(null);
        setPlyStart(false);
        setNeedsRestart(false);
        setIbLockSetStart(false);
        setReloadRequested(false);
        setOutSideStart(false);
        setTransactionStart(false);
        setPushDataUrl(null);
        setPushDataMsgText(null);
        setWebViewStart(false);
        setWebViewStartParameter(null);
        setPushStart(false);
        setMyPageStart(false);
        setCiderStart(false);
        AppState.setPendingIntent((Intent) null);
    }

    private void showErrorAlert(String message) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.AO_DIALOG_CONFIRM_MSG)
                .setMessage(message)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        St0100.this.finish();
                    }
                })
                .show();
    }

    public static void setWalletChargeStart(boolean start) {
        DebugLog.logEnter();
        walletChargeStart = start;
    }

    public static void setWebViewStart(boolean start) {
        DebugLog.logEnter();
        webViewStart = start;
    }

    public static boolean getNeedsRestart() {
        DebugLog.logEnter();
        return needsRestart;
    }

    public static boolean getReloadRequested() {
        DebugLog.logEnter();
        return reloadRequested;
    }

    public static boolean getCiderStart() {
        DebugLog.logEnter();
        return ciderStart;
    }

    public static boolean getDirectLoginStart() {
        DebugLog.logEnter();
        return directLoginStart;
    }

    public static String getDirectLoginParameter() {
        DebugLog.logEnter();
        return directLoginParameter;
    }

    public static boolean getIbLockSetStart() {
        DebugLog.logEnter();
        return ibLockSetStart;
    }

    public static int getLaunchFrom() {
        DebugLog.logEnter();
        return launchFrom;
    }

    public static boolean getOutSideStart() {
        DebugLog.logEnter();
        return outSideStart;
    }

    public static boolean getPushStart() {
        DebugLog.logEnter();
        return pushStart;
    }

    public static boolean getMyPageStart() {
        DebugLog.logEnter();
        return myPageStart;
    }

    public static boolean getPlyStart() {
        DebugLog.logEnter();
        return plyStart;
    }

    public static String getPushDataMsgText() {
        DebugLog.logEnter();
        return pushDataMsgText;
    }

    public static String getPushDataUrl() {
        DebugLog.logEnter();
        return pushDataUrl;
    }

    public static boolean getTransactionStart() {
        DebugLog.logEnter();
        return transactionStart;
    }

    public static boolean getWalletChargeStart() {
        DebugLog.logEnter();
        return walletChargeStart;
    }

    public static boolean isTransactionRequested() {
        return getTransactionStart();
    }

    public static boolean isWalletChargeRequested() {
        return getWalletChargeStart();
    }

    public static void clearRequest() {
        setTransactionStart(false);
        setWalletChargeStart(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        switch (requestCode) {
            case 2: {
                switch (resultCode) {
                    case 0:
                        if (launchFrom == 0) {
                            String pushUrl = getPushDataUrl();
                            String query = NotifyUrlBuilder.buildSt0400Query(getPushDataMsgText(), pushUrl);
                            NotifyUrlBuilder.sendNotification(this, query);
                        }
                        if (AppState.getHelper().isStatusOn()) {
                            if (AppState.getHelper().isSdkSupported()) {
                                if (AppState.getHelper().isOsSupported()) {
                                    if (AppState.getHelper().isNewerThan(BaseActivity.getVersionCode())) {
                                        String title = getString(R.string.CONFIRM);
                                        String msg = getString(R.string.St0120_ERROR_MSG);
                                        String url = AppState.getLifecycleManager().getLinkUrl(1,0);
                                        showDialog(title, msg, url, 1);
                                    } else {
                                        //Explanation & Agree
                                        int agreeCount = NoticeAgreementStore.listKeys().size();
                                        for (int i = 0; i < agreeCount; i++) {
                                            if (!NoticeAgreementStore.isSelected(i)) {
                                                String title = getString(R.string.St0140_TITLE);
                                                String message = AppState.getNoticeAgreementStore().getMessage(i);
                                                String url = AppState.getNoticeAgreementStore().getUrl(i);
                                                this.currentIndex = i;
                                                showDialog(title, message, url, 3);
                                                return;
                                            }
                                        }
                                        agreeCount = SecureStore.checkStatus(this);
                                        if (agreeCount != 1) {
                                            routeToNextScreen();
                                        } else {
                                            String title = this.getString(R.string.CONFIRM);
                                            String msg = this.getString(R.string.St0150_ERROR_MSG);
                                            this.showDialog(title, msg, null, 4);
                                        }
                                    }
                                } else {
                                    String title = getString(R.string.CONFIRM);
                                    String msg = getString(R.string.St0130_ERROR_MSG);
                                    String url = AppState.getHelper().getNonTargetUrl();
                                    showDialog(title, msg, url, 2);
                                }
                            } else {
                                String title = getString(R.string.CONFIRM);
                                String msg = getString(R.string.St0130_ERROR_MSG);
                                String url = AppState.getLifecycleManager().getLinkUrl(35,0);
                                showDialog(title, msg, url, 2);
                            }
                        } else {
                            String title = getString(R.string.CONFIRM);
                            String msg = getString(R.string.St0110_ERROR_MSG);
                            String url = AppState.getLifecycleManager().getLinkUrl(0,0);
                            showDialog(title, msg, url, 1);
                        }
                        break;
                    case 2:
                        finish();
                        break;
                    case -3:
                    case -2:
                    case -1:
                        String title = getString(R.string.ERROR);
                        String msg = AppState.getResourceLoader().getSubtitle();
                        showDialog(title, msg, null, 0);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 1874: {
                switch (resultCode) {
                    case 0: {
                        String tmpStoreId = AppState.getDialogs() != null ? AppState.getDialogs().getKey() : "";
                        if (tmpStoreId.equals("5")) {
                            AccountOpeningStore.clearAppNo();
                            AccountOpeningStore.clearMobileEmailAddress();
                            if (AppState.getDialogs() != null) {
                                AppState.getDialogs().setKey("");
                                AppState.getDialogs().setValue("");
                                AccountOpeningStore.clearSkippedLiveness();
                                AccountOpeningStore.clearIdentificationDocumentType();
                            }
                            introPage = 1;
                        } else if (tmpStoreId.equals("4")) {
                            introPage = 3;
                        } else if (tmpStoreId.equals("3")) {
                            introPage = 2;
                        } else if (tmpStoreId.equals("2")) {
                            introPage = 2;
                        } else if (tmpStoreId.equals("1")) {
                            introPage = 4;
                        } else {
                            introPage = 1;
                        }
                        this.openIntroActivity();
                        break;
                    }
                    case -4:
                        setResult(5);
                        finish();
                        break;
                    default:
                        showErrorAlert(AppState.getResourceLoader().getSubtitle());
                        break;
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onAttachedToWindow() {
        DebugLog.logEnter();
        super.onAttachedToWindow();
        if (this.commRetryPending && RequestStatus.getStatus() == -1) {
            launchCommActivity();
            this.commRetryPending = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        applyLaunchExtras(getIntent());
        AppState.initialize(this);
        this.setScreenId("ST0100");
        this.currentIndex = 0;
        setContentView(R.layout.st0100);
        ImageView splashView = (ImageView) this.findViewById(R.id.SPLASH);
        Animation fadeAnim = AnimationUtils.loadAnimation(this, R.anim.st0100_fade_in);
        splashView.startAnimation(fadeAnim);
        try {
            if (Class.forName("android.os.StrictMode") != null) {
                StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            }
        } catch (ClassNotFoundException e) {
            DebugLog.logError(e.getMessage());
        }

        // Check for phone state permission
        if (AndroidUtil.hasPermission("android.permission.READ_PHONE_STATE")) {
            checkDeviceStatus();
        } else {
            this.commRetryPending = false;
            String msg;
            int dialogType;
            
            // Check if permission was previously denied (to go to Settings)
            if (PermissionStatusStore.getStatus("read_phone_state") == 1) {
                msg = getString(R.string.CM0700_MSG_01);
                dialogType = 8;
            } else {
                msg = getString(R.string.CM0800_MSG);
                dialogType = 9;
            }
            
            this.showDialog("", msg, null, dialogType);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();
        switch (keyCode) {
            case KeyEvent.KEYCODE_SEARCH:
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.dialogShown) {
            if (this.fallbackDialog != null) {
                this.fallbackDialog.dismiss();
            } else {
                this.alertDialog.dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.dialogShown) {
            if (this.fallbackDialog != null) {
                this.fallbackDialog.show();
            } else {
                this.alertDialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
        // Check if this is our phone state permission request
        if (requestCode == 1) {
            if (!AndroidUtil.allZero(grantResults)) {
                // Permission denied
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE")) {
                        // User selected "Don't ask again"
                        PermissionStatusStore.setStatus("read_phone_state", 1);
                    }
                    finish();
                }
            } else {
                // Permission granted, continue app flow
                checkDeviceStatus();
                onAttachedToWindow();
            }
        }
    }
}

/*
 * Entry Activity that prepares analytics, the push notification channel and a device identifier,
 * then forwards to St0100 with launch flags and finishes. Before API 29 the identifier is read
 * synchronously and routing happens at once; from API 29 on, routing waits for the Firebase
 * instance ID callback. routeIntent maps the launch URI's host to a flag, copies push extras when
 * present, and records the Intent in AppState only when AppState is ready. Because onStart,
 * onResume and onRestart call finish(), this activity never stays on screen.
 */
package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.Trace;
import jp.co.norrevia.jibunmain.session.AppState;

public class LaunchActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Trace.logEnter();

        super.onCreate(savedInstanceState);

        AnalyticsTracker.initFirebaseAnalytics(this);

        //Android 8 Channel Setting
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String channelName = getString(R.string.CHANNEL_NAME_PUSH);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            // From Android 8 on, notifications need a channel; the ID "channel_id_push" is fixed,
            // and its visible name comes from resources.
            NotificationChannel mChannel = new NotificationChannel("channel_id_push", channelName, importance);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            notificationManager.createNotificationChannel(mChannel);
        }


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Api29からはIMEIが取れない
            boolean permissionRequired = androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
            // When READ_PHONE_STATE is not granted, deviceId is set to null instead of being read.
            DeviceInfoUtil.deviceId = permissionRequired ? null : DeviceInfoUtil.getDeviceId3(this);
            routeIntent();
        } else {
            // API29以降はFirebaseのインスタンスIDを使用する
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    // On failure storedValue stays null, so deviceId and storedValue are both
                    // null.
                    String storedValue = null;
                    if (!task.isSuccessful()) {
                        DeviceInfoUtil.deviceId = null;
                    } else {
                        // Get new Instance ID token
                        DeviceInfoUtil.deviceId = task.getResult().getId();
                        storedValue = task.getResult().getToken();
                    }

                    DeviceInfoUtil.storedValue = storedValue;

                    // Routing runs only after the ID lookup completes, whether it succeeded or
                    // not.
                    routeIntent();
                }
            });
        }
    }

    @Override
    public void onRestart() {
        Trace.logEnter();
        super.onRestart();
        finish();
    }

    @Override
    public void onStart() {
        Trace.logEnter();
        super.onStart();
        // Finishing here means this activity closes as soon as it becomes visible; on API 29 and
        // later the routing still happens later, from the completion listener.
        finish();
    }

    @Override
    public void onResume() {
        Trace.logEnter();
        super.onResume();
        finish();
    }

    public void routeIntent() {

        Uri uri;

        final Intent intent = new Intent(getApplicationContext(), St0100.class);
        Intent prev = getIntent();
        uri = prev.getData();
        Trace.logInfo("uri = " + uri);
        if (uri != null) {
            String path = null;
            // getHost() may return null for a URI without a host, so the comparisons allow null.
            if ("direct".equals(uri.getHost())) {  // スキーマ直アクセス
                path = uri.getPath();
                if (path != null) {
                    // Drops the leading slash: a path "/abc" becomes "abc", and "/" becomes empty
                    // and then null.
                    path = path.replaceFirst("/", "");
                    if (TextUtils.isEmpty(path)) {
                        path = null;
                    }
                }
                Trace.logInfo("path = " + path);
                intent.putExtra("DirectLoginStart_flag", true); // 起動タイプ種別
                intent.putExtra("DirectLoginParameter", path);  // 起動時パラメータ情報
            } else if ("wallet".equals(uri.getHost())) {
                // おさいふメイン画面
                intent.putExtra("WalletChargeStart_flag", true);
                // The full URI string is passed on so St0100 can read its parameters.
                intent.putExtra("WalletChargeParameter", uri.toString());
            } else if ("ply".equals(uri.getHost())) {
                //PLYから呼ばれた時
                intent.putExtra("PLYStart_flag", true); // 起動タイプ種別
            } else if ("iblockset".equals(uri.getHost())) {
                intent.putExtra("IBLockSetStart_flag", true);
            } else if ("transaction".equals(uri.getHost())) {
                intent.putExtra("TransactionStart_flag", true);
            } else if (uri.getHost() != null && uri.getHost().startsWith("webview")) {
                // WebView
                intent.putExtra("WebViewStart_flag", true);
                // Any host starting with "webview" matches, and the whole URI is forwarded.
                intent.putExtra("WebViewStartParameter", uri.toString());
            } else if (uri.getHost() != null && uri.getHost().startsWith("mypage")) {
                intent.putExtra("MyPageStart_flag", true);
            } else if ("cider".equals(uri.getHost())) {
                intent.putExtra("CiderStart_flag", true);
            } else if (uri.toString().equals("jibunmain://")) {
                // 外部から表示時
                intent.putExtra("OutSideStart_flag", true);
            } else {
                // 起動タイプ種別
                intent.putExtra("DirectLoginStart_flag", false);
                // An unrecognized URI sets most start flags to false explicitly rather than
                // leaving them absent.
                intent.putExtra("WalletChargeStart_flag", false);
                intent.putExtra("PLYStart_flag", false);             // 起動タイプ種別
                intent.putExtra("IBLockSetStart_flag", false);
                intent.putExtra("TransactionStart_flag", false);
                intent.putExtra("WebViewStart_flag", false);
                intent.putExtra("MyPageStart_flag", false);
                intent.putExtra("OutSideStart_flag", false);
            }

        }

        // -1 means the Intent carries no launch_from extra, which is taken as not a push launch.
        int launchCategory = prev.getIntExtra("launch_from", -1);
        if (launchCategory != -1) {
            // The URL and message are copied even when null, together with PushStart_flag.
            String urlData = prev.getStringExtra("push_data_url");
            String msgData = prev.getStringExtra("push_data_msg_text");

            intent.putExtra("launch_from", launchCategory);
            intent.putExtra("push_data_url", urlData);
            intent.putExtra("push_data_msg_text", msgData);
            intent.putExtra("PushStart_flag", true);
        }else {
            intent.putExtra("PushStart_flag", false);
        }
        // The routed Intent is stored only when AppState is ready, but it is started either way.
        if (!AppState.isNotReady()) {
            AppState.setPendingIntent(intent);
        }
        startActivity(intent);

        finish();
    }
}

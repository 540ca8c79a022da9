/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a status-bar
 * notification that opens St0180. onMessageReceived drops messages without a data payload. It then
 * flags the shared HTTP client in AppState as having received a push, and only after that builds
 * and posts the notification. The payload keys "url" and "msg_text" go into the launch intent, and
 * "msg_text" is also the notification body. API 26 and later use Notification.Builder with a
 * channel id, older releases use NotificationCompat, and both post under the same static id.
 */
package jp.co.norrevia.jibunmain.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.St0180;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class MyFcmListenerService extends FirebaseMessagingService {

    private NotificationManager notificationManager;
    /**
     * Static, so it is shared by every instance of the service; the increment in showNotification
     * decides which values it actually takes.
     */
    private static int notificationId = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // A message with an empty data map is ignored entirely, so no received flag is set and no
        // notification is shown.
        if (remoteMessage == null || remoteMessage.getData().isEmpty()) {
            return;
        }

        // The flag is set before the notification is built, so it is recorded even if building or
        // posting fails afterwards.
        markPushReceived();

        showNotification(remoteMessage);

    }

    /**
     * プッシュ通知を受信済にする
     */
    private void markPushReceived() {
        DebugLog.logEnter();

        try {

            // If AppState holds no HTTP client this throws NullPointerException, which is only
            // logged, so the notification is still shown.
            AppState.getHttpClient().setPushReceived(true);

        } catch (NullPointerException ne) {
            DebugLog.logInfo("PushInfo is null.");
        } catch (Exception e) {
            DebugLog.logError("ERROR : Exception occured.");
        }

        DebugLog.logExit();
    }

    /**
     * プッシュ通知を表示する
     */
    private void showNotification(RemoteMessage remoteMessage) {
        Map<String, String> pushData = remoteMessage.getData();

        DebugLog.logEnter();

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // NEW_TASK is needed because the activity is started from a service context; CLEAR_TOP
        // reuses an St0180 already in the task and drops the activities above it.
        Intent intent = new Intent(getApplicationContext(), St0180.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_st0180_from", 0);
        intent.putExtra("launch_from", 0);
        // Map.get returns null for an absent key, so St0180 can receive null for either extra.
        intent.putExtra("push_data_url", pushData.get("url"));
        intent.putExtra("push_data_msg_text", pushData.get("msg_text"));

        // The request code is always 0, so FLAG_CANCEL_CURRENT replaces any earlier pending intent
        // for St0180 and the newest extras win.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // api<26対応
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = new Notification.Builder(getApplicationContext())
                    // 以下、デフォルトを設定
                    .setWhen(System.currentTimeMillis())                            // 現在時刻
                    .setSmallIcon(R.drawable.icon_notification)                // ステータスバーのアイコン

                    .setTicker(getString(R.string.PUSH_NOTIFICATION_TICKER))        // 通知時のメッセージ
                    .setContentTitle(getString(R.string.PUSH_NOTIFICATION_TICKER))  // 通知のタイトル
                    .setContentText(pushData.get("msg_text")) // 通知本文
                    .setDefaults(
                            Notification.DEFAULT_LIGHTS
                                    | Notification.DEFAULT_SOUND
                                    | Notification.DEFAULT_VIBRATE)

                    .setAutoCancel(true) // 通知タップ後に通知を消す
                    .setContentIntent(pendingIntent)

                    .setChannelId("channel_id_push")
                    .build();

            // Starting from 0, the increment gives 1, which meets the test and resets the counter
            // to 0, so every notification is posted with id 0.
            if ((++notificationId) >= 1) {
                notificationId = 0;
            }

            // Cancelling id 0 first removes the previous push notification, so only the latest
            // message stays in the shade.
            notificationManager.cancel(notificationId);
            notificationManager.notify(notificationId, notification);

        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(R.drawable.icon_notification);
            builder.setTicker(getString(R.string.PUSH_NOTIFICATION_TICKER));
            builder.setContentTitle(getString(R.string.PUSH_NOTIFICATION_TICKER));
            builder.setContentText(pushData.get("msg_text"));
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setAutoCancel(true);
            builder.setContentIntent(pendingIntent);

            if ((++notificationId) >= 1) {
                notificationId = 0;
            }

            notificationManager.cancel(notificationId);
            notificationManager.notify(notificationId, builder.build());
        }

        DebugLog.logExit();
    }
}

/*
 * Relays push notifications and finishes in the same call that starts it. When the private static
 * launchedFromPush flag is clear and no dialog state is being restored, it starts LaunchActivity
 * and finishes. The push fields are forwarded only if the intent came from this class's own
 * notification. When the flag is set, it re-enables the HTTP client, posts a notification whose
 * tap reopens this activity with those push fields, clears the flag and finishes. onNewIntent
 * repeats the same routing for a running instance.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class St0180 extends Activity {
    private AlertDialog dialog;
    /**
     * Whether the dialog was visible at onStop, so onStart can show it again.
     */
    private boolean dialogShowing = false;
    private static int NOTIFICATION_ID = 0;
    /**
     * Selects the notification branch in onCreate and onNewIntent and is cleared after one
     * notification. It is private, so only this class can set it.
     */
    private static boolean launchedFromPush = false;

    private NotificationManager notificationManager;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();

		super.onCreate(savedInstanceState);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialogShowing = false;

        // True only when restoring an instance whose saved state recorded a visible dialog. In
        // that case the LaunchActivity redirect is skipped and the activity simply finishes.
        boolean isShowingDialog = savedInstanceState != null ? savedInstanceState.getBoolean("is_showing_dialog", false) : false;

        // getExtras() must be non-null here, because msg_text is read from it right away.
        Bundle extras = getIntent().getExtras();

        String msgText = extras.getString("msg_text");
        if(launchedFromPush == false && isShowingDialog == false){
            Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
            // start_st0180_from 0 marks an intent built by showPushNotification. Only then are
            // launch_from and the push URL and message passed on, with -1 and null as the read
            // defaults.
            if(getIntent().getIntExtra("start_st0180_from", -1) == 0){
                intent.putExtra("launch_from", getIntent().getIntExtra("launch_from", -1));
                intent.putExtra("push_data_url", getIntent().getStringExtra("push_data_url"));
                intent.putExtra("push_data_msg_text", getIntent().getStringExtra("push_data_msg_text"));
            }
            startActivity(intent);
            finish();
        } else {
            if(launchedFromPush){
                markPushRead();

                showPushNotification(extras);

                launchedFromPush = false;
            }
            finishSafely(msgText);
        }

        DebugLog.logExit();
    }

    /**
     * Turns the shared HTTP client back on. A NullPointerException is logged as info and any other
     * Exception as an error, so such a failure does not stop the notification step that follows.
     */
    private void markPushRead(){
        DebugLog.logEnter();
        try {
            AppState.getHttpClient().setEnabled(true);
        } catch (NullPointerException e) {
            DebugLog.logInfo("PushInfo is null.");
        } catch (Exception e) {
            DebugLog.logError("ERROR : Exception occured.");
        }

        DebugLog.logExit();
    }

    private void showPushNotification(Bundle extras){
        DebugLog.logEnter();

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Tapping the notification reopens this activity with start_st0180_from 0, which onCreate
        // and onNewIntent read as the sign to forward the push fields.
        Intent intent = new Intent(getApplicationContext(), St0180.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("start_st0180_from", 0);
        // launch_from is copied from the current intent; url and msg_text come from the push
        // extras, with empty-string defaults.
        intent.putExtra("launch_from",getIntent().getIntExtra("launch_from", -1));
        intent.putExtra("push_data_url", extras.getString("url",""));
        intent.putExtra("push_data_msg_text", extras.getString("msg_text",""));

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier matching pending intent
        // before this one is created, so a tap delivers the latest extras.
        PendingIntent pendingIntent =
                PendingIntent.getActivity(getApplicationContext(), 0,
                        intent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification;
        // Android O and later need a notification channel, so this branch sets channel_id_push;
        // older versions build the same content with NotificationCompat.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            notification = new Notification.Builder(getApplicationContext())
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_notification)
                    .setTicker(getString(R.string.PUSH_NOTIFICATION_TICKER))
                    .setContentTitle(getString(R.string.PUSH_NOTIFICATION_TICKER))
                    .setContentText(extras.getString("msg_text"))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setChannelId("channel_id_push")
                    .build();
            // Increment-then-reset keeps the id at 0 (0 becomes 1, then back to 0), so each new
            // notification cancels and replaces the previous one under the same id.
            NOTIFICATION_ID++;
            if(NOTIFICATION_ID >= 1){
                NOTIFICATION_ID = 0;
            }
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager.notify(NOTIFICATION_ID, notification);
        } else {
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
            notificationBuilder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.drawable.icon_notification)
                    .setTicker(getString(R.string.PUSH_NOTIFICATION_TICKER))
                    .setContentTitle(getString(R.string.PUSH_NOTIFICATION_TICKER))
                    .setContentText((CharSequence)extras.getString("msg_text"))
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);

            NOTIFICATION_ID++;
            if(NOTIFICATION_ID >= 1){
                NOTIFICATION_ID = 0;
            }
            notificationManager.cancel(NOTIFICATION_ID);
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build() );
        }

        DebugLog.logExit();
    }

    /**
     * Calls finish only when the activity is not already finishing.
     */
    private void finishSafely(String msgText) {
        DebugLog.logEnter();

        if (!isFinishing()) {
            finish();
        }

        DebugLog.logExit();
	}

	@Override
    protected void onStart() {
        DebugLog.logEnter();
        super.onStart();
        if(dialog != null && dialogShowing) {
            dialog.show();
        }
        DebugLog.logExit();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DebugLog.logEnter();
        super.onNewIntent(intent);

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        dialogShowing = false;

        // Same routing as onCreate, but it reads the new intent and has no saved-dialog check.
        if(launchedFromPush == false){
            Intent newIntent = new Intent(getApplicationContext(), LaunchActivity.class);
            if(intent.getIntExtra("start_st0180_from", -1) == 0){
                newIntent.putExtra("launch_from", intent.getIntExtra("launch_from", -1));
                newIntent.putExtra("push_data_url", intent.getStringExtra("push_data_url"));
                newIntent.putExtra("push_data_msg_text", intent.getStringExtra("push_data_msg_text"));
            }
            startActivity(newIntent);
            finish();
        } else {
            Bundle extras = intent.getExtras();
            String msgText = extras.getString("msg_text");

            markPushRead();

            showPushNotification(extras);

            launchedFromPush = false;

            // setIntent runs after showPushNotification, so the launch_from copied there came from
            // the intent that was current before this one.
            setIntent(intent);
            finishSafely(msgText);
        }

        DebugLog.logExit();
    }


    @Override
    protected void onStop() {
        DebugLog.logEnter();
        super.onStop();
        // Recorded before dismissing, so onStart knows to restore the dialog.
        dialogShowing = dialog != null && dialog.isShowing();
        if (dialogShowing){
            dialog.dismiss();
        }
        DebugLog.logExit();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        DebugLog.logEnter();
    	super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("is_showing_dialog", dialog != null && dialog.isShowing()); // ダイアログ表示有無状態を保存
        DebugLog.logExit();
    }

}

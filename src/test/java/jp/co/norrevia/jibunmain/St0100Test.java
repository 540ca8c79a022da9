package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-up check of St0100: permission, push question, IF 2 and the gates on its reply. */
@RunWith(RobolectricTestRunner.class)
public class St0100Test extends ScreensMzSupport {

    @Before
    public void recordDeviceId() {
        // LaunchActivity records the device id (the instance id on API 29 and later) before it
        // opens St0100.
        DeviceInfoUtil.deviceId = "358240051111110";
    }

    private St0100 open() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return Robolectric.buildActivity(St0100.class, new Intent()).setup().get();
    }

    /** Opens St0100, allows pushes at its question and answers the start-up request. */
    private St0100 startUp() throws Exception {
        St0100 st = open();
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(st.getString(R.string.St0160_MSG), shadowOf(question).getMessage());
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runComm(st, 2);
        return st;
    }

    private CharSequence lastMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void stoppedServiceShowsSt0110AndEnds() throws Exception {
        bank.serviceStatus = "OFF";
        St0100 st = startUp();
        assertEquals(st.getString(R.string.St0110_ERROR_MSG), lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(st.isFinishing());
    }

    @Test
    public void oldVersionShowsTheForcedUpdate() throws Exception {
        // AppConfig compares the 3rd and 4th digits of a nine-digit minimum with those of the app's code.
        bank.minVersionCode = 199990000;
        St0100 st = startUp();
        assertEquals(st.getString(R.string.St0120_ERROR_MSG), lastMessage());
    }

    @Test
    public void unsupportedOsShowsSt0130() throws Exception {
        bank.maxSdkVersion = Build.VERSION.SDK_INT - 1;
        St0100 st = startUp();
        assertEquals(st.getString(R.string.St0130_ERROR_MSG), lastMessage());
    }

    @Test
    public void deviceOnTheNonTargetListShowsSt0130() throws Exception {
        bank.nonTargetDevices.put(Build.MODEL, new String[]{String.valueOf(Build.VERSION.SDK_INT), server.getBaseUrl() + "/nontarget"});
        St0100 st = startUp();
        assertEquals(st.getString(R.string.St0130_ERROR_MSG), lastMessage());
    }

    @Test
    public void failedStartUpRequestShowsTheErrorAndEnds() throws Exception {
        St0100 st = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        serverStopped = true;
        runComm(st);
        assertEquals(st.getString(R.string.ERROR), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(st.isFinishing());
    }

    @Test
    public void declinedPushesStillSendTheStartUpRequest() throws Exception {
        St0100 st = open();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, AppState.getHttpClient().getPermission(st));
        assertEquals(2, shadowOf(st).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void deniedPhoneStatePermissionEnds() {
        St0100 st = Robolectric.buildActivity(St0100.class, new Intent()).setup().get();
        assertEquals(st.getString(R.string.CM0800_MSG), lastMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(st).getLastRequestedPermission().requestedPermissions[0]);
        st.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(st.isFinishing());
    }
}

package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as a user's launch runs it: LaunchActivity -> St0100 -> the push question -> the
 * start-up request IF 2 against the stand-in bank -> the notice to agree -> routing, which stops
 * in FidoSDKWrapper.deregister (hidden method names, README). Prints each screen it reaches with
 * its visible texts; the README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ScreensMzSupport {

    @Test
    public void startRunsFromTheLauncherToTheRoutingStop() throws Exception {
        // LaunchActivity hands over to St0100 at once, and the application's shadow queues the
        // intent it starts.
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        print("LaunchActivity", launcher.getWindow().getDecorView());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(St0100.class.getName(), next.getComponent().getClassName());

        // Granted before St0100 is built, so its setup finds the phone state permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        St0100 st = Robolectric.buildActivity(St0100.class, next).setup().get();
        print("St0100", st.getWindow().getDecorView());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        print("St0100 push question", question.getWindow().getDecorView());
        // The push question is answered with its negative button. Idling then runs the answer's
        // posted work before the request is run.
        question.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        runComm(st, 2);
        assertEquals(2, bank.received.get(0).ifId);
        assertEquals(1, AppState.getHttpClient().getPermission(st));   // pushes allowed

        Dialog sheet = ShadowDialog.getLatestDialog();
        print("St0100 notice", sheet.getWindow().getDecorView());
        // The notice must show the first text the bank lists under N001.
        assertEquals(bank.notices.get("N001")[0], ((TextView) sheet.findViewById(R.id.ST0140_MESSAGE)).getText().toString());
        ((CheckBox) sheet.findViewById(R.id.ST0140_CHECKBOX)).setChecked(true);
        // Stays null if the OK tap returns normally, which fails the assertion below.
        Throwable stop = null;
        try {
            sheet.findViewById(R.id.ST0140_OK_BUTTON).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            // kycasm's PreferenceUtils rethrows the NoSuchMethodException unchecked
            stop = e;
        }
        // Walks the cause chain down to the NoSuchMethodException. If none is in the chain, stop
        // ends as null and the assertion fails.
        while (stop != null && !(stop instanceof NoSuchMethodException)) {
            stop = stop.getCause();
        }
        System.out.println("== routing stops: " + stop);
        assertTrue(stop instanceof NoSuchMethodException);
    }

    /**
     * Prints the screen's visible, non-empty texts in depth-first order.
     */
    private static void print(String screen, View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + screen + ": " + texts);
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

package jp.co.norrevia.jibunmain;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The smartphone ATM amount keypad, opened from the ATM menu after its balance request IF 14. */
@RunWith(RobolectricTestRunner.class)
public class Sa0400Test extends ScreensMzSupport {

    @Test
    public void keypadBuildsTheAmountToWithdraw() throws Exception {
        signedIn();
        Intent balances = new Intent(AppState.getAppContext(), CommActivity.class).putExtra("IF_ID", 14);
        assertEquals(0, shadowOf(run(balances)).getResultCode());

        Sa0400 keypad = Robolectric.buildActivity(Sa0400.class, new Intent(AppState.getAppContext(), Sa0400.class)).setup().get();
        keypad.getWindow().getDecorView().findViewWithTag("3").performClick();
        keypad.findViewById(R.id.BUTTON_YEN_MAN).performClick();
        for (String digit : new String[]{"5", "0", "0", "0"}) {
            keypad.getWindow().getDecorView().findViewWithTag(digit).performClick();
        }
        assertEquals(WebViewActivity2.formatMoney(keypad, 35000),
                text(keypad, R.id.DISP_MONEY));

        keypad.findViewById(R.id.BUTTON_NEXT).performClick();
        ShadowActivity.IntentForResult next = shadowOf(keypad).getNextStartedActivityForResult();
        assertEquals(Sa0500.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1450, next.requestCode);
        assertEquals(35000L, next.intent.getLongExtra("KEY_MONEY", 0));
        assertEquals("D", next.intent.getStringExtra("KEY_KIND"));
    }

    @Test
    public void anAmountOverTheBalanceKeepsShowingTheBalanceWhenTheScreenTurns() throws Exception {
        signedIn();
        Intent balances = new Intent(AppState.getAppContext(), CommActivity.class).putExtra("IF_ID", 14);
        assertEquals(0, shadowOf(run(balances)).getResultCode());

        ActivityController<Sa0400> screen = Robolectric.buildActivity(Sa0400.class, new Intent(AppState.getAppContext(), Sa0400.class)).setup();
        for (String digit : new String[]{"9", "9", "9"}) {
            screen.get().getWindow().getDecorView().findViewWithTag(digit).performClick();
        }
        screen.get().findViewById(R.id.BUTTON_YEN_MAN).performClick();
        idle();
        String balance = WebViewActivity2.formatMoney(screen.get(), server.getBank().yenBalance);
        assertEquals(screen.get().getString(R.string.SA0410_MESSAGE, balance), message(screen.get()));

        screen.recreate();
        idle();
        assertEquals(screen.get().getString(R.string.SA0410_MESSAGE, balance), message(screen.get()));
    }

    private static String message(Sa0400 keypad) {
        DialogFragment dialog = (DialogFragment) keypad.getFragmentManager().findFragmentByTag("SA0400");
        return ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
    }
}

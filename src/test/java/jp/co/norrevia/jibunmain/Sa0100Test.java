package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smartphone ATM menu Sa0100, opened from the menu: it opens only while the bank's ATM service is on. */
@RunWith(RobolectricTestRunner.class)
public class Sa0100Test extends ScreensMzSupport {

    private Sa0100 open() throws Exception {
        started();
        CommActivityTest.register(server);
        CommActivityTest.login(server);
        return menu();
    }

    private static Sa0100 menu() {
        return Robolectric.buildActivity(Sa0100.class, new Intent(AppState.getAppContext(), Sa0100.class)).setup().get();
    }

    @Test
    public void atmServiceStatusOfTheStartUpReplyGatesTheMenu() throws Exception {
        bank.customerName = "ジブン\u3000ハナコ";
        Sa0100 menu = open();
        String name = ((TextView) menu.findViewById(R.id.MP0100_ACCOUNT_NAME)).getText().toString();
        assertTrue(name, name.startsWith(bank.customerName));   // the bank's account on its card
        // past the status check, the first visit shows the tutorial
        ShadowActivity.IntentForResult next = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(SimpleTutorialActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1412, next.requestCode);

        bank.atmServiceStatus = "OFF";
        assertNull(shadowOf(open()).getNextStartedActivityForResult());
    }

    @Test
    public void termsAgreedToOnceLetTheNextVisitReachTheKeypad() throws Exception {
        started();
        CommActivityTest.register(server);
        CommActivityTest.login(server);
        // the transaction token activated as Ta0200 does it (IF 1101, 1201)
        Intent activation = new Intent(AppState.getAppContext(), BatchCommActivity.class)
                .putExtra("IF_ID", new int[] {1101, 1201}).putExtra("KEY_ACTIVATION_PASSWORD", bank.activationPassword);
        assertEquals(0, finish(Robolectric.buildActivity(BatchCommActivity.class, activation).setup().get()));

        Sa0100 menu = menu();
        ShadowActivity.IntentForResult shown = shadowOf(menu).getNextStartedActivityForResult();
        Activity tutorial = Robolectric.buildActivity(SimpleTutorialActivity.class, shown.intent).setup().get();
        runComm(tutorial);                                                  // IF 1301
        tutorial.findViewById(R.id.tutorial_button).performClick();
        shadowOf(menu).receiveResult(shown.intent, shadowOf(tutorial).getResultCode(), shadowOf(tutorial).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        shown = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1420, shown.requestCode);
        Sa0200 terms = Robolectric.buildActivity(Sa0200.class, shown.intent).setup().get();
        WebView page = terms.findViewById(R.id.SA0200_WEBVIEW);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        View agree = terms.findViewById(R.id.SA0200_BUTTON_AGREE);
        assertFalse(agree.isEnabled());
        terms.findViewById(R.id.CheckBox01).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        shadowOf(menu).receiveResult(shown.intent, shadowOf(terms).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        runComm(menu);                                                      // IF 17

        // the next visit passes the terms: withdrawing opens the amount keypad
        Sa0100 again = menu();
        assertEquals(900, runComm(again).requestCode);                      // IF 1301, 17
        ArrayList<View> withdraw = new ArrayList<>();
        again.getWindow().getDecorView().findViewsWithText(withdraw, "Withdraw", View.FIND_VIEWS_WITH_TEXT);
        withdraw.get(0).performClick();
        shown = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Sa0400.class.getName(), shown.intent.getComponent().getClassName());
        assertEquals(1440, shown.requestCode);
    }

    @Test
    public void onlyTheAiTutorialShowsItsSwitch() throws Exception {
        ShadowActivity.IntentForResult atm = shadowOf(open()).getNextStartedActivityForResult();
        Activity atmTutorial = Robolectric.buildActivity(SimpleTutorialActivity.class, atm.intent).setup().get();
        assertFalse(atmTutorial.findViewById(R.id.tutorial_toggle_button).isShown());

        // the AI foreign currency page, as the product pages open it
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Br0100.launch(page, page.getString(R.string.MENU_AI_FOREIGN_CURRENCY), AppState.getLifecycleManager().getMenuEntry(180, 0), true, 10001);
        Br0100 web = Robolectric.buildActivity(Br0100.class, shadowOf(page).getNextStartedActivityForResult().intent).setup().get();
        ShadowActivity.IntentForResult ai = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1600, ai.requestCode);
        Activity aiTutorial = Robolectric.buildActivity(SimpleTutorialActivity.class, ai.intent).setup().get();
        assertTrue(aiTutorial.findViewById(R.id.tutorial_toggle_button).isShown());
    }
}

package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.security.Security;

import jp.co.norrevia.jibunmain.session.AppState;
import standin.keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The smartphone ATM menu Sa0100, opened from the menu: it opens only while the bank's ATM service is on. */
@RunWith(RobolectricTestRunner.class)
public class Sa0100Test extends ScreensMzSupport {

    private Sa0100 open() throws Exception {
        signedIn();
        return menu();
    }

    private static Sa0100 menu() {
        return Robolectric.buildActivity(Sa0100.class, new Intent(AppState.getAppContext(), Sa0100.class)).setup().get();
    }

    @Test
    public void atmServiceStatusOfTheStartUpReplyGatesTheMenu() throws Exception {
        bank.customerName = "ジブン\u3000ハナコ";
        Sa0100 menu = open();
        String name = text(menu, R.id.MP0100_ACCOUNT_NAME);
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
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        signedIn();
        // the transaction token activated as Ta0200 does it (IF 1101, 1201)
        Intent activation = new Intent(AppState.getAppContext(), BatchCommActivity.class)
                .putExtra("IF_ID", new int[] {1101, 1201}).putExtra("KEY_ACTIVATION_PASSWORD", bank.activationPassword);
        assertEquals(0, shadowOf(run(activation)).getResultCode());

        Sa0100 menu = menu();
        Activity tutorial = next(menu, SimpleTutorialActivity.class);
        runComm(tutorial);                                                  // IF 1301
        tutorial.findViewById(R.id.tutorial_button).performClick();
        back(menu, tutorial);

        ShadowActivity.IntentForResult shown = shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(1420, shown.requestCode);
        Sa0200 terms = Robolectric.buildActivity(Sa0200.class, shown.intent).setup().get();
        WebView page = terms.findViewById(R.id.SA0200_WEBVIEW);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        View agree = terms.findViewById(R.id.SA0200_BUTTON_AGREE);
        assertFalse(agree.isEnabled());
        terms.findViewById(R.id.CheckBox01).performClick();
        assertTrue(agree.isEnabled());
        agree.performClick();
        back(menu, terms);
        runComm(menu);                                                      // IF 17

        // the next visit passes the terms: withdrawing opens the amount keypad
        Sa0100 again = menu();
        runComm(again, 900);                      // IF 1301, 17
        withText(again.getWindow(), "Withdraw").performClick();
        shown = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(Sa0400.class.getName(), shown.intent.getComponent().getClassName());
        assertEquals(1440, shown.requestCode);
    }

    @Test
    public void onlyTheAiTutorialShowsItsSwitch() throws Exception {
        Activity atmTutorial = next(open(), SimpleTutorialActivity.class);
        assertFalse(atmTutorial.findViewById(R.id.tutorial_toggle_button).isShown());

        // the AI foreign currency page, as the product pages open it
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        Br0100.launch(page, page.getString(R.string.MENU_AI_FOREIGN_CURRENCY), AppState.getLifecycleManager().getMenuEntry(180, 0), true, 10001);
        Br0100 web = next(page, Br0100.class);
        ShadowActivity.IntentForResult ai = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(1600, ai.requestCode);
        Activity aiTutorial = Robolectric.buildActivity(SimpleTutorialActivity.class, ai.intent).setup().get();
        assertTrue(aiTutorial.findViewById(R.id.tutorial_toggle_button).isShown());
    }
}

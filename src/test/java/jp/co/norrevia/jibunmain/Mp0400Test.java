package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.felicanetworks.mfc.Felica;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.norrevia.jibunmain.session.AppState;

/** The debit card screen from the menu (IF 1867): its banner list (IF 501), then a tap on the card (IF 1868, 6001). */
@RunWith(RobolectricTestRunner.class)
public class Mp0400Test {
    /**
     * The rule's server holds the bank record that the tests change before the screens read it.
     */
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(true);

    @Test
    public void tapOnTheCardShowsTheBanksCardNumber() throws Exception {
        // A 16-digit number whose last digit is 7, which is what the sixteenth digit image is
        // checked against.
        app.server.getBank().cardNo = "4980000011112227";
        TimelineRootActivity menu = Robolectric.buildActivity(TimelineRootActivity.class, new Intent(AppState.getAppContext(),
                TimelineRootActivity.class).putExtra("INTENT_INITIAL_CATEGORY", 4).putExtra("INTENT_INITIAL_SUBCATEGORY_INDEX", 1)).setup().get();
        // Every request the menu starts while opening is run first. Otherwise the request run next
        // could be one of them instead of the tap's IF 1867.
        while (shadowOf(menu).peekNextStartedActivityForResult() != null) {    // what the menu asks for as it opens
            ScreensMzSupport.runComm(menu);
        }
        // Every row carrying the debit card label is clicked, since the loop does not stop at the
        // first. Exactly one such row is expected.
        for (View row : ScreensMzSupport.rows(menu.findViewById(R.id.ME0200_RECYCLER))) {    // one tap on the debit card row
            ArrayList<View> word = new ArrayList<>();
            row.findViewsWithText(word, menu.getString(R.string.ME0200_TEXT_MP0400), View.FIND_VIEWS_WITH_TEXT);
            if (!word.isEmpty()) {
                row.performClick();
            }
        }
        // 0 here, against the -1 a refused registration gives in Rg0300Test.
        assertEquals(0, ScreensMzSupport.runComm(menu, 1867));    // IF 1867: the bank's card record
        Mp0400 screen = ScreensMzSupport.next(menu, Mp0400.class);
        assertEquals(0, ScreensMzSupport.runComm(screen));    // IF 501
        // Without a FeliCa chip there is no card to make the main one: the screen does not offer it.
        assertFalse(screen.findViewById(R.id.MP0400_SELECT_TO_MAIN_CARD_LAYOUT).isShown());

        screen.findViewById(R.id.MP0100_CARD_INFO_REGION).performClick();
        assertEquals(0, ScreensMzSupport.runComm(screen));    // IF 1868, 6001
        ImageView lastDigit = (ImageView) screen.findViewById(R.id.MP0100_CARD_NO_16);
        // CARD_NO_16 is the last of the sixteen digit images. For "…2227" it must be built from
        // the digit-7 drawable.
        assertEquals(R.drawable.mp_debit_digit_7, shadowOf(lastDigit.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addToGooglePayAnswersNotAvailable() throws Exception {
        // Felica.chip is static and outlives the test, so noFelica clears it after every test.
        Felica.chip = new HashMap<>();    // a phone with FeliCa: the card can go to the wallet
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        Mp0400.startDebitCardScreen(menu, 10001);
        Mp0400 screen = ScreensMzSupport.next(menu, Mp0400.class);
        assertEquals(0, ScreensMzSupport.runComm(screen));    // IF 501
        ScreensMzSupport.withText(screen.getWindow(), "Pay with phone").performClick();
        Mp0600 pay = ScreensMzSupport.next(screen, Mp0600.class);
        ScreensMzSupport.withText(pay.getWindow(), "Add to wallet").performClick();
        assertEquals(0, ScreensMzSupport.runComm(pay));       // IF 1868, 6001
        AlertDialog answer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(pay.getString(R.string.MP0620_MESSAGE), shadowOf(answer).getMessage().toString());
    }

    @After
    public void noFelica() {
        // Put back so later tests run as a phone without FeliCa, as the first test expects.
        Felica.chip = null;
    }
}

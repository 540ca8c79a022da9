package jp.co.norrevia.jibunmain.storage;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SecureStorageTest {

    private static CardInfo card(Activity activity, String number) {
        CardInfo card = new CardInfo(activity);
        card.setCardNumber(number);
        return card;
    }

    @Test
    public void aSavedPaymentQueryIsReadBackOnlyWithTheSameCard() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.initialize(activity);
        AppState.setCardInfo(card(activity, "1234567890123456"));
        String query = "DISPTYPE=DISPTYPE_spappli&EDYNO=1234567890123456&retryFlag=1";

        assertTrue(new SecureStorage(activity).save(query));
        assertEquals(query, new SecureStorage(activity).load());

        AppState.setCardInfo(card(activity, "6543210987654321"));
        assertNotEquals(query, new SecureStorage(activity).load());
    }
}

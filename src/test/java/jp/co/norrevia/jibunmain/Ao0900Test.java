package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import jp.co.norrevia.jibunmain.events.CardState;
import jp.co.norrevia.jibunmain.events.CardType;
import jp.co.norrevia.jibunmain.server.StandInBankServer;

/** The applicant's input of the account opening, opened as Ao0600 opens it (request 1910). */
@RunWith(RobolectricTestRunner.class)
public class Ao0900Test {
    private StandInBankServer server;
    private Ao0900 screen;

    @Before
    public void setUp() throws Exception {
        server = CommActivityTest.startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Ao0900.class);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.SKIPPED_LIVENESS), false);
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.BACK_SIDE_DESCRIPTION), false);
        CardState card = new CardState();
        card.cardType = CardType.LICENCE;
        intent.putExtra(RuntimeEnvironment.getApplication().getString(R.string.AO_ADDITIONAL_DATA), card);
        screen = Robolectric.buildActivity(Ao0900.class, intent).setup().get();
        fill(R.id.EditTextName1, "山田");
        fill(R.id.EditTextName2, "太郎");
        fill(R.id.EditTextName3, "ヤマダ");
        fill(R.id.EditTextName4, "タロウ");
        fill(R.id.EditTextSex, screen.getString(R.string.AO_INPUT_GENDER_MALE));
        fill(R.id.EditTextBirthday, "1990/04/07");
        fill(R.id.EditTextPostalCode, "1000005");
        fill(R.id.EditTextPrefectures, "東京都");
        fill(R.id.EditTextCity, "千代田区");
        fill(R.id.EditTextBlock, "丸の内１－１");
        fill(R.id.EditTextMobile, "09012345678");
        fill(R.id.EditTextEmail, "taro@mail.example");
        fill(R.id.EditTextReEmail, "taro@mail.example");
        fill(R.id.TextJob, screen.getResources().getStringArray(R.array.AO_INPUT_JOB_PICKER_LIST)[0]);
        ((CheckBox) screen.findViewById(R.id.CheckBoxPurpose1)).setChecked(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void fill(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void acceptedInputGoesOnToThePinScreen() throws Exception {
        screen.onClickNext(null);
        android.app.Activity comm = CommActivityTest.runFor(screen);
        assertEquals(0, shadowOf(comm).getResultCode());
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Ao1000.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(1911, next.requestCode);
    }

    @Test
    public void mobileNumberOutsideTheMobilePrefixesIsRejected() {
        fill(R.id.EditTextMobile, "06012345678");
        screen.onClickNext(null);
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
    }
}

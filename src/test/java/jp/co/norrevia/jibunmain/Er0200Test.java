package jp.co.norrevia.jibunmain;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.felicanetworks.mfc.Felica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The e-money reader, opened as the menu's ER0200 opens it: the phone has no NFC reader, so it
 * reads the phone's own chip through the FeliCa service, trying the e-money types in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class Er0200Test extends ScreensMzSupport {

    private Er0200 read() {
        // Built after the consent has been given once, so it opens straight to the read button.
        Er0200 reader = Robolectric.buildActivity(Er0200.class, new Intent(AppState.getAppContext(), Er0200.class)).setup().get();
        reader.findViewById(R.id.ER0200_BUTTON_READ).performClick();
        // Two seconds of main looper time let the read through the FeliCa service complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return reader;
    }

    @Test
    public void showsTheEdyAndTheTransitChip() throws Exception {
        started();
        Ec0100Test.felicaService();
        // The first opening shows the consent dialog; checking it and pressing OK records the
        // consent, and this instance is then finished.
        Er0200 terms = Robolectric.buildActivity(Er0200.class, new Intent(AppState.getAppContext(), Er0200.class)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.ER0210_CHECKBOX)).setChecked(true);
        withText(dialog.getWindow(), "OK").performClick();
        terms.finish();

        Felica.chip = Ec0100Test.edyChip("0123456789ABCDEF", 1500);
        Er0200 reader = read();
        assertEquals("1,500", text(reader, R.id.ER0200_BALANCE));
        assertEquals(reader.getString(R.string.ER0200_EDY_NO, "0123 4567 89AB CDEF"), text(reader, R.id.ER0200_NO));

        // Bytes 10 and 11 hold the balance little-endian: 0x0bb8 is 3000, shown as "3,000".
        byte[] transit = new byte[16];
        transit[10] = (byte) 0xb8;
        transit[11] = 0x0b;
        Map<Integer, byte[][]> services = Collections.singletonMap(0x090f, new byte[][] {transit});
        Felica.chip = Collections.singletonMap(0x0003, services);
        reader = read();
        assertEquals("3,000", text(reader, R.id.ER0200_BALANCE));
        // A transit chip has no Edy number, so the number area is hidden.
        assertEquals(View.GONE, reader.findViewById(R.id.ER0200_NO_AREA).getVisibility());
    }
}

package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.felicanetworks.mfc.Felica;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Edy screen, opened as the menu's EDY_CHARGE opens it, shows the phone's chip and charges it
 * from the yen account through the bank's payment forms (IF 1010-1014).
 */
@RunWith(RobolectricTestRunner.class)
public class Ec0100Test extends ScreensMzSupport {

    /** A chip with an Edy system: the number (16 hex digits), the balance and history records {code, day, amount}. */
    static Map<Integer, Map<Integer, byte[][]>> edyChip(String number, int balance, int[]... history) {
        Map<Integer, byte[][]> services = new HashMap<>();
        ByteBuffer id = ByteBuffer.allocate(16).putLong(2, Long.parseUnsignedLong(number, 16));
        services.put(0x110b, new byte[][] {id.array()});
        services.put(0x1317, new byte[][] {ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(0, balance).array()});
        byte[][] records = new byte[6][16];
        for (int i = 0; i < history.length; i++) {
            ByteBuffer.wrap(records[i]).put(0, (byte) history[i][0]).putInt(4, history[i][1] << 17 | 36000).putInt(8, history[i][2]);
        }
        services.put(0x170f, records);
        Map<Integer, Map<Integer, byte[][]>> chip = new HashMap<>();
        chip.put(0xfe00, services);
        return chip;
    }

    /** The system binds the FeliCa service of the phone. */
    static void felicaService() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Felica.class),
                Robolectric.setupService(Felica.class).onBind(null));
    }

    @Test
    public void showsTheBalanceNumberAndHistoryOfTheChip() throws Exception {
        started();
        felicaService();
        Felica.chip = edyChip("0123456789ABCDEF", 1500, new int[] {2, 9831, 1000}, new int[] {32, 9835, 500});
        Ec0100 edy = Robolectric.buildActivity(Ec0100.class, new Intent(RuntimeEnvironment.getApplication(), Ec0100.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1,500", text(edy, R.id.EC0100_EDY_BALANCE));
        assertEquals("0123 4567 89AB CDEF", text(edy, R.id.EC0100_EDY_NO));
        View row2 = edy.findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_02);
        assertEquals("2026/12/05 10:00", text(row2, R.id.EC0100_HISTORY_DATE_TEXTVIEW));
        assertEquals("-500", text(row2, R.id.EC0100_HISTORY_AMOUNT_TEXTVIEW));
        assertEquals(View.GONE, edy.findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_03).getVisibility());

        Felica.chip = edyChip("1111222233334444", 42000, new int[] {4, 9840, 25000});
        withText(edy.getWindow(), "Reload").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("42,000", text(edy, R.id.EC0100_EDY_BALANCE));
        assertEquals("1111 2222 3333 4444", text(edy, R.id.EC0100_EDY_NO));
        assertEquals("+25,000", ((TextView) edy.findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_01)
                .findViewById(R.id.EC0100_HISTORY_AMOUNT_TEXTVIEW)).getText().toString());
        assertEquals(View.GONE, edy.findViewById(R.id.EC0100_HISTORY_LINEARLAYOUT_02).getVisibility());

        Felica.chip = null;
        withText(edy.getWindow(), "Reload").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(edy.getString(R.string.EC0110_NO_FELICA),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void chargeDebitsTheYenAccountThroughThePaymentForms() throws Exception {
        signedIn();
        for (HashMap<String, String> edyApp : AppState.getHelper().getExtraRecords()) {
            PackageInfo installed = new PackageInfo();
            installed.packageName = edyApp.keySet().iterator().next();
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        }
        felicaService();
        Felica.chip = edyChip("0123456789ABCDEF", 45000);
        Ec0100 edy = Robolectric.buildActivity(Ec0100.class, new Intent(RuntimeEnvironment.getApplication(), Ec0100.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        withText(edy.getWindow(), "Charge").performClick();

        Ec0200 terms = next(edy, Ec0200.class);
        WebView page = terms.findViewById(R.id.EC0200_WEBVIEW);
        shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
        terms.findViewById(R.id.EC0200_CHECKBOX).performClick();
        withText(terms.getWindow(), "Agree").performClick();
        Ec1200 wallet = next(terms, Ec1200.class);
        runComm(wallet);
        Ec0300 pin = next(wallet, Ec0300.class);
        ((EditText) pin.findViewById(R.id.EditText01)).setText(bank.ibPassword);
        withText(pin.getWindow(), "OK").performClick();
        runComm(pin);

        Ec0400 amount = next(pin, Ec0400.class);
        EditText charge = amount.findViewById(R.id.EC0400_CHARGE);
        charge.setText("6000");
        withText(amount.getWindow(), "Next").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(amount.getString(R.string.EC0420_MSG01),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // typed on a keyboard with letters: a stray key is not taken into the amount
        charge.setText("");
        charge.requestFocus();
        for (int key : new int[] {KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_0}) {
            charge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            charge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        withText(amount.getWindow(), "Next").performClick();
        runComm(amount);
        Ec0500 confirm = next(amount, Ec0500.class);
        assertEquals("50,000", text(confirm, R.id.EC0500_EDY_BALANCE_AFTER_CHARGE));
        long before = bank.yenBalance;
        withText(confirm.getWindow(), "Charge").performClick();
        runComm(confirm);
        assertEquals(before - 5000, bank.yenBalance);
    }
}

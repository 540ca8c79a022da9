package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A withdrawal at the smartphone ATM, from the intent Sa0400 builds with the amount typed. */
@RunWith(RobolectricTestRunner.class)
public class Sa0500Test extends ScreensMzSupport {

    @Test
    public void withdrawalLowersTheBalanceThatAb0100Shows() throws Exception {
        signedIn();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity keypad = Robolectric.buildActivity(Activity.class).setup().get();
        Sa0500.start(keypad, "D", 30000, 1450);
        Sa0500 atm = next(keypad, Sa0500.class);
        runComm(atm, 1841);

        // the camera reads the ATM's code: an ATM company the bank does not name is refused
        Field field = Sa0500.class.getDeclaredField("barcodeCallback");
        field.setAccessible(true);
        BarcodeCallback scanner = (BarcodeCallback) field.get(atm);
        scanner.barcodeResult(new BarcodeResult(new Result("XXXX0000000000000000001", null, null, BarcodeFormat.QR_CODE), null));
        assertNull(shadowOf(atm).getNextStartedActivityForResult());
        // the refusal's dialog ends the screen, so the ATM's own code is read on the screen opened again
        Sa0500.start(keypad, "D", 30000, 1450);
        atm = next(keypad, Sa0500.class);
        runComm(atm, 1841);
        scanner = (BarcodeCallback) field.get(atm);
        scanner.barcodeResult(new BarcodeResult(new Result("SVNB0000000000000000001", null, null, BarcodeFormat.QR_CODE), null));
        runComm(atm, 1851);
        Intent done = shadowOf(atm).getNextStartedActivityForResult().intent;
        assertEquals(bank.atmCompanies.get("SVNB")[0], done.getStringExtra("KEY_COMPANY_CODE"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Ab0100.start(host, 10001);
        Ab0100 balance = next(host, Ab0100.class);
        runComm(balance);
        // 1,234,567 yen less 30,000, 250,000 USD at the bank's bid 150.12 and 120,000 EUR at 162.30
        assertEquals("58,210,567",
                text(balance, R.id.AB0100_TOTAL_MONEY));
    }
}

package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.security.Security;

import jp.co.norrevia.jibunmain.session.AppState;
import standin.keystore.AndroidKeyStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The transaction approval entry Ta0000, opened from the menu with Ta0000.start. */
@RunWith(RobolectricTestRunner.class)
public class Ta0000Test extends ScreensMzSupport {

    @Test
    public void pendingTransferIsFetchedForApproval() throws Exception {
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        started();
        // IF 1401 runs once the transaction token is activated, as Ta0200 does it (IF 1101, 1201)
        assertEquals(0, shadowOf(run(new Intent(AppState.getAppContext(), BatchCommActivity.class)
                .putExtra("IF_ID", new int[] {1101, 1201}).putExtra("KEY_ACTIVATION_PASSWORD", bank.activationPassword))).getResultCode());
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        Ta0000.start(menu, "TimelineRootActivity", 500);
        Ta0000 entry = next(menu, Ta0000.class);

        runComm(entry, 900);
        assertEquals(9402, shadowOf(entry).getResultCode());
        assertEquals("1", AppState.getFileCache().getPrimaryInfo().getKind());
        assertEquals(bank.pendingTransfer[0], AppState.getFileCache().getPrimaryInfo().getLastName());
    }
}

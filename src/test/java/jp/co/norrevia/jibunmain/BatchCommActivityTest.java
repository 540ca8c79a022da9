package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norrevia.jibunmain.server.StandInBankServer;

/** A batch of IFs stops at the first one that fails, each IF's own code in the result. */
@RunWith(RobolectricTestRunner.class)
public class BatchCommActivityTest {
    @Rule
    public final CommActivityTest.RegisteredApp app = new CommActivityTest.RegisteredApp(false);

    @Test
    public void wrongPinStopsTheBatchBeforeTheNextIf() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchCommActivity.class);
        intent.putExtra("IF_ID", new int[] {12, 2000});
        intent.putExtra("KEY_PIN", "0000");
        Activity batch = ScreensMzSupport.run(intent);

        int code = shadowOf(batch).getResultCode();
        assertNotEquals(0, code);
        Intent data = shadowOf(batch).getResultIntent();
        assertEquals(code, data.getIntExtra("12", 0));
        assertFalse(data.hasExtra("2000"));
        for (StandInBankServer.Received r : app.server.getBank().received) {
            assertNotEquals(2000, r.ifId);
        }
    }
}

package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.norrevia.jibunmain.server.StandInBankServer;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * CommActivity runs one IF against the stand-in bank. The static helpers start the app and register
 * (and sign in) this device.
 */
@RunWith(RobolectricTestRunner.class)
public class CommActivityTest {
    /**
     * This field is static and shared: setUp replaces it for each test, and tearDown stops it.
     */
    static StandInBankServer server;

    /** Starts the stand-in bank and sets up the app state as the start screen does. */
    static StandInBankServer startApp() throws Exception {
        StandInBankServer s = StandInBankServer.start();
        // The permission is granted before LaunchActivity runs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LaunchActivity.class).setup();
        // This lets the work the launch posted finish before AppState is set up.
        shadowOf(Looper.getMainLooper()).idle();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppState.initialize(host);
        // The started activities are recorded for the whole app: the start's St0100 is dropped.
        while (shadowOf(host).getNextStartedActivityForResult() != null) {
        }
        while (shadowOf(host).getNextStartedActivity() != null) {
        }
        return s;
    }

    /** Registers this device as the registration screen Rg0300 does (IF 11). */
    static void register(StandInBankServer s) throws Exception {
        StandInBankServer.Bank bank = s.getBank();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommActivity.class);
        intent.putExtra("IF_ID", 11);
        intent.putExtra("KEY_CRN", bank.crn);
        intent.putExtra("KEY_ACCOUNTPIN", bank.accountPin);
        intent.putExtra("KEY_IB_PASSWORD", bank.ibPassword);
        intent.putExtra("KEY_DOB", "1980/04/01");
        intent.putExtra("KEY_PIN", bank.loginPin);
        // Result code 0 means the registration request succeeded.
        assertEquals(0, shadowOf(ScreensMzSupport.run(intent)).getResultCode());
    }

    /** Logs in with the bank's PIN as the login screen's batch does (IF 12, 2000). */
    static void login(StandInBankServer s) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchCommActivity.class);
        // The batch runs these IFs in the order given, login first.
        intent.putExtra("IF_ID", new int[] {12, 2000});
        intent.putExtra("KEY_PIN", s.getBank().loginPin);
        assertEquals(0, shadowOf(ScreensMzSupport.run(intent)).getResultCode());
    }

    /** For each test: the started app with this device registered (and signed in), the bank stopped after. */
    static class RegisteredApp extends ExternalResource {
        private final boolean signedIn;
        StandInBankServer server;

        RegisteredApp(boolean signedIn) {
            this.signedIn = signedIn;
        }

        @Override
        protected void before() throws Throwable {
            server = startApp();
            // If before() throws, after() is not run, so the bank is stopped here and the error is
            // passed on.
            try {
                register(server);
                if (signedIn) {
                    login(server);
                }
            } catch (Throwable e) {
                server.stop();
                throw e;
            }
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /**
     * This builds a CommActivity intent for the given IF, with no other extras.
     */
    static Intent comm(int ifId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommActivity.class);
        intent.putExtra("IF_ID", ifId);
        return intent;
    }

    @Before
    public void setUp() throws Exception {
        server = startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void backKeyCancelsTheRequest() {
        // The bank holds its reply while the test holds its state, so the back key comes first.
        synchronized (server.getBank()) {
            Activity comm = Robolectric.buildActivity(CommActivity.class, comm(14)).setup().get();
            comm.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
            assertTrue(comm.isFinishing());
            // A back-key cancel finishes the screen with result code -4.
            assertEquals(-4, shadowOf(comm).getResultCode());
        }
    }
}

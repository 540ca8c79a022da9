package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.server.StandInBankServer;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in bank server and sets up what the start (LaunchActivity and St0100) leaves
 * behind for the screens: analytics, AppState and the reply of the start-up request IF 2.
 */
public abstract class ScreensMzSupport {

    protected StandInBankServer server;
    protected StandInBankServer.Bank bank;
    protected boolean serverStopped;

    @Before
    public void startServer() throws Exception {
        server = StandInBankServer.start();
        bank = server.getBank();
    }

    @After
    public void stopServer() {
        if (!serverStopped) {
            server.stop();
        }
    }

    /** Does what LaunchActivity and St0100 do before they open a screen, then runs IF 2. */
    protected void started() throws InterruptedException {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsTracker.initFirebaseAnalytics(host);
        AppState.initialize(host);
        Intent startUp = new Intent(host, CommActivity.class).putExtra("IF_ID", 2);
        assertEquals(0, finish(Robolectric.buildActivity(CommActivity.class, startUp).setup().get()));
    }

    /** Idles the main looper until the activity has finished; returns its result code. */
    protected int finish(Activity activity) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getResultCode();
    }

    /** Runs the comm activity the screen started and hands its result back; returns the request. */
    @SuppressWarnings("unchecked")
    protected ShadowActivity.IntentForResult runComm(Activity screen) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        Class<? extends Activity> comm = (Class<? extends Activity>) Class.forName(started.intent.getComponent().getClassName());
        Activity running = Robolectric.buildActivity(comm, started.intent).setup().get();
        int result = finish(running);
        shadowOf(screen).receiveResult(started.intent, result, shadowOf(running).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    /** The shown view of the window (a screen's or a dialog's) whose text is the given word. */
    protected static View withText(Window window, String word) {
        ArrayList<View> found = new ArrayList<>();
        window.getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && word.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no shown view reads " + word);
    }
}

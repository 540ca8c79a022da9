package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import jp.co.norrevia.jibunmain.server.StandInBankServer;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in bank server before AppState (so ServerUrls names it) and runs one worker
 * thread the way CommActivity does: the calling screen is the callback, and the main looper is
 * idled while the worker waits for its reply.
 */
public abstract class ServerTestSupport {

    /** The calling screen: an Activity that is also the worker's callback. */
    public static class HostActivity extends Activity implements Runnable {
        public volatile boolean called;

        @Override
        public void run() {
            called = true;
        }
    }

    protected StandInBankServer server;
    protected StandInBankServer.Bank bank;

    @Before
    public void startServer() throws Exception {
        server = StandInBankServer.start();
        bank = server.getBank();
        AppState.initialize(host(0));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected HostActivity host(int ifId, Object... extras) {
        Intent intent = new Intent().putExtra("IF_ID", ifId);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            if (value instanceof java.util.ArrayList) {
                intent.putStringArrayListExtra((String) extras[i], (java.util.ArrayList<String>) value);
            } else {
                intent.putExtra((String) extras[i], (String) value);
            }
        }
        return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    }

    /** Starts the task and idles the main looper until it has posted its callback; returns the kind. */
    protected int run(HttpRequestThread task, HostActivity host) throws InterruptedException {
        task.setResultCode(1);
        task.start();
        long end = System.currentTimeMillis() + 20000;
        while (!host.called && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        task.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        if (!host.called) {
            throw new AssertionError("no callback from " + task.getClass().getSimpleName());
        }
        return task.getKind();
    }
}

package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.server.StandInBankServer;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in bank server and sets up what the start (LaunchActivity and St0100) leaves
 * behind for the screens: analytics, AppState and the reply of the start-up request IF 2. The static
 * helpers drive the screens the way the system would: start what a screen asked for, wait for its
 * worker, hand its result back.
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
    protected void started() throws Exception {
        // A plain activity gives the initializers a context; analytics and AppState have to be set
        // up before IF 2 runs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AnalyticsTracker.initFirebaseAnalytics(host);
        AppState.initialize(host);
        // IF 2 has to end with result code 0, or the setup fails here.
        assertEquals(0, shadowOf(run(CommActivityTest.comm(2))).getResultCode());
    }

    /** Does what the start leaves behind for a registered device, then signs in (IF 11; 12, 2000). */
    protected void signedIn() throws Exception {
        started();
        CommActivityTest.register(server);
        CommActivityTest.login(server);
    }

    /** Runs what is due on the main looper; where a test paused the frames (St0000Test) they come as the clock moves. */
    static void idle() {
        // With the frames paused, idling for zero would never deliver a frame, so the clock moves
        // one frame delay instead.
        shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.isPaused() ? ShadowChoreographer.getFrameDelay() : Duration.ZERO);
    }

    /** Runs an activity started with the intent until it finishes, idling the main looper for its worker thread; returns it. */
    static Activity run(Intent intent) throws Exception {
        // The class comes from the intent's component, so any screen's comm request runs without
        // the test naming its type.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // A 20-second limit turns a worker that never ends into a failure instead of a hang.
        long end = System.currentTimeMillis() + 20000;
        while (!activity.isFinishing()) {
            idle();
            assertTrue(cls.getSimpleName() + " did not finish", System.currentTimeMillis() < end);
            // The worker runs on its own thread; the short real sleep gives it time between idles
            // of the main looper.
            Thread.sleep(2);
        }
        // One more idle so that what finishing posted has run before the caller reads the result.
        idle();
        return activity;
    }

    /**
     * Runs the comm activity the screen started for a result (checking its request code where one is given)
     * and hands its result back; returns the result code.
     */
    static int runComm(Activity screen, int... requestCode) throws Exception {
        // Idle first so the start the screen posted has happened.
        idle();
        // Robolectric takes the start off its queue, so each call sees the next one.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        // No code given accepts any request code.
        for (int code : requestCode) {
            assertEquals(code, started.requestCode);
        }
        Activity comm = run(started.intent);
        back(screen, comm);
        return shadowOf(comm).getResultCode();
    }

    /** Opens the screen that the given one started for a result last, with the intent it was started with. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Hands the result of the finished screen back to the screen that started it. */
    static void back(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        // The finished activity's own intent is passed because Robolectric matches it to the
        // request that started it.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /** The text of the view with the id on the screen, or under the view. */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows of a list, bound by its adapter as the list binds them when it lays them out. */
    @SuppressWarnings("unchecked")
    static List<View> rows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder, never a recycled one, so every returned row keeps its
            // own binding.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    /** The shown view of the window (a screen's or a dialog's) whose text is the given word. */
    protected static View withText(Window window, String word) {
        ArrayList<View> found = new ArrayList<>();
        window.getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // findViewsWithText also matches parts of a text, ignoring case; only a shown view
            // reading exactly the word counts.
            if (view.isShown() && word.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no shown view reads " + word);
    }
}

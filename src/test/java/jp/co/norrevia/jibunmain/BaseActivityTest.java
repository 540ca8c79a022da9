package jp.co.norrevia.jibunmain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import jp.co.norrevia.jibunmain.server.StandInBankServer;

/** A screen left in the background longer than the session interval returns to the start. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private StandInBankServer server;
    private ActivityController<Ac0200> screen;

    @Before
    public void setUp() throws Exception {
        server = CommActivityTest.startApp();
        screen = Robolectric.buildActivity(Ac0200.class,
                new Intent(RuntimeEnvironment.getApplication(), Ac0200.class)).setup();
        // The screen is sent to the background before the clock moves, as leaving the app would
        // do.
        screen.pause().stop();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resumeAfterTheIntervalGoesBackToTheStart() {
        // 61 minutes is longer than the session interval.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        screen.restart().start().resume();
        Intent next = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(St0100.class.getName(), next.getComponent().getClassName());
        // The mask checks the CLEAR_TOP bit alone, whatever other flags are set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(screen.get().isFinishing());
    }
}

package jp.co.norrevia.jibunmain.fragments;

import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.events.TextHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The two-step tab usage tutorial that TimelineRootActivity lays over the My Page tab. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabUsageTutorialFragmentTest {

    /**
     * Collects the text of every TextHolder posted on the default bus.
     */
    public static class Finished {
        final List<String> texts = new ArrayList<>();

        public void onEvent(TextHolder holder) {
            texts.add(holder._text);
        }
    }

    private final Finished finished = new Finished();

    @After
    public void tearDown() {
        // The default bus outlives the test, so the subscriber is removed even when an assertion
        // fails.
        EventBus.getDefault().unregister(finished);
    }

    @Test
    public void backMovesToStepTwoThenStartRemovesTheTutorialAndReportsIt() {
        EventBus.getDefault().register(finished);
        // A bare FragmentActivity hosts the fragment. With the plain Application from @Config,
        // none of the app's own start-up runs.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TabUsageTutorialFragment tutorial = new TabUsageTutorialFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tutorial).commitNow();
        View root = tutorial.getView();

        // Back on step one only moves on to step two.
        ShadowLooper.idleMainLooper();
        // A ViewGroup hands a key to its own listener only while focused, so the root is focused
        // first. Only the key-up is sent.
        root.requestFocus();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, root.findViewById(R.id.timeline_root_tutorial1).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.timeline_root_tutorial2).getVisibility());
        // Back on step one must not report the tutorial as finished.
        assertEquals(0, finished.texts.size());

        // Idling before and after the click runs the work posted on both sides of it.
        ShadowLooper.idleMainLooper();
        root.findViewById(R.id.timeline_root_tutorial_start_button).performClick();
        ShadowLooper.idleMainLooper();

        // Start removes the fragment and posts exactly one TextHolder, carrying "tab_usage".
        assertNull(activity.getSupportFragmentManager().findFragmentById(android.R.id.content));
        assertEquals(1, finished.texts.size());
        assertEquals("tab_usage", finished.texts.get(0));
    }
}

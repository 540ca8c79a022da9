package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.norrevia.jibunmain.fragments.FragmentUtils;
import jp.co.norrevia.jibunmain.fragments.Me0200;
import jp.co.norrevia.jibunmain.fragments.MeTabsFragment;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in main screen opens the category and page it is started with, switches tabs and signs out from its menu. */
@RunWith(RobolectricTestRunner.class)
public class TimelineRootActivityTest extends ScreensMzSupport {

    @Test
    public void opensTheRequestedTabAndSwitchesCategories() throws Exception {
        started();
        // Category 4 shows MeTabsFragment. The subcategory index selects the pager page.
        Intent intent = new Intent(AppState.getAppContext(), TimelineRootActivity.class)
                .putExtra("INTENT_INITIAL_CATEGORY", 4)
                .putExtra("INTENT_INITIAL_SUBCATEGORY_INDEX", 1);
        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class, intent).setup().get();
        // Idling runs the fragment transactions and pager setup posted during creation.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = root.getSupportFragmentManager().findFragmentById(R.id.timeline_root_container);
        assertTrue(shown instanceof MeTabsFragment);
        ViewPager pager = (ViewPager) root.findViewById(R.id.tab_viewpager);
        assertEquals(1, pager.getCurrentItem());
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so this finds the page at position 1.
        assertTrue(shown.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":1") instanceof Me0200);

        // Category 0 replaces the container with FragmentUtils, and its pager is set to page 2.
        root.openTab(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.getSupportFragmentManager().findFragmentById(R.id.timeline_root_container) instanceof FragmentUtils);
        assertEquals(2, ((ViewPager) root.findViewById(R.id.tab_viewpager)).getCurrentItem());
    }

    @Test
    public void signOutFromTheMenuEndsTheSession() throws Exception {
        signedIn();
        assertNotNull(bank.sessionId);
        TimelineRootActivity root = Robolectric.buildActivity(TimelineRootActivity.class,
                new Intent(AppState.getAppContext(), TimelineRootActivity.class).putExtra("INTENT_INITIAL_CATEGORY", 4)).setup().get();
        idle();
        // Every row whose text matches the sign-out label is clicked, so a second matching row
        // would be clicked too.
        for (View row : rows(root.findViewById(R.id.ME0100_RECYCLER))) {   // the menu's rows, the sign-out among them
            TextView word = row.findViewById(R.id.ME0100_MENU_ITEM_TEXT);
            if (word != null && word.getText().toString().equals(root.getString(R.string.MENU_LO0300))) {
                row.performClick();
            }
        }
        idle();
        withText(ShadowAlertDialog.getLatestAlertDialog().getWindow(), root.getString(R.string.OK)).performClick();
        // The sign-out must run with result 0, clear the bank's session id and end the screen with
        // result code 9002.
        assertEquals(0, runComm(root, 13));
        assertNull(bank.sessionId);
        assertEquals(9002, shadowOf(root).getResultCode());
    }
}

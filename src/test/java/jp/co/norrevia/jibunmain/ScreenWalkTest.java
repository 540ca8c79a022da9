package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import androidx.viewpager.widget.ViewPager;

import jp.co.norrevia.jibunmain.session.AppState;

import static jp.co.norrevia.jibunmain.ScreenCheck.check;
import static jp.co.norrevia.jibunmain.ScreenCheck.tap;
import static jp.co.norrevia.jibunmain.ScreenCheck.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The walk from the start on a phone of 360 x 740 dp, by touch: the start St0100 with its push question and notice,
 * the intro and its login button, the PIN login with its menu, then the five tabs of the main screen and each tab's
 * pages. Every screen and dialog on the way is looked at: a control or text that is 0 px, off the screen, covered or
 * hard to read fails the walk, and so does a touch that does not reach its control.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest extends ScreensMzSupport {

    @Test
    public void everyScreenFromTheStartFitsAndAnswersTouches() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        St0100 start = Robolectric.buildActivity(St0100.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        check("st0100", start.getWindow());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        check("st0100_push_question", question.getWindow());
        tap(question.getWindow(), question.getButton(AlertDialog.BUTTON_NEGATIVE));
        runComm(start, 2);
        Dialog notice = ShadowDialog.getLatestDialog();
        check("st0140_notice", notice.getWindow());
        tap(notice.getWindow(), notice.findViewById(R.id.ST0140_CHECKBOX));
        assertTrue(notice.findViewById(R.id.ST0140_OK_BUTTON).isEnabled());   // its OK routes on (README: the start stops there)

        // The intro St0100 opens for a new device; its login button opens the registration.
        St0000 intro = Robolectric.buildActivity(St0000.class, new Intent(AppState.getAppContext(), St0000.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("INTRO_PAGE", 0)).setup().get();
        check("st0000", intro.getWindow());
        tap(intro.getWindow(), withText(intro.getWindow(), "Login"));
        check("rg0100", next(intro, Rg0100.class).getWindow());

        // Registered (IF 11, as Rg0300 ends), the device opens the PIN login under its menu.
        CommActivityTest.register(server);
        Lo0100 login = Robolectric.buildActivity(Lo0100.class, new Intent(AppState.getAppContext(), Lo0100.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        Lo0400 menu = next(login, Lo0400.class);
        check("lo0400", menu.getWindow());
        tap(menu.getWindow(), menu.findViewById(R.id.linear));   // a touch beside the menu closes it
        back(login, menu);
        check("lo0100", login.getWindow());
        ViewGroup pad = login.findViewById(android.R.id.content);
        for (char digit : bank.loginPin.toCharArray()) {
            tap(login.getWindow(), pad.findViewWithTag(String.valueOf(digit)));
        }
        assertEquals(0, runComm(login));
        Ta0000 approval = next(login, Ta0000.class);
        runComm(approval, 900);
        back(login, approval);
        // The approval screen of the transaction token comes next; the back key leaves it for the main screen.
        Ta0100 token = next(login, Ta0100.class);
        check("ta0100", token.getWindow());
        token.onBackPressed();
        back(login, token);

        // The main screen: each tab of its bottom menu, each page of the tab through its tab bar.
        TimelineRootActivity root = next(login, TimelineRootActivity.class);
        int[] menus = {R.id.timeline_root_menu_tl, R.id.timeline_root_menu_mk, R.id.timeline_root_menu_mp,
                R.id.timeline_root_menu_in, R.id.timeline_root_menu_me};
        for (int category = 0; category < menus.length; category++) {
            tap(root.getWindow(), root.findViewById(menus[category]));
            load(root);
            passTheTutorial(root);
            // A touch on the left or right third of the tab bar turns to the page before or after.
            View bar = root.findViewById(R.id.tab_navbar);
            ViewPager pages = root.findViewById(R.id.tab_viewpager);
            int[] at = new int[2];
            bar.getLocationInWindow(at);
            for (int page = pages.getCurrentItem(); page > 0; page--) {
                touch(root.getWindow(), at[0] + bar.getWidth() / 6, at[1] + bar.getHeight() / 2);
            }
            for (int page = 0; ; page++) {
                assertEquals(page, pages.getCurrentItem());
                load(root);
                passTheTutorial(root);
                check("timeline_root_" + category + "_" + page, root.getWindow());
                if (page == pages.getAdapter().getCount() - 1) {
                    break;
                }
                touch(root.getWindow(), at[0] + bar.getWidth() * 5 / 6, at[1] + bar.getHeight() / 2);
            }
        }
    }

    /** Runs the requests the main screen started for what it shows, and hands their replies back. */
    private static void load(TimelineRootActivity root) throws Exception {
        idle();
        while (shadowOf(root).peekNextStartedActivityForResult() != null
                && shadowOf(root).peekNextStartedActivityForResult().intent.getComponent().getClassName().endsWith("CommActivity")) {
            runComm(root);
        }
    }

    /** The tab usage tutorial that lies over the main screen the first time: looked at, then gone through by touch. */
    private static void passTheTutorial(TimelineRootActivity root) throws Exception {
        if (root.getSupportFragmentManager().findFragmentById(R.id.timeline_root_tutorial_container) == null) {
            return;
        }
        View layer = root.findViewById(R.id.timeline_root_tutorial_container);
        check("tutorial_1", root.getWindow(), layer);
        tap(root.getWindow(), root.findViewById(R.id.timeline_root_tutorial_next_button));
        check("tutorial_2", root.getWindow(), layer);
        tap(root.getWindow(), root.findViewById(R.id.timeline_root_tutorial_start_button));
        assertNull(root.getSupportFragmentManager().findFragmentById(R.id.timeline_root_tutorial_container));
    }
}

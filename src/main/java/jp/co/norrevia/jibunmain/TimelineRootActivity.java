package jp.co.norrevia.jibunmain;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.events.TextHolder;
import jp.co.norrevia.jibunmain.fragments.BaseTabFragment;
import jp.co.norrevia.jibunmain.fragments.FragmentUtils;
import jp.co.norrevia.jibunmain.fragments.InternalTabsFragment;
import jp.co.norrevia.jibunmain.fragments.MainTabFragment;
import jp.co.norrevia.jibunmain.fragments.MeTabsFragment;
import jp.co.norrevia.jibunmain.fragments.MkTabsFragment;
import jp.co.norrevia.jibunmain.fragments.TabUsageTutorialFragment;
import jp.co.norrevia.jibunmain.prefs.TutorialStore;

/**
 * The signed-in main screen: a menu of five categories (0 timeline, 1 market, 2 My Page,
 * 3 contents, 4 menu), each a tab fragment with its own pager (R.id.tab_viewpager). Only one
 * category is shown at a time, so R.id.tab_viewpager always finds the pager in view.
 * Started with the extras INTENT_INITIAL_CATEGORY and INTENT_INITIAL_SUBCATEGORY_INDEX.
 */
public class TimelineRootActivity extends BaseCommActivity {

    public static final String INTENT_INITIAL_CATEGORY = "INTENT_INITIAL_CATEGORY";
    public static final String INTENT_INITIAL_SUBCATEGORY_INDEX = "INTENT_INITIAL_SUBCATEGORY_INDEX";
    private static final String TAB_USAGE_TUTORIAL = "tab_usage";

    /**
     * An id's index in this array is its category number for openTab, createTabs and the saved
     * state, so this order must match createTabs.
     */
    private static final int[] MENU_IDS = {
            R.id.timeline_root_menu_tl, R.id.timeline_root_menu_mk, R.id.timeline_root_menu_mp,
            R.id.timeline_root_menu_in, R.id.timeline_root_menu_me};

    /**
     * -1 matches no menu item, so nothing is selected until a tab is shown.
     */
    private int currentCategory = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_root);
        setScreenId(TimelineRootActivity.class.getSimpleName());
        for (int i = 0; i < MENU_IDS.length; i++) {
            // A click on the category already shown keeps that tab's page, since openTab is passed
            // page -1.
            final int category = i;
            findViewById(MENU_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openTab(category, -1);
                }
            });
        }
        // Registered here and unregistered in onDestroy, so TextHolder events arrive for the
        // activity's whole life.
        EventBus.getDefault().register(this);
        // After recreation the fragment manager restores the tab fragment itself, so only the
        // category and menu state are restored here.
        if (savedInstanceState != null) {
            currentCategory = savedInstanceState.getInt(INTENT_INITIAL_CATEGORY, -1);
            updateMenu();
        } else {
            // A fresh start opens category 2 unless the intent names another, and page -1 keeps
            // the fragment's own page.
            openTab(getIntent().getIntExtra(INTENT_INITIAL_CATEGORY, 2),
                    getIntent().getIntExtra(INTENT_INITIAL_SUBCATEGORY_INDEX, -1));
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(INTENT_INITIAL_CATEGORY, currentCategory);
    }

    /**
     * Shows the category's tab fragment; a page index of 0 or more selects that page, a negative
     * one keeps the fragment's own page.
     */
    public void openTab(int category, int page) {
        // Out-of-range categories, including the initial -1, are ignored.
        if (category < 0 || category >= MENU_IDS.length) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        Fragment shown = manager.findFragmentById(R.id.timeline_root_container);
        // The category already shown is not rebuilt; only the page index is passed on to it.
        if (category == currentCategory && shown instanceof BaseTabFragment) {
            if (page >= 0) {
                ((BaseTabFragment) shown).isFeatureEnabled(page);
            }
            return;
        }
        // The page index is passed before the fragment is attached.
        BaseTabFragment tabs = createTabs(category);
        if (page >= 0) {
            tabs.isFeatureEnabled(page);
        }
        currentCategory = category;
        // commitNow makes the new fragment current before updateMenu or any later findFragmentById
        // runs. Allowing state loss lets a tab change after onSaveInstanceState still go through.
        manager.beginTransaction()
                .replace(R.id.timeline_root_container, tabs, "TIMELINE_CATEGORY_" + category)
                .commitNowAllowingStateLoss();
        updateMenu();
    }

    private BaseTabFragment createTabs(int category) {
        switch (category) {
            case 0:
                return new FragmentUtils();
            case 1:
                return new MkTabsFragment();
            case 2:
                return new MainTabFragment();
            case 3:
                return new InternalTabsFragment();
            // Any other index, in practice 4, gives the menu category.
            default:
                return new MeTabsFragment();
        }
    }

    private void updateMenu() {
        for (int i = 0; i < MENU_IDS.length; i++) {
            findViewById(MENU_IDS[i]).setSelected(i == currentCategory);
        }
    }

    /** Lays the tab usage tutorial over the screen until the user has gone through it once. */
    public void showMpTutorial() {
        if (TutorialStore.isShown(this, TAB_USAGE_TUTORIAL)) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // An overlay that is already present is not added a second time.
        if (manager.findFragmentById(R.id.timeline_root_tutorial_container) != null) {
            return;
        }
        manager.beginTransaction()
                .add(R.id.timeline_root_tutorial_container, new TabUsageTutorialFragment())
                .commitAllowingStateLoss();
    }

    public void onEvent(TextHolder holder) {
        // Only this tutorial's key is marked as shown, after which showMpTutorial returns at once.
        if (TAB_USAGE_TUTORIAL.equals(holder._text)) {
            TutorialStore.markShown(this, holder._text);
        }
    }
}

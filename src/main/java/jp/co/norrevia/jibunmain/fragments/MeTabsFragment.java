/*
 * Tab host for three ME screens. On first resume it only posts an AppFlags event on the EventBus.
 * Its pager adapter maps positions 0 to 2 to Me0100, Me0200 and RateCommissionFragment, with
 * titles and screen ids in the same order.
 */
package jp.co.norrevia.jibunmain.fragments;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;

public class MeTabsFragment extends BaseTabFragment {
  @Override
  protected androidx.fragment.app.FragmentPagerAdapter getPagerAdapter2(androidx.fragment.app.FragmentManager fm) {
    return new MeTabPagerAdapter(fm);
  }

    @Override
    public void onFirstResume(boolean reselected) {
        // Posted on every first resume, whatever reselected is.
        EventBus.getDefault().post(new AppFlags());
    }

  /**
   * Three tabs Adapter.
   */
  private class MeTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
      implements TabTitleProvider {

    /**
     * Constructor.
     * @param fm FragmentManager
     */
    public MeTabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
      super(fm);
    }

    @Override
    public int getCount() {
      // Must match the three cases in the methods below. Other positions return null.
      return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      switch (position) {
        case 0:
          return getString(R.string.MENU_ME0100);
        case 1:
          return getString(R.string.MENU_ME0200);
        case 2:
          return getString(R.string.MENU_ME0300);
        default:
          return null;
      }
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
      switch (position) {
        case 0:
          return new Me0100();
        case 1:
          return new Me0200();
        case 2:
          return new RateCommissionFragment();
        default:
          return null;
      }
    }

    /**
     * Position 2 reports nothing here; RateCommissionFragment reports its own screen in onResume
     * and on CounterHolder.
     */
    @Override
    public String getScreenName(int position) {
      // Positions 0 and 1 log an impression as a side effect of being asked for their name.
      switch (position) {
        case 0:
          AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_ME0100));
          return "ME0100";
        case 1:
          AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_ME0200));
          return "ME0200";
        case 2:
          return "ME0300";
        default:
          return null;
      }
    }
  }
}

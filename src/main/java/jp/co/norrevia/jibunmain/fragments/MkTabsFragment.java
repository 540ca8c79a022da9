/*
 * Tab host for three MK screens. On first resume it only posts an AppFlags event on the EventBus.
 * Its pager adapter maps positions 0 to 2 to Mk0300, Mk0100 and WebContentFragment, with titles
 * and screen ids in the same order.
 */
package jp.co.norrevia.jibunmain.fragments;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;

public class MkTabsFragment extends BaseTabFragment {
  @Override
  protected androidx.fragment.app.FragmentPagerAdapter getPagerAdapter2(androidx.fragment.app.FragmentManager fm) {
    return new MkTabPagerAdapter(fm);
  }

    @Override
    void onFirstResume(boolean reselected) {
        // Posted on every first resume, whatever reselected is.
        EventBus.getDefault().post(new AppFlags());
    }

  /**
   * Three tabs Adapter.
   */
  private class MkTabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter
      implements TabTitleProvider {

    /**
     * Constructor.
     * @param fm FragmentManager
     */
    public MkTabPagerAdapter(androidx.fragment.app.FragmentManager fm) {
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
          return getString(R.string.MK0300_TITLE);
        case 1:
          return getString(R.string.MK0100_TITLE);
        case 2:
          return getString(R.string.MK0200_TITLE);
        default:
          return null;
      }
    }

    @Override
    public androidx.fragment.app.Fragment getItem(int position) {
      switch (position) {
        case 0:
          return new Mk0300();
        case 1:
          return new Mk0100();
        case 2:
          return new WebContentFragment();
        default:
          return null;
      }
    }

    @Override
    public String getScreenName(int position) {
      // Only position 1 logs an impression from this method. WebContentFragment logs MK0200 itself
      // in onResume and on CounterHolder.
      switch (position) {
        case 0:
          return "MK0300";
        case 1:
          AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_MK0100));
          return "MK0100";
        case 2:
          return "MK0200";
        default:
          return null;
      }
    }
  }
}

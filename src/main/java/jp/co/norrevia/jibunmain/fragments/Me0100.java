/*
 * Builds a menu tab: a RecyclerView whose rows come from a fixed, ordered list of menu items, each
 * opened through one shared MenuHost callback object. onViewCreated registers on the EventBus,
 * binds the views, creates that MenuHost and then fills the list. onResume replaces the
 * MenuHistory the host hands out and logs the screen when this page is current; onDestroyView
 * unregisters from the bus. Results for two request codes are filtered before reaching the base
 * class, and CounterHolder events with a zero count are logged to analytics.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.view.menu.MenuHistory;
import jp.co.norrevia.jibunmain.view.menu.MenuHost;
import jp.co.norrevia.jibunmain.view.menu.BaseMenuItem;
import jp.co.norrevia.jibunmain.view.menu.MenuItems;
import jp.co.norrevia.jibunmain.view.menu.SectionMenuItem;
import jp.co.norrevia.jibunmain.view.menu.SpacerMenuItem;
import jp.co.norrevia.jibunmain.events.CounterHolder;

public class Me0100 extends BaseFragment {
  /**
   * Created in onViewCreated and passed to every item that buildMenuItems makes, so it must be
   * assigned before startAiafTransaction runs.
   */
  private MenuHost menuCallbacks;

  /**
   * Null until the first onResume, then replaced by a new instance on each later onResume.
   */
  private MenuHistory menuHelper;

  /**
   * Cast from the host activity in onViewCreated, so a host of any other class fails there with
   * ClassCastException.
   */
  private TimelineRootActivity timelineActivity;

  @BindView(R.id.ME0100_RECYCLER)
  RecyclerView menuView;

  /**
   * Returns the rows in display order, and adapter positions follow this list. There are 11 keyed
   * items, 4 spacers and 1 section row, so 16 entries in all. With fingerprint support the extra
   * item makes 17, and every later row shifts down one position.
   */
  private List<BaseMenuItem> buildMenuItems() {
    List<BaseMenuItem> menuItems = new ArrayList<>();
    Context context = getContext();

    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "SE0100"));
    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "SE0200"));
    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "TA0100"));
    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "SF0200"));

    if (AndroidUtil.hasFingerprintSupport()) {
      menuItems.add(MenuItems.createMenuItem(menuCallbacks, "SF0100"));
    }

    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "PN0300"));

    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "IBMENU"));

    menuItems.add(new SpacerMenuItem());

    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "CONTRACT"));
    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "LICENSE"));
    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "SUPPORT"));

    menuItems.add(new SpacerMenuItem());

    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "LO0300"));
    menuItems.add(MenuItems.createMenuItem(menuCallbacks, "AC0100"));

    menuItems.add(new SpacerMenuItem());

    // The version row's detail text is the app version name with a leading V.
    menuItems.add(new SectionMenuItem(context.getString(R.string.MENU_VERSION),
                                      "V" + getAppVersionName()));
    menuItems.add(new SpacerMenuItem());

    return menuItems;
  }

  /**
   * Sets up menuView and attaches a new adapter over a freshly built item list. It reads
   * menuCallbacks through buildMenuItems, so it must follow the MenuHost setup.
   */
  private void startAiafTransaction() {
    Context context = getContext();

    // Fixed size tells RecyclerView that its own size does not depend on adapter contents. Nested
    // scrolling is turned off, so the list does not hand scrolls on to a scrolling parent.
    menuView.setHasFixedSize(true);
    menuView.setNestedScrollingEnabled(false);

    LinearLayoutManager layoutManager = new LinearLayoutManager(context);

    menuView.setLayoutManager(layoutManager);

    List<BaseMenuItem> menuItems = buildMenuItems();

    MenuItemAdapter menuAdapter = new MenuItemAdapter(menuItems);

    menuView.setAdapter(menuAdapter);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Activity activity = getActivity();

    // Request 403 always returns here without reaching the base handler. Any result other than 5
    // or 9003 is copied to the host activity, which then finishes; for example, result 0 finishes
    // the activity with result 0. Request 20 reaches the base handler only with result 2, and
    // every other request code goes straight there.
    switch (requestCode) {
      case 403: {
        if ((resultCode != 5) &&
            (resultCode != 9003)) {
          activity.setResult(resultCode);

          activity.finish();
        }
        return;
      }
      case 20: {
        // There is no break: result 2 leaves the switch and falls through to the super call below.
        if (resultCode != 2) {
          return;
        }
      }
    }

    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Only inflates; view binding and list setup wait for onViewCreated.
    View rootView = inflater.inflate(R.layout.me0100, container, false);

    return rootView;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Pairs with the register call in onViewCreated, so events stop reaching this fragment once
    // its view is gone.
    EventBus.getDefault().unregister(this);
  }

  public void onEvent(CounterHolder counterHolder) {
    DebugLog.logEnter();

    // Logs only when the count is exactly zero, using this screen's own category, label and
    // screen-name strings for both the tap and the select event.
    if (counterHolder._count == 0) {
      AnalyticsTracker.logTapOrSwipe(getActivity(),
                                     getString(R.string.GA_CATEGORY_HEADERMENU_05),
                                     getString(R.string.GA_SCREEN_NAME_ME0100));

      Bundle param = new Bundle();
      param.putString(getString(R.string.CUSTOM_PARAM_OBJECT),
                      getString(R.string.GA_LABEL_FOOTERMENU_05));
      param.putString(getString(R.string.CUSTOM_PARAM_DESTINATION),
                      getString(R.string.GA_SCREEN_NAME_ME0100));

      AnalyticsTracker.logSelectEvent(getActivity(), param);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    ViewPager viewPager = (ViewPager) getActivity().findViewById(R.id.tab_viewpager);
    FragmentManager manager = getFragmentManager();
    int currentFocusItem = viewPager.getCurrentItem();
    // Tag under which the pager adapter registers the page fragment at this position
    Fragment fragment = manager.findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + currentFocusItem);
    // Logs the screen only when the pager's current page is a Me0100; a null lookup gives false.
    if (Me0100.class.isInstance(fragment)) {
      AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_ME0100));
    }

    menuHelper = new MenuHistory(getContext());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Registering happens per view creation, which matches the unregister in onDestroyView.
    EventBus.getDefault().register(this);

    ButterKnife.bind(this, view);

    timelineActivity = (TimelineRootActivity) getActivity();

    // The anonymous host reads timelineActivity and menuHelper each time it is called rather than
    // copying them. Items therefore get the MenuHistory made by the latest onResume, or null
    // before the first one.
    menuCallbacks = new MenuHost() {
      @Override
      public TimelineRootActivity getActivity() {
        return timelineActivity;
      }

      @Override
      public MenuHistory getMenuHistory() {
        return menuHelper;
      }

      @Override
      public Fragment getFragment() {
        return Me0100.this;
      }
    };

    // Must run after menuCallbacks is assigned, because every item it builds receives that host.
    startAiafTransaction();
  }

  /**
   * Wraps the given list as is. Row count, view type, id and content all come from the item at
   * each position.
   */
  class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.ViewHolder>  {
    private List<BaseMenuItem> items;

    public MenuItemAdapter(List<BaseMenuItem> items) {
      this.items = items;
    }

    @Override
    public int getItemCount() {
      return this.items.size();
    }

    @Override
    public long getItemId(int position) {
      // Uses each item's hashCode as its row id.
      return items.get(position).hashCode();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
      BaseMenuItem item = this.items.get(position);
      // The row kind is told apart by which optional view this holder's layout supplied: a header
      // text, a menu text with its image, or a label with its detail. An empty title hides the
      // header text.
      if (holder.mHeaderTextView != null) {
        if (item.getTitle().isEmpty()) {
          holder.mHeaderTextView.setVisibility(View.GONE);
        } else {
          holder.mHeaderTextView.setText(item.getTitle());
        }
      } else if (holder.mMenuTextView != null) {
        holder.mMenuTextView.setText(item.getTitle());
        holder.mMenuImageView.setImageResource(item.getIconResId());
      } else if (holder.mLabelTextView != null) {
        holder.mLabelTextView.setText(item.getTitle());
        holder.mLabelDetailView.setText(item.getSubtitle());
      }

      // A new listener is set on every bind, replacing the one left by the row's previous item.
      // Every tap opens the item, and only the LO0300 item also sends a tap event and a
      // select-content event.
      holder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          item.open();

          if ("LO0300".equals(item.getKey())) {
            AnalyticsTracker.trackEvent(getActivity(),
                                        getString(R.string.GA_CATEGORY_FUNCTION),
                                        getString(R.string.GA_ACTION_TAP),
                                        getString(R.string.GA_LABEL_ME0100));
            AnalyticsTracker.logSelectContent(getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                                              getString(R.string.GA_LABEL_ME0100));
          }
        }
      });
    }

    @Override
    public int getItemViewType(int position) {
      return this.items.get(position).getType();
    }

    @Override
    public MenuItemAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // 99 is a header row, 4 a label row, anything else a menu item row
      View view = LayoutInflater.from(parent.getContext())
          .inflate(viewType == 99 ? R.layout.me0100_menu_header
                       : viewType == 4 ?
                           R.layout.me0100_menu_label : R.layout.me0100_menu_item,
                   parent, false);

      return new ViewHolder(view);
    }

    /**
     * Every field is nullable because this holder is built from the header, label and item
     * layouts, and a view missing from the inflated layout stays null. onBindViewHolder branches
     * on those nulls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
      @Nullable
      @BindView(R.id.ME0100_MENU_HEADER_TEXT)
      TextView mHeaderTextView;

      @Nullable
      @BindView(R.id.ME0100_MENU_ITEM_TEXT)
      TextView mMenuTextView;

      @Nullable
      @BindView(R.id.ME0100_MENU_ITEM_IMAGE)
      ImageView mMenuImageView;

      @Nullable
      @BindView(R.id.ME0100_MENU_LABEL_TEXT)
      TextView mLabelTextView;

      @Nullable
      @BindView(R.id.ME0100_MENU_LABEL_DETAIL_TEXT)
      TextView mLabelDetailView;

      public ViewHolder(View view) {
        super(view);

        ButterKnife.bind(this, view);
      }
    }
  }
}

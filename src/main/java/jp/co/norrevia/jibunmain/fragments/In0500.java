/*
 * Shows the notebook content list in a tab page and rebuilds it on events. The view setup hands
 * the list and its two empty-message views to the base class, then fills the list at once if a
 * notebook exists. After that, every AppFlags post on the default EventBus rebuilds the list
 * through showActionDialog. Analytics are sent for CounterHolder events whose count is zero, and
 * in onResume when this class is the pager's current page.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NotebookList;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.recycler.ContentItem;

public class In0500 extends InBaseFragment {

  @BindView(R.id.IN0500_CONTENT_LIST)
  RecyclerView mContentList;

  @BindView(R.id.IN0500_CONTENT_MESSAGE_AREA)
  TextView mMessageArea;

  @BindView(R.id.IN0500_CONTENT_MESSAGE_BOTTOM_AREA)
  TextView mMessageBottomArea;

  /**
   * Rebuilds the list: after the base step, it gathers NoteBook items into a fresh list and passes
   * them, with the same kind, to the base setup for mContentList.
   */
  @Override
  protected void showActionDialog() {
    super.showActionDialog();

    List<ContentItem> contentItems = collectItems(new ArrayList<>(),
                                                  ContentItem.ContentKind.NoteBook);

    setupContentListView(contentItems, ContentItem.ContentKind.NoteBook, mContentList);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.in0500, container, false);

    // Subscribes this fragment to the default bus, so the two onEvent methods below are called for
    // AppFlags and CounterHolder posts.
    EventBus.getDefault().register(this);

    return rootView;
  }

  /**
   * The event's contents are ignored: any AppFlags post triggers a full rebuild of the list.
   */
  public void onEvent(AppFlags appFlags) {
    DebugLog.logEnter();

    showActionDialog();
  }

  public void onEvent(CounterHolder counterHolder) {
    DebugLog.logEnter();

    // Only a count of exactly zero is logged. That sends the tap-or-swipe call, then a select
    // event whose bundle maps the object key to the footer label and the destination key to this
    // screen's name.
    if (counterHolder._count == 0) {
      AnalyticsTracker.logTapOrSwipe(getActivity(),
                                     getString(R.string.GA_CATEGORY_HEADERMENU_04),
                                     getString(R.string.GA_SCREEN_NAME_IN0500));

      Bundle param = new Bundle();
      param.putString(getString(R.string.CUSTOM_PARAM_OBJECT),
                      getString(R.string.GA_LABEL_FOOTERMENU_04));
      param.putString(getString(R.string.CUSTOM_PARAM_DESTINATION),
                      getString(R.string.GA_SCREEN_NAME_IN0500));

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
    // isInstance is false when the tag lookup returns null, so nothing is logged if the pager has
    // no fragment under that tag. It matches any In0500 on the current page, not only this
    // instance.
    if (In0500.class.isInstance(fragment)) {
      AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_IN0500));
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    addRecyclerView(mContentList);

    setEmptyMessageView(mMessageArea);
    setEmptySubMessageView(mMessageBottomArea);

    NotebookList appState = AppState.getNotebook();
    // The list is filled right away only when there is a notebook; otherwise it waits for
    // an AppFlags event.
    if (appState != null) {
      showActionDialog();
    }
  }
}

/*
 * Shows a list of TimelineItem rows in a RecyclerView inside a SwipyRefreshLayout. Callers must
 * set the type, items and scroll listener through configure before the view is created, because
 * onCreateView uses them at once. Type 1 lists top-down with the background hidden; any other type
 * reverses the layout and shows the background. For type 2 it also posts an AppFlags event, using
 * the grandparent FragmentUtils' requested mark so this happens only once per grandparent.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.events.AppFlags;

public class TimelineFragment extends BaseFragment
{
    /**
     * 1 by default: normal order with no background.
     */
    private int timelineType = 1;
    private List<TimelineItem> items;
    private RecyclerView.OnScrollListener scrollListener;

    public RecyclerView timelineList;
    public SwipyRefreshLayout swipeRefreshLayout;
    public LinearLayout backgroundLayout;

    /**
     * Builds a fresh layout manager and adapter on each call and attaches scrollListener; runs
     * from onCreateView after the views are looked up.
     */
    private void showActionDialog()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        if (timelineType == 1) {
            backgroundLayout.setVisibility(View.GONE);
        } else {
            backgroundLayout.setVisibility(View.VISIBLE);
            // Reverse layout puts the first item at the bottom, with the list growing upward.
            layoutManager.setReverseLayout(true);
        }
        timelineList.setLayoutManager(layoutManager);

        TimeLineAdapter adapter = new TimeLineAdapter(this, items, timelineType);
        timelineList.setAdapter(adapter);
        timelineList.addOnScrollListener(scrollListener);
    }

    public void configure(int timelineType, List<TimelineItem> items, RecyclerView.OnScrollListener scrollListener)
    {
        this.timelineType = timelineType;
        this.items = items;
        this.scrollListener = scrollListener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tl0200_timeline, container, false);

        timelineList = (RecyclerView) view.findViewById(R.id.swipe_target);
        swipeRefreshLayout = (SwipyRefreshLayout) view.findViewById(R.id.tl0200_swipyrefreshlayout);
        backgroundLayout = (LinearLayout) view.findViewById(R.id.swipe_mirai_background);

        showActionDialog();

        if (timelineType == 2) {
            // Requires the grandparent fragment to be a FragmentUtils; the cast fails otherwise.
            FragmentUtils parentFragment = (FragmentUtils) getParentFragment().getParentFragment();
            // Only the first type-2 view built under that grandparent posts AppFlags, even when
            // views are recreated.
            if (!parentFragment.hasRequested()) {
                EventBus.getDefault().post(new AppFlags());
                parentFragment.markRequested();
            }
        }
        return view;
    }
}

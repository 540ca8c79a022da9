/*
 * Hosts a paged tab screen: a subclass supplies the pager adapter through getPagerAdapter2, and
 * onCreateView wires it into the ParallaxViewPager, the navigation bar and a row of page-indicator
 * dots, then plays a short fade-and-slide intro on the tabs and dots. Each page change updates
 * currentPage and repaints the dots. When the adapter implements TabTitleProvider, the page change
 * also reports the screen, and it always posts a CounterHolder built from the new page on the
 * default EventBus. A page requested before the view exists is parked in initialPage and applied
 * once the pager is built. The allowCommunication flag survives recreation through the saved-state
 * bundle and gates the one-time onFirstResume hook.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.analytics.NotifyUrlBuilder;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.JbnNavigationBar;
import jp.co.norrevia.jibunmain.view.ParallaxViewPager;
import jp.co.norrevia.jibunmain.view.ScaleFadeTransformer;

public class BaseTabFragment extends BaseFragment{
    private LinearLayout navigationDots;
    /**
     * Index of the page last selected. It starts at 1, is reset to initialPage when the view is
     * built, and is the value each posted CounterHolder is built from.
     */
    protected int currentPage = 1;
    /**
     * Page to open with when isFeatureEnabled is called before viewPager exists; showActionDialog
     * also returns it in that case.
     */
    private int initialPage = 1;
    /**
     * Gates onFirstResume. It is saved under "allow_comm" and restored in onCreateView, defaulting
     * to true when the key is absent.
     */
    private boolean allowCommunication = true;

    protected ParallaxViewPager viewPager;
    /**
     * Set after onFirstResume runs so later resumes of this instance skip it; it is not put in the
     * saved state, so a recreated fragment starts with false again.
     */
    private boolean firstResumeDone = false;

    /**
     * Implemented by adapters that can name a page; the page-change listener calls getScreenName
     * and passes the result to NotifyUrlBuilder and the log.
     */
    interface TabTitleProvider {
        String getScreenName(int position);
    }

    /**
     * A tab set given as a table: per page its title, its fragment class, its screen name and the
     * screen-view name it reports when shown.
     */
    protected class TabTableAdapter extends androidx.fragment.app.FragmentPagerAdapter
            implements TabTitleProvider {

        /**
         * The four arrays are parallel, indexed by page, and getCount uses titles alone.
         * getScreenName checks bounds against screenNames but indexes screenViewNames directly, so
         * screenViewNames must be at least as long as screenNames.
         */
        private final int[] titles;
        private final Class<? extends androidx.fragment.app.Fragment>[] pages;
        private final String[] screenNames;
        private final int[] screenViewNames;

        public TabTableAdapter(androidx.fragment.app.FragmentManager fm, int[] titles,
                Class<? extends androidx.fragment.app.Fragment>[] pages, String[] screenNames, int[] screenViewNames) {
            super(fm);
            this.titles = titles;
            this.pages = pages;
            this.screenNames = screenNames;
            this.screenViewNames = screenViewNames;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position >= 0 && position < titles.length ? getString(titles[position]) : null;
        }

        @Override
        public androidx.fragment.app.Fragment getItem(int position) {
            // Builds a fresh instance of the page's class by name through Fragment.instantiate,
            // which needs a public no-argument constructor; out-of-range positions yield null.
            return position >= 0 && position < pages.length
                    ? androidx.fragment.app.Fragment.instantiate(getContext(), pages[position].getName()) : null;
        }

        @Override
        public String getScreenName(int position) {
            if (position < 0 || position >= screenNames.length) {
                return null;
            }
            // Reporting the screen view is a side effect of asking for the name, so each call
            // counts as one screen shown.
            AnalyticsTracker.showScreen(getActivity(), getString(screenViewNames[position]));
            return screenNames[position];
        }
    }

    /**
     * Subclasses must override this; onCreateView calls it once per view creation with the child
     * fragment manager, and the default throws so a missing override fails as soon as the view is
     * built.
     */
    protected androidx.fragment.app.FragmentPagerAdapter getPagerAdapter2(androidx.fragment.app.FragmentManager fragmentManager) {
        throw new IllegalStateException("need to override getPagerAdapter()");
    }

    /**
     * Moves to pageNo if the pager exists; otherwise stores it as initialPage for onCreateView to
     * select. For example, a call with 0 before the view is built makes the pager open on the
     * first page.
     */
    public void isFeatureEnabled(final int pageNo) {
        if (viewPager != null) {
            viewPager.setCurrentItem(pageNo);
        } else {
            initialPage = pageNo;
        }
    }

    public void updateNavigationDots(int position){
        // Does nothing before any dots exist or for a negative position; a position past the last
        // dot leaves every dot unfocused.
        if(navigationDots != null && navigationDots.getChildCount() > 0 && position >= 0){
            // ナビゲーションドットを設定する
            for (int i = 0; i < navigationDots.getChildCount(); i++) {
                ImageView imageView = (ImageView) navigationDots.getChildAt(i);
                imageView.setImageResource(i == position ? R.drawable.navi_page_focused : R.drawable.navi_page_nomal);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab, container, false);

        JbnNavigationBar navigationBar = (JbnNavigationBar) view.findViewById(R.id.tab_navbar);
        viewPager = (ParallaxViewPager) view.findViewById(R.id.tab_viewpager);
        // The adapter's count drives the pager, the offscreen limit and the number of dots, so it
        // must stay fixed for the life of this view.
        final androidx.fragment.app.FragmentPagerAdapter adapter = getPagerAdapter2(getChildFragmentManager());
        final int PAGE_SIZE = adapter.getCount();
        Context appContext = AppState.getAppContext();
        viewPager.setAdapter(adapter);
        viewPager.setPageCount(PAGE_SIZE);
        viewPager.setBackgroundColor(androidx.core.content.ContextCompat.getColor(appContext, R.color.common_gray_6));

        // ページ遷移時に実行したい内容を記述する
        viewPager.setPageTransformer(true, new ScaleFadeTransformer());
        // Keeps every other page alive, so no page is torn down while swiping; with two pages the
        // limit is 1.
        viewPager.setOffscreenPageLimit(PAGE_SIZE - 1);
        // With a single page no listener is added and no page is selected here, so no screen name
        // is reported and no CounterHolder is posted.
        if(1 < PAGE_SIZE){
            viewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener(){
                @Override
                public void onPageSelected(int position) {
                    // Updated before the CounterHolder is built, so that event is created from the
                    // newly selected index.
                    currentPage = position;
                    updateNavigationDots(position);
                    if (adapter instanceof TabTitleProvider) {
                        String screenName = ((TabTitleProvider) adapter).getScreenName(position);
                        NotifyUrlBuilder.sendNotification(getContext(), screenName);
                        DebugLog.logInfo(screenName + " will be shown.");
                    }

                    // タブ移動のたびにイベントを発火する
                    CounterHolder counter = new CounterHolder(currentPage);
                    EventBus.getDefault().post(counter);
                }
            });

            // On a freshly set adapter, onPageSelected fires here only when initialPage differs
            // from the pager's starting item 0, so page 1 is reported through the listener and
            // page 0 is not.
            viewPager.setCurrentItem(initialPage);

            // Page 0 gets no callback from the selection above, so its screen name is reported by
            // hand; unlike the listener path, no CounterHolder is posted, and the dots are set
            // further down.
            if (initialPage == 0 && adapter instanceof TabTitleProvider) {
                // The cast is guarded the same way as the check in the listener.
                String screenName = ((TabTitleProvider) adapter).getScreenName(initialPage);
                NotifyUrlBuilder.sendNotification(getContext(), screenName);
                DebugLog.logInfo(screenName + " will be shown.");
            }
        }
        navigationBar.setViewPager(viewPager);

        if (savedInstanceState != null) {
            // Restored before onResume reads the flag; a missing key keeps true.
            allowCommunication = savedInstanceState.getBoolean("allow_comm", true);
        }

        // Set after the selection above, so currentPage equals initialPage on every path,
        // including the single-page case where no selection happens.
        currentPage = initialPage;

        // ナビゲーションドットの切り替え
        navigationDots = (LinearLayout) view.findViewById(R.id.navi_gauge_list);
        // One dot per page with a 5 dp margin on each side; their images are set by the
        // updateNavigationDots call just below.
        for (int i=0; i < adapter.getCount(); i++) {
            ImageView imageView = new ImageView(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) DeviceInfoUtil.dpToPx(appContext, 5), params.topMargin,
                                (int) DeviceInfoUtil.dpToPx(appContext, 5), params.bottomMargin);
            imageView.setLayoutParams(params);

            navigationDots.addView(imageView);
        }

        // ナビゲーションドットの初期化
        updateNavigationDots(currentPage);

        // タブのアニメーション
        int screenWidth = DeviceInfoUtil.getDisplaySize(appContext).x;
        // Tabs slide in from a third of the screen width; on a display 1080 px wide that is 360
        // px.
        int parallelOffset = screenWidth / 3;

        // 現在ページとの位置関係に基づいて NavigationBar内のView のアニメーションの開始位置を変更する
        LinearLayout navigationBarContent = (LinearLayout) navigationBar.getChildAt(0);
        // Tabs right of the current page start shifted left and tabs left of it start shifted
        // right, all sliding to 0 over 300 ms while fading in; the current tab is skipped and
        // stays still. With currentPage 1 of two tabs, only tab 0 moves, starting at
        // +parallelOffset.
        for (int i = 0; i < navigationBarContent.getChildCount(); i++) {

            com.github.florent37.viewanimator.AnimationBuilder child = null;
            if (i > currentPage) { //現在ページより右のタブ

                final View target = navigationBarContent.getChildAt(i);
                child = com.github.florent37.viewanimator.ViewAnimator.animate(target);
                float[] array = {0, 0.2f, 1};
                child.alpha(array);
                child.translationX((float)-parallelOffset, 0f);

            }else if(i < currentPage){ //現在ページより左のタブ

                final View target = navigationBarContent.getChildAt(i);
                child = com.github.florent37.viewanimator.ViewAnimator.animate(target);
                float[] array = {0, 0.2f, 1};
                child.alpha(array);
                child.translationX((float)parallelOffset, 0f);

            }else {
                continue;
            }
            child.duration(300);
            child.start();
        }


        // The dots shift only a twentieth of half the screen width: 1080 px gives xMaxMove 540
        // and, by integer division, a shift of 27 px.
        int xMaxMove = DeviceInfoUtil.getDisplaySize(appContext).x / 2;  //ドットのアニメーションへ移動距離をわたす
        //アニメーションドットの接続
        int numOfChild = navigationDots.getChildCount();    //ViewGroup内Viewの数
        com.github.florent37.viewanimator.AnimationBuilder child_dots = null;

        boolean isOdd = false;
        if(numOfChild%2 == 1){
            isOdd = true;   //子供が奇数のとき
        }

        // half splits the dots so each side converges on the middle. With 3 dots half is 1: dot 0
        // starts right, dot 2 starts left and dot 1 only fades. With 2 dots half is 1: dot 0
        // starts right and dot 1 starts left.
        int half = numOfChild/2;
        if(isOdd){  //ドットが奇数のとき

            //ドットが奇数の場合のアニメーション
            for(int i = 0; i < numOfChild; i++){
                // 中央より右のドット
                if(i > half){
                    child_dots = com.github.florent37.viewanimator.ViewAnimator.animate(navigationDots.getChildAt(i));
                    float[] array = {0, 0.2f, 1};
                    child_dots.alpha(array);
                    child_dots.translationX((float)-(xMaxMove/20), 0f);
                    child_dots.duration(300);
                    child_dots.start();
                }else if(i < half){
                    // 中央より左のドット
                    child_dots = com.github.florent37.viewanimator.ViewAnimator.animate(navigationDots.getChildAt(i));
                    float[] array = {0, 0.2f, 1};
                    child_dots.alpha(array);
                    child_dots.translationX((float)(xMaxMove/20), 0f);
                    child_dots.duration(300);
                    child_dots.start();
                }else{
                    // 中央のドットは移動させない
                    child_dots = com.github.florent37.viewanimator.ViewAnimator.animate(navigationDots.getChildAt(i));
                    float[] array = {0, 0.2f, 1};
                    child_dots.alpha(array);
                    child_dots.duration(300);
                    child_dots.start();
                }

            }
        }else{
            //ドットが偶数個ある場合の処理
            for(int i = 0; i < numOfChild; i++){
                if(i < half){
                    child_dots = com.github.florent37.viewanimator.ViewAnimator.animate(navigationDots.getChildAt(i));
                    float[] array = {0, 0.2f, 1};
                    child_dots.alpha(array);
                    child_dots.translationX(xMaxMove/20, 0f);
                    child_dots.duration(300);
                    child_dots.start();
                }else{
                    child_dots = com.github.florent37.viewanimator.ViewAnimator.animate(navigationDots.getChildAt(i));
                    float[] array = {0, 0.2f, 1};
                    child_dots.alpha(array);
                    child_dots.translationX(-(xMaxMove/20), 0f);
                    child_dots.duration(300);
                    child_dots.start();
                }
            }
        }


        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            // Drops any queued callbacks and messages before the view goes away, then releases the
            // handler.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs the hook at most once per instance and not while communication is disallowed; if it
        // is allowed later, the next resume runs it.
        if (!firstResumeDone && allowCommunication) {
            onFirstResume(false);
            firstResumeDone = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreateView.
        outState.putBoolean("allow_comm", allowCommunication);
    }

    /**
     * Empty hook for subclasses; onResume calls it with false.
     */
    void onFirstResume(boolean resumeIfStopped) {

    }

    public void setAllowCommunication(boolean allowCommunication) {
        this.allowCommunication = allowCommunication;
    }

    //表示中のページ番号を返す（ViewPager生成前は初期ページ）
    public int showActionDialog(){
        if(viewPager != null){
            return viewPager.getCurrentItem();
        }else{
            return initialPage;
        }
    }

    private Handler handler;
}

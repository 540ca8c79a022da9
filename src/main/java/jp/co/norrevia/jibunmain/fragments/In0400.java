/*
 * Fills another ViewPager tab with banner, pick-up and campaign lists. Like In0300, it starts with
 * all three areas hidden and registers the lists and the empty-message view with the base
 * fragment. It builds the page only if AppState already holds an AccountProfile or once an
 * AppFlags event arrives on EventBus. showActionDialog collects each kind and shows an area only
 * when its list has items, shows a top spacer in place of a missing banner, and binds each list
 * with its own kind. onResume and the CounterHolder handler send analytics only for this page.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.AccountProfile;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.recycler.ContentItem;

public class In0400 extends InBaseFragment {

    @BindView(R.id.IN0400_TOP_SPACE)
    Space mTopSpaceLayout;

    @BindView(R.id.IN0400_BANNER_CONTENT_AREA)
    LinearLayout mBannerContentArea;
    @BindView(R.id.IN0400_BANNER_CONTENT_LIST)
    RecyclerView mBannerContentList;

    @BindView(R.id.IN0400_PICKUP_CONTENT_AREA)
    LinearLayout mPickUpContentArea;
    @BindView(R.id.IN0400_PICKUP_CONTENT_LIST)
    RecyclerView mPickUpContentList;

    @BindView(R.id.IN0400_CAMPAIGN_CONTENT_AREA)
    LinearLayout mCampaignContentArea;
    @BindView(R.id.IN0400_CAMPAIGN_CONTENT_LIST)
    RecyclerView mCampaignContentList;

    @BindView(R.id.IN0400_CONTENT_MESSAGE_AREA)
    TextView mMessageArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in0400, container, false);
        // Subscribes so that EventBus calls the onEvent methods below.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //バナーAreaを画面表示時に非表示にする
        mBannerContentArea.setVisibility(View.GONE);
        //ピックアップAreaを画面表示時に非表示にする
        mPickUpContentArea.setVisibility(View.GONE);
        //キャンペーンAreaを画面表示時に非表示にする
        mCampaignContentArea.setVisibility(View.GONE);

        addRecyclerView(mBannerContentList);
        addRecyclerView(mPickUpContentList);
        addRecyclerView(mCampaignContentList);

        setEmptyMessageView(mMessageArea);

        AccountProfile callbacks = AppState.getCallbacks();

        // Without a profile the three areas stay hidden until an AppFlags event arrives.
        if(callbacks != null){

            showActionDialog();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        ViewPager vp;
        FragmentManager fm;
        Object current;

        vp = (ViewPager) getActivity().findViewById(R.id.tab_viewpager);
        fm = getFragmentManager();
        String idx = String.valueOf(vp.getCurrentItem());

        // Same pager tag lookup as In0300: android:switcher:<pager id>:<position> finds the
        // fragment on the visible page, so the screen view is logged only when this page is
        // showing.
        current = fm.findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + idx);

        if(In0400.class.isInstance(current)){
            AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_IN0400));
        }
    }

    @Override
    protected void showActionDialog() {
        super.showActionDialog();

        List<ContentItem> itemsBanner;
        ArrayList<ContentItem> galleries = new ArrayList<ContentItem>();
        itemsBanner = collectItems(galleries,ContentItem.ContentKind.Banner);
        // The banner area and the spacer toggle together; for example, with no banners the area
        // hides and the spacer shows to keep the top gap.
        if (itemsBanner == null || (itemsBanner != null && itemsBanner.isEmpty())) {
            //バナーAreaを画面表示時に非表示にする
            mBannerContentArea.setVisibility(View.GONE);
            //上部余白を表示する
            mTopSpaceLayout.setVisibility(View.VISIBLE);
        } else {
            //バナーAreaを画面表示時に表示する
            mBannerContentArea.setVisibility(View.VISIBLE);
            //上部余白を非表示にする
            mTopSpaceLayout.setVisibility(View.GONE);
        }

        List<ContentItem> itemsPickup;
        ArrayList<ContentItem> suggests = new ArrayList<ContentItem>();
        itemsPickup = collectItems(suggests,ContentItem.ContentKind.SuggestCamp);
        if (itemsPickup == null || (itemsPickup != null && itemsPickup.isEmpty())) {
            //ピックアップAreaを画面表示時に非表示にする
            mPickUpContentArea.setVisibility(View.GONE);
        } else {
            //ピックアップAreaを画面表示時に表示する
            mPickUpContentArea.setVisibility(View.VISIBLE);
        }

        List<ContentItem> itemsCampaign;
        ArrayList<ContentItem> camps = new ArrayList<ContentItem>();
        itemsCampaign = collectItems(camps,ContentItem.ContentKind.Camp);
        if (itemsCampaign == null || (itemsCampaign != null && itemsCampaign.isEmpty())) {
            //キャンペーンAreaを画面表示時に非表示にする
            mCampaignContentArea.setVisibility(View.GONE);
        } else {
            //キャンペーンAreaを画面表示時に表示する
            mCampaignContentArea.setVisibility(View.VISIBLE);
        }

        // True only when all three kinds are empty, and passed unchanged to each of the three
        // binds.
        boolean isEmpty = itemsBanner.isEmpty() && itemsPickup.isEmpty() && itemsCampaign.isEmpty();

        // Unlike In0300, each list is bound with the same kind it was collected as.
        bindContentList(itemsBanner, ContentItem.ContentKind.Banner, mBannerContentList,isEmpty);
        bindContentList(itemsPickup, ContentItem.ContentKind.SuggestCamp, mPickUpContentList,isEmpty);
        bindContentList(itemsCampaign, ContentItem.ContentKind.Camp, mCampaignContentList,isEmpty);
    }

    public void onEvent(AppFlags flags){
        DebugLog.logEnter();

        showActionDialog();
    }

    public void onEvent(CounterHolder item){
        DebugLog.logEnter();

        // Logs only when the count is 1; In0300 checks for 2.
        if(item._count == 1){
            AnalyticsTracker.logTapOrSwipe(getActivity(), getString(R.string.GA_CATEGORY_HEADERMENU_04), getString(R.string.GA_SCREEN_NAME_IN0400));

            Bundle param = new Bundle();
            param.putString(getString(R.string.CUSTOM_PARAM_OBJECT), getString(R.string.GA_LABEL_FOOTERMENU_04));
            param.putString(getString(R.string.CUSTOM_PARAM_DESTINATION), getString(R.string.GA_SCREEN_NAME_IN0400));

            AnalyticsTracker.logSelectEvent(getActivity(), param);
        }
    }
}

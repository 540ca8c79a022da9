/*
 * Fills one ViewPager tab with a questionnaire list, a featured article list, a category-ordered
 * article row and two rows of category chips. onViewCreated hides every area and registers the two
 * RecyclerViews and the empty-message view with the base fragment. It builds the page only if
 * AppState already holds an AccountProfile; after that, every AppFlags event posted on EventBus
 * rebuilds it. showActionDialog sets each area's visibility from the lists returned by
 * collectItems, binds the two lists, and then rebuilds the chip rows from the profile. Chip taps
 * and the all-columns row both open In0800 with request code 1402.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import jp.co.norrevia.jibunmain.In0800;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.AppFlags;
import jp.co.norrevia.jibunmain.events.CounterHolder;
import jp.co.norrevia.jibunmain.model.AccountProfile;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.FormData;
import jp.co.norrevia.jibunmain.model.HowtoCategories;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.recycler.ContentItem;

import org.apmem.tools.layouts.FlowLayout;

public class In0300 extends InBaseFragment {

    @BindView(R.id.IN0300_QUESTIONNAIRE_AREA)
    LinearLayout mQuestionnaireArea;
    @BindView(R.id.IN0300_QUESTIONNAIRE_LIST)
    RecyclerView mQuestionnaireList;

    @BindView(R.id.IN0300_CONTENT_AREA)
    LinearLayout mContentArea;
    @BindView(R.id.IN0300_CONTENT_LIST)
    RecyclerView mContentList;

    @BindView(R.id.IN0300_CATEGORY_LAYOUT)
    LinearLayout mCategoryLayout;
    @BindView(R.id.IN0300_CATEGORY_LAYOUT_COLUMN)
    LinearLayout mCategoryLayoutColumn;
    /**
     * Holds the column chips followed by a trailing label; it is cleared and refilled on every
     * rebuild.
     */
    @BindView(R.id.IN0300_CATEGORY_AREA_COLUMN)
    FlowLayout mCategoryAreaColumn;
    @BindView(R.id.IN0300_CATEGORY_LAYOUT_HOWTO)
    LinearLayout mCategoryLayoutHowto;
    @BindView(R.id.IN0300_CATEGORY_AREA_HOWTO)
    FlowLayout mCategoryAreaHowTo;

    @BindView(R.id.IN0300_CONTENT_MESSAGE_AREA)
    TextView mMessageArea;

    /**
     * Shown only when column or how-to items exist, and always toggled together with the
     * underline.
     */
    @BindView(R.id.IN0800_ALL_COLUMN_AREA)
    LinearLayout mAllColumnArea;

    /**
     * A tap opens In0800 with no category name.
     */
    @BindView(R.id.IN0800_ALL_COLUMN)
    LinearLayout mAllColumn;

    @BindView(R.id.IN0300_UNDER_LINE)
    LinearLayout mUnderLineLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.in0300, container, false);

        // Subscribes this fragment so that EventBus calls the two onEvent methods below.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //アンケートAreaを画面表示時に非表示にする
        mQuestionnaireArea.setVisibility(View.GONE);
        //一定記事Areaを画面表示時に非表示にする
        mContentArea.setVisibility(View.GONE);
        //カテゴリーtitle部分を画面表示時に非表示にする
        mCategoryLayout.setVisibility(View.GONE);
        //カテゴリー順に記事エリアを画面表示時に非表示にする
        mAllColumnArea.setVisibility(View.GONE);
        //下線を画面表示時に非表示にする
        mUnderLineLayout.setVisibility(View.GONE);

        // These registrations run before any showActionDialog call, so the lists are known to the
        // base fragment before they are bound.
        addRecyclerView(mQuestionnaireList);
        addRecyclerView(mContentList);

        setEmptyMessageView(mMessageArea);
        setupCategoryTapListener();

        AccountProfile callbacks = AppState.getCallbacks();

        // Without a profile the page stays fully hidden until an AppFlags event triggers
        // showActionDialog.
        if (callbacks != null) {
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

        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so for
        // position 2 this finds the fragment whose tag ends in :2, which is the page on screen.
        current = fm.findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":" + idx);

        // The screen view is sent only when the visible page is an In0300, not when this fragment
        // resumes while off screen.
        if(In0300.class.isInstance(current)){
            AnalyticsTracker.showScreen(getActivity(), getString(R.string.GA_SCREEN_NAME_IN0300));
        }
    }

    @Override
    protected void showActionDialog() {
        super.showActionDialog();

        List<ContentItem> itemsQuestion;
        ArrayList<ContentItem> updates = new ArrayList<ContentItem>();
        // Each collectItems call gets a fresh empty list and one content kind; the returned list
        // drives both visibility and binding.
        itemsQuestion = collectItems(updates,ContentItem.ContentKind.Qstnnae);
        if (itemsQuestion == null || (itemsQuestion != null && itemsQuestion.isEmpty())) {
            //アンケートAreaを画面表示時に非表示にする
            mQuestionnaireArea.setVisibility(View.GONE);
        } else {
            //アンケートAreaを画面表示時に表示する
            mQuestionnaireArea.setVisibility(View.VISIBLE);
        }

        List<ContentItem> itemsContent;
        ArrayList<ContentItem> newses = new ArrayList<ContentItem>();
        itemsContent = collectItems(newses,ContentItem.ContentKind.SuggestHowtoColumn);
        if (itemsContent == null || (itemsContent != null && itemsContent.isEmpty())) {
            //一定記事Areaを画面表示時に非表示にする
            mContentArea.setVisibility(View.GONE);
        } else {
            //一定記事Areaを画面表示時に表示する
            mContentArea.setVisibility(View.VISIBLE);
        }

        List<ContentItem> itemscolumn;
        ArrayList<ContentItem> column = new ArrayList<ContentItem>();
        // Column and how-to items only decide whether the category-ordered row and the underline
        // are shown; they are not bound to a list here.
        itemscolumn = collectItems(column,ContentItem.ContentKind.Column);

        List<ContentItem> itemshowto;
        ArrayList<ContentItem> howto = new ArrayList<ContentItem>();
        itemshowto = collectItems(howto,ContentItem.ContentKind.Howto);
        //カテゴリー順記事エリアに表示する記事がある場合
        if (!itemscolumn.isEmpty()
            || !itemshowto.isEmpty()){
            //カテゴリー順記事エリアを表示する
            mAllColumnArea.setVisibility(View.VISIBLE);
            //下線を画面表示時に表示する
            mUnderLineLayout.setVisibility(View.VISIBLE);
        } else {
            //カテゴリー順記事エリアを非表示にする
            mAllColumnArea.setVisibility(View.GONE);
            //下線を画面表示時に非表示にする
            mUnderLineLayout.setVisibility(View.GONE);
        }

        // True only when all four kinds are empty; for example, a single how-to item makes it
        // false even though neither bound list has items.
        boolean isEmpty = itemsQuestion.isEmpty() && itemsContent.isEmpty()
                && itemscolumn.isEmpty() && itemshowto.isEmpty();

        // Both lists are bound with ContentItem.ContentKind.Column as the kind argument, whatever
        // kind their items were collected as.
        bindContentList(itemsQuestion, ContentItem.ContentKind.Column, mQuestionnaireList,isEmpty);
        bindContentList(itemsContent, ContentItem.ContentKind.Column, mContentList,isEmpty);
        // The category chips are rebuilt on every refresh, right after the lists are bound.
        showRegisterNotebookDialog();
    }

    /**
     * Any AppFlags event rebuilds the whole page, the same way as the first build.
     */
    public void onEvent(AppFlags flags){
        DebugLog.logEnter();

        showActionDialog();
    }

    public void onEvent(CounterHolder item){
        DebugLog.logEnter();

        // Logs the header-menu analytics only when the count is 2; In0400 reacts to 1 instead.
        if(item._count == 2){
            AnalyticsTracker.logTapOrSwipe(getActivity(), getString(R.string.GA_CATEGORY_HEADERMENU_04), getString(R.string.GA_SCREEN_NAME_IN0300));

            Bundle param = new Bundle();
            param.putString(getString(R.string.CUSTOM_PARAM_OBJECT), getString(R.string.GA_LABEL_FOOTERMENU_04));
            param.putString(getString(R.string.CUSTOM_PARAM_DESTINATION), getString(R.string.GA_SCREEN_NAME_IN0300));

            AnalyticsTracker.logSelectEvent(getActivity(), param);
        }
    }

    private void setupCategoryTapListener() {

        mAllColumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startAiafTransaction();
            }
        });

    }

    private void showRegisterNotebookDialog() {

        // Read again here; if it is null, no chip row and no category area changes.
        AccountProfile callbacks = AppState.getCallbacks();

        boolean columnFlg = false;
        boolean howtoFlg = false;

        if (callbacks != null) {

            FormData posts = callbacks.getFormData();
            HowtoCategories categories = callbacks.getHowtoCategories();
            Context context = AppState.getAppContext();

            if(posts != null) {

                ArrayList<String> columnValues = posts.getUniqueValues();

                // Clearing first keeps repeated refreshes from stacking duplicate chips.
                mCategoryAreaColumn.removeAllViews();

                for(int i=0; i<columnValues.size(); i++) {

                    //カテゴリ配列のデータがnull,または""の場合はレイアウトを付加しない
                    if(columnValues.get(i) == null || columnValues.get(i).isEmpty()) {
                        continue;
                    }

                    // columnFlg becomes true only for a non-empty name; for example, values [null,
                    // ""] leave it false, and the column row is hidden below.
                    columnFlg = true;

                    // Inflated with attachToRoot false, so the addView below attaches it exactly
                    // once.
                    View view = LayoutInflater.from(mCategoryAreaColumn.getContext()).inflate(R.layout.in0300_categorylist_item, mCategoryAreaColumn, false);
                    TextView new_item = (TextView) view.findViewById(R.id.IN0300_CATEGORYLIST_ITEM);

                    new_item.setBackgroundResource(R.drawable.in_category_list_radius_colum);

                    new_item.setText(columnValues.get(i));

                    new_item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 1 marks a column chip; how-to chips pass 2.
                            onCategoryClicked(v, 1);
                        }
                    });

                    mCategoryAreaColumn.addView(view);

                }

                // コラムカテゴリーの文字をTextViewで取得して追加
                TextView categoryText = new TextView(context);

                // The label is added after the chips, so it is the last child of the flow layout,
                // and it is added even when no chip was.
                categoryText.setTextColor(ContextCompat.getColor(context, R.color.common_blue_4));
                categoryText.setText(getString(R.string.IN0300_CATEGORY_COLUMN_TEXT));
                categoryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mCategoryAreaColumn.addView(categoryText, layoutParams);

            }

            if(categories != null) {

                ArrayList<String> howToValues = categories.getCategoryNames();

                mCategoryAreaHowTo.removeAllViews();

                // Same filtering as the column loop, but it sets howtoFlg and uses the how-to
                // background.
                for(int i=0; i<howToValues.size(); i++) {

                    //HowToカテゴリ配列のデータがnull,または""の場合はレイアウトを付加しない
                    if(howToValues.get(i) == null || howToValues.get(i).isEmpty()) {
                        continue;
                    }

                    howtoFlg = true;

                    View view = LayoutInflater.from(mCategoryAreaHowTo.getContext()).inflate(R.layout.in0300_categorylist_item, mCategoryAreaHowTo, false);
                    TextView newItem = (TextView) view.findViewById(R.id.IN0300_CATEGORYLIST_ITEM);

                    newItem.setBackgroundResource(R.drawable.in_category_list_radius_howto);
                    
                    newItem.setText(howToValues.get(i));

                    newItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCategoryClicked(v, 2);
                        }
                    });

                    mCategoryAreaHowTo.addView(view);

                }

                // HowToカテゴリーの文字をTextViewで取得して追加
                TextView categoryText = new TextView(context);

                categoryText.setTextColor(ContextCompat.getColor(context, R.color.common_green_1));
                categoryText.setText(getString(R.string.IN0300_CATEGORY_HOWTO_TEXT));
                categoryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mCategoryAreaHowTo.addView(categoryText, layoutParams);
            }

            // With no chip in either row the whole category block hides; with only how-to chips
            // the column row hides; with only column chips the how-to row hides; with both,
            // everything shows.
            if (!columnFlg && !howtoFlg){
                //カテゴリーtitle部分+コラムカテゴリ+HowToカテゴリエリアを非表示にする
                mCategoryLayout.setVisibility(View.GONE);
            } else {
                if (!columnFlg){
                    //カテゴリーtitle部分を表示、コラムカテゴリエリアを非表示にする
                    mCategoryLayout.setVisibility(View.VISIBLE);
                    mCategoryLayoutColumn.setVisibility(View.GONE);
                    //HowToカテゴリエリアを表示にする
                    mCategoryLayoutHowto.setVisibility(View.VISIBLE);
                } else {
                    if (howtoFlg){
                        //カテゴリーtitle部分とコラムカテゴリエリアを表示にする
                        mCategoryLayout.setVisibility(View.VISIBLE);
                        mCategoryLayoutColumn.setVisibility(View.VISIBLE);
                        //HowToカテゴリエリアを表示にする
                        mCategoryLayoutHowto.setVisibility(View.VISIBLE);
                    }else{
                        //カテゴリーtitle部分とコラムカテゴリエリアを表示にする
                        mCategoryLayout.setVisibility(View.VISIBLE);
                        mCategoryLayoutColumn.setVisibility(View.VISIBLE);
                        //HowToカテゴリエリアを非表示にする
                        mCategoryLayoutHowto.setVisibility(View.GONE);
                    }
                }

            }
        }
    }

    private void onCategoryClicked(View target, int fromFragment) {
        DebugLog.logEnter();

        TextView textView = (TextView) target;
        // fromFragment (1 or 2) is sent as the analytics event value and is also passed to In0800
        // with the chip's text.
        AnalyticsTracker.trackEventWithValue(getActivity(), getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_IN0300_02) + textView.getText(), fromFragment);
        In0800.start(this, 1402, String.valueOf(textView.getText()), fromFragment);
    }

    private void startAiafTransaction() {
        DebugLog.logEnter();

        AnalyticsTracker.trackEvent(getActivity(), getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION), getString(R.string.GA_ACTION_TAP), getString(R.string.GA_LABEL_IN0300_01));
        // Passes an empty category and 0, where chip taps pass a chip name and 1 or 2.
        In0800.start(this, 1402, "", 0);
    }
}

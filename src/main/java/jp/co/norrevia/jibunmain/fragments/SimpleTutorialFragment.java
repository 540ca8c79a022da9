/*
 * Shows one tutorial overlay built from the arguments that newInstance stores, and removes itself
 * when its button or the BACK key is released. onCreateView fills in the title, texts, optional
 * image and button label, then either applies the AI_GAIKA layout or blocks scrolling. Closing
 * posts a TextHolder with the tutorial ID on EventBus. For AI_GAIKA only, it first reports the
 * toggle state to the SizeListener set through setListener.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.SizeListener;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.events.TextHolder;

public class SimpleTutorialFragment extends Fragment {

    @BindView(R.id.tutorial_title)
    TextView mTitleView;

    @BindView(R.id.tutorial_desc1)
    TextView mDesc1View;

    @BindView(R.id.tutorial_desc2)
    TextView mDesc2View;

    @BindView(R.id.tutorial_button)
    TextView mButtonView;

    @BindView(R.id.tutorial_image)
    ImageView mImageView;

    @BindView(R.id.tutorial_toggle_button_area)
    LinearLayout mToggleButtonArea;

    @BindView(R.id.tutorial_toggle_button)
    ToggleButton mToggleButton;

    @BindView(R.id.tutorial_scroll)
    ScrollView mTutorialScrollView;

    /**
     * Read from the arguments in onCreateView. Both switch statements dereference it, so
     * newInstance must get a non-null ID, since switching on a null String throws
     * NullPointerException.
     */
    String tutorialId;

    /**
     * Kept in a field so the listener can remove itself from the view tree observer after its
     * first layout pass.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    private SizeListener listener = null;

    /**
     * The keys written here are the ones onCreateView reads. imageResId 0 means no image, and a
     * null desc1, desc2 or button leaves that view's visibility or label as the layout sets it.
     */
    public static SimpleTutorialFragment newInstance(String tutorialId,
                                                     String title, String desc1, String desc2, int imageResId, String button) {
        SimpleTutorialFragment fragment = new SimpleTutorialFragment();
        Bundle args = new Bundle();
        args.putString("tutorial_id", tutorialId);
        args.putString("title", title);
        args.putString("desc1", desc1);
        args.putString("desc2", desc2);
        args.putInt("image", imageResId);
        args.putString("button", button);
        fragment.setArguments(args);
        return fragment;
    }

    @OnClick(R.id.tutorial_button)
    public void onButtonClick() {
        // commit only schedules the removal, so the views bound to this fragment, including
        // mToggleButton read by notifyToggle, are still in place for the rest of this method.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();

        // トグルボタン
        switch (tutorialId) {
            case "AI_GAIKA":
                // AI外貨の画面はトグルボタンの状態を通知する
                notifyToggle();
                break;
        }
        // Posted for every tutorial ID, so subscribers learn which tutorial was closed.
        TextHolder holder = new TextHolder(tutorialId);
        EventBus.getDefault().post(holder);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);

        // アナリティクスの例外ハンドリング設定
        AnalyticsTracker.installExceptionReporter(this.getActivity());

        // フォーカスを有効にする
        rootView.setFocusableInTouchMode(true);
        // The root must be focusable and hold focus, or the key listener below never receives the
        // BACK key.
        rootView.setFocusable(true);
        rootView.requestFocus();

        // 戻るキーでボタン押下と同じ処理を行う
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting on ACTION_UP only means one BACK press closes the tutorial once.
                // Returning true keeps the event from reaching other BACK handling.
                if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getAction() == KeyEvent.ACTION_UP)) {
                    onButtonClick();
                    return true;
                }

                return false;
            }
        });

        ButterKnife.bind(this, rootView);

        Bundle args = getArguments();
        tutorialId = args.getString("tutorial_id", null);
        mTitleView.setText(args.getString("title", ""));
        mDesc1View.setText(args.getString("desc1", ""));

        int imageResoutceId = args.getInt("image", 0);
        // Resource IDs are positive, so the default 0 means no image, and the image's parent then
        // keeps its layout visibility.
        if (imageResoutceId > 0) {
            mImageView.setImageResource(imageResoutceId);
            ((View)mImageView.getParent()).setVisibility(View.VISIBLE);
            Drawable drawable = mImageView.getDrawable();
            // An animated drawable does not play until started.
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable anime = (AnimationDrawable) drawable;
                anime.start();
            }
        }

        String desc1 = args.getString("desc1", null);
        if (desc1 != null) {
            mDesc1View.setText(desc1);
            mDesc1View.setVisibility(View.VISIBLE);
        }

        String desc2 = args.getString("desc2", null);
        if (desc2 != null) {
            mDesc2View.setText(desc2);
            mDesc2View.setVisibility(View.VISIBLE);
        }

        String button = args.getString("button", null);
        if (button != null) {
            mButtonView.setText(button);
        }

        // Any ID other than AI_GAIKA gets a touch listener that consumes every event, which keeps
        // the ScrollView from scrolling.
        switch (tutorialId) {
            case "AI_GAIKA":
                applyGaikaLayout();
                break;
            default:
                // それ以外の画面はスクロールされないようにする
                mTutorialScrollView.setOnTouchListener(new ScrollView.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
        }

        return rootView;
    }

    /**
     * AI外貨チュートリアル用のレイアウト設定
     */
    private void applyGaikaLayout() {
        // 高さに応じてスクロールの可否を切り替える
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs once layout has measured the ScrollView, so getHeight returns its real
                // height.
                DisplayMetrics dpMetrics = getResources().getDisplayMetrics();
                int scrollHeight = mTutorialScrollView.getHeight();
                // 画面の40%を超える場合は切り取り
                int maxHeight = (int) (dpMetrics.heightPixels*0.4F);
                // The cap is 40% of the display height, truncated. With heightPixels 1920 it is
                // 768, so a 900-pixel scroll view shrinks to 768 and stays scrollable, while a
                // 600-pixel one keeps its size and has its touches blocked.
                if (scrollHeight > maxHeight) {
                    // New LinearLayout params replace the old ones, making the view full width
                    // with a fixed height and dropping any previous margins or weight.
                    mTutorialScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, maxHeight));
                } else {
                    mTutorialScrollView.setOnTouchListener(new ScrollView.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });
                }
                // The listener removes itself after one pass, so the layout triggered by the new
                // height does not run this check again. The removal method has a different name
                // below API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    mTutorialScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
                } else {
                    mTutorialScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                }
            }
        };
        mTutorialScrollView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

        // 上部
        mTitleView.setBackgroundResource(R.drawable.tutorial_popup_background_edge_top_aigaika);
        // This styling and the visible toggle area below apply only to AI_GAIKA, whose close path
        // is the one that reads the toggle through notifyToggle.
        mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.common_orange));
        // 下部
        mToggleButtonArea.setVisibility(View.VISIBLE);
        // 説明文の書体と余白
        mDesc1View.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
        // Zeroing the first paragraph's bottom padding and the second's top padding places the two
        // texts directly together.
        mDesc1View.setPadding(mDesc1View.getPaddingLeft(), mDesc1View.getPaddingTop(), mDesc1View.getPaddingRight(), 0);
        mDesc2View.setPadding(mDesc2View.getPaddingLeft(), 0, mDesc2View.getPaddingRight(), mDesc2View.getPaddingBottom());
    }

    public void notifyToggle(){
        // Checked maps to 1 and unchecked to 0, passed as the second argument with 0 as the first.
        // listener must have been set through setListener before the AI_GAIKA tutorial closes.
        int isChecked = mToggleButton.isChecked() ? 1:0;
        listener.onSizeChanged(0, isChecked);
    }

    public void setListener(SizeListener listener) {
       this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}

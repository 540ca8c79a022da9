/*
 * Shows a two-step tutorial overlay: the next button swaps step one for an animated step two, and
 * the start button removes the fragment and posts a TextHolder tagged "tab_usage" on the default
 * EventBus. The root view holds focus so its key listener can map the back key onto the same two
 * actions. The handlers rely on the view fields that ButterKnife binds in onCreateView.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.events.TextHolder;

public class TabUsageTutorialFragment extends Fragment {

    @BindView(R.id.timeline_root_tutorial_header)
    ViewGroup headerArea;
    @BindView(R.id.timeline_root_tutorial_body)
    ViewGroup bodyArea;
    @BindView(R.id.timeline_root_tutorial_menu)
    ViewGroup menuArea;
    @BindView(R.id.timeline_root_tutorial1)
    ViewGroup tutorial1;
    @BindView(R.id.timeline_root_tutorial2)
    ViewGroup tutorial2;
    @BindView(R.id.timeline_root_tutorial2_image)
    ImageView imageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tab_usage_tutorial, container, false);
        // The root view must be focusable and hold focus, or its OnKeyListener receives no key
        // events.
        v.setFocusableInTouchMode(true);
        v.setFocusable(true);
        v.requestFocus();
        v.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey( View v, int keyCode, KeyEvent event ) {
                // Only the release of back is handled and consumed, and the press returns false,
                // so one back tap runs one step. Step two visible means finish; otherwise advance.
                if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ) {
                    if (tutorial2.getVisibility() == View.VISIBLE) {
                        onStartButtonClick();
                    } else {
                        onNextButtonClick();
                    }
                    return true;
                }
                return false;
            }
        } );
        ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick(R.id.timeline_root_tutorial_next_button)
    public void onNextButtonClick() {
        // The menu area is given the same background drawable object that the body area uses.
        Drawable menuBackground = bodyArea.getBackground();
        TransitionIconHelper.setBackgroundCompat(menuArea, menuBackground);

        tutorial1.setVisibility(View.GONE);

        Drawable headerBackground = getResources().getDrawable(R.drawable.transparent_background);
        TransitionIconHelper.setBackgroundCompat(headerArea, headerBackground);
        imageView.setImageResource(R.drawable.tutorial_swipe_animation);

        // The swipe image animates only if the resource inflates to an AnimationDrawable and
        // start() is called; any other drawable type stays static.
        Drawable background = imageView.getDrawable();
        if (background instanceof AnimationDrawable) {
            ((AnimationDrawable)background).start();
        }

        tutorial2.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.timeline_root_tutorial_start_button)
    public void onStartButtonClick() {
        // commit schedules the removal rather than running it at once. The TextHolder carrying
        // "tab_usage" then tells subscribers that this tutorial was closed.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(this);
        transaction.commit();

        TextHolder textHolder = new TextHolder("tab_usage");
        EventBus.getDefault().post(textHolder);
    }
}

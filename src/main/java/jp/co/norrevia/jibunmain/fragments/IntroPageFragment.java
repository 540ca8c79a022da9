/*
 * One page of the St0000 intro pager, inflating the layout id passed through newInstance's
 * arguments. For the fifth intro layout, it relabels the retry button from the stored
 * identification document type. On resume, and when made visible while St0000.pendingPageSwitch is
 * false, it checks that the pager's current item matches its layout and reports the matching
 * screen name. The static tracked flag is shared by all pages and suppresses the first report
 * after the class loads.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.St0000;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;

public class IntroPageFragment extends androidx.fragment.app.Fragment {
    public static IntroPageFragment newInstance(int layoutId) {
        IntroPageFragment fragment = new IntroPageFragment();

        Bundle bundle = new Bundle();
        // The layout id travels in the arguments under "layoutid", so onCreateView and
        // trackIntroPage can read it back after the fragment is recreated.
        bundle.putInt("layoutid", layoutId);
        fragment.setArguments(bundle);
        return fragment;
    }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // -1 is only a fallback for a missing argument, since newInstance always sets it.
    int layoutId = this.getArguments().getInt("layoutid", -1);
    ViewGroup rootView = (ViewGroup) inflater.inflate(layoutId, container, false);
    if(layoutId == R.layout.st0000_intro5) {
        // The re-shoot button's text follows the stored identification document type; with none stored
        // the layout's own text stays.
        AccountOpeningStore.getIdentificationDocumentType(getContext()).ifPresent(documentType -> {
            Button button = rootView.findViewById(R.id.st0000_retry_button);
            switch (documentType) {
                case LICENCE:
                    button.setText(R.string.St0000_5_BUTTON1_LICENCE);
                    break;
                case MY_NUMBER_CARD:
                    button.setText(R.string.St0000_5_BUTTON1_MY_NUMBER_CARD);
                    // Only this document type also fixes the button text size at 14dp.
                    button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    break;
                case RESIDENCE_CARD:
                    button.setText(R.string.St0000_5_BUTTON1_RESIDENCE);
                    break;
            }
        });
    }
    return rootView;
  }

  @Override
  public void onPause() {
    super.onPause();
  }

    private void trackIntroPage() {
        // pageid stays -1, so nothing is reported, unless the pager's current item and this
        // fragment's layout agree.
        int pageid = -1;

        int layoutId = this.getArguments().getInt("layoutid");
        int viewpagercurrentitem = St0000.instance.introPager.getCurrentItem();
        // The mapping is not in order. Item 1 with intro2 gives pageid 4, so gaScreenName5 is
        // reported. Item 4 with intro5 gives pageid 1, so gaScreenName2 is reported. Items 0, 2
        // and 3 give gaScreenName1, 3 and 4.
        if ((viewpagercurrentitem == 0) && (layoutId == R.layout.st0000_intro1))
            pageid = 0;
        if ((viewpagercurrentitem == 1) && (layoutId == R.layout.st0000_intro2))
            pageid = 4;
        if ((viewpagercurrentitem == 2) && (layoutId == R.layout.st0000_intro3))
            pageid = 2;
        if ((viewpagercurrentitem == 3) && (layoutId == R.layout.st0000_intro4))
            pageid = 3;
        if ((viewpagercurrentitem == 4) && (layoutId == R.layout.st0000_intro5))
            pageid = 1;

        switch (pageid) {
            case 0:
                // Each case reports only once tracked is true, so the first call on any page sends
                // nothing.
                if(tracked)
                    AnalyticsTracker.showScreen(St0000.instance, St0000.gaScreenName1);
                break;
            case 1:
                if(tracked)
                    AnalyticsTracker.showScreen(St0000.instance, St0000.gaScreenName2);
                break;
            case 2:
                if(tracked)
                    AnalyticsTracker.showScreen(St0000.instance, St0000.gaScreenName3);
                break;
            case 3:
                if(tracked)
                    AnalyticsTracker.showScreen(St0000.instance, St0000.gaScreenName4);
                break;
            case 4:
                if(tracked)
                    AnalyticsTracker.showScreen(St0000.instance, St0000.gaScreenName5);
                break;
        }

        // Set after the switch, so exactly the first call since the class loaded is silent.
        if (!tracked) tracked = true;
    }

  @Override
  public void onResume() {
    super.onResume();
    trackIntroPage();
  }

    /**
     * Static, so one flag is shared by every IntroPageFragment instance.
     */
    static boolean tracked = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility-driven tracking waits while St0000.pendingPageSwitch is set, but onResume
        // tracks regardless.
        if (isVisibleToUser && !St0000.pendingPageSwitch) {
            trackIntroPage();
        }
    }
}

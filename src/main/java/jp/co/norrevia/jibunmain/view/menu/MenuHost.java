/*
 * Gives menu items their activity, an optional fragment, and the shared MenuHistory.
 */
package jp.co.norrevia.jibunmain.view.menu;

import androidx.fragment.app.Fragment;

import jp.co.norrevia.jibunmain.TimelineRootActivity;

public interface MenuHost {
    TimelineRootActivity getActivity();
    Fragment getFragment();
    MenuHistory getMenuHistory();
}

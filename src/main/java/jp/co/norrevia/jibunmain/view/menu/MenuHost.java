package jp.co.norrevia.jibunmain.view.menu;

import b.k.a.d_2;

import jp.co.norrevia.jibunmain.TimelineRootActivity;

/**
 * Hands menu items the screen objects they need when opened.
 */
public interface MenuHost {
    TimelineRootActivity getActivity();
    d_2 getFragment();
    MenuHistory getMenuHistory();
}

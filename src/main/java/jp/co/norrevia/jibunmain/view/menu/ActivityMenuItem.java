/*
 * Wraps a menu entry that starts an explicit activity intent when opened. open first lets the base
 * class promote the entry's key in the host's menu history. It then routes the intent through the
 * host's fragment, asking for a result when a request code was given, or through the host activity
 * when there is no fragment. The constructors differ only in subtitle, icon and whether a request
 * code is stored; those without a subtitle get an empty one from the base class.
 */
package jp.co.norrevia.jibunmain.view.menu;

import android.content.Context;
import android.content.Intent;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.TimelineRootActivity;
import jp.co.norrevia.jibunmain.fragments.BaseFragment;

public class ActivityMenuItem extends BaseMenuItem {
    /**
     * Activity class placed in the explicit intent that open builds.
     */
    private Class<?> targetClass;
    /**
     * Read only when useRequestCode is true; otherwise it stays 0.
     */
    private int requestCode;
    /**
     * Set true only by the constructors that take a request code, so a code of 0 is still told
     * apart from having no code.
     */
    private boolean useRequestCode = false;
    public ActivityMenuItem(MenuHost host, String key, String title, int position, Class<?> targetClass) {
        super(host, ACTIVITY, key, title, position);
        // Every constructor except the one taking iconResId uses this default transition icon.
        this.iconResId = R.drawable.cmn_transition_icon;
        this.targetClass = targetClass;
    }
    public ActivityMenuItem(MenuHost host, String key, String title, int position, Class<?> targetClass, int requestCode) {
        super(host, ACTIVITY, key, title, position);
        this.iconResId = R.drawable.cmn_transition_icon;
        this.targetClass = targetClass;
        this.requestCode = requestCode;
        useRequestCode = true;
    }
    /**
     * The only constructor with a caller-chosen icon; it always records a request code.
     */
    public ActivityMenuItem(MenuHost host, String key, String title, String subtitle, int position,int iconResId, Class<?> targetClass, int requestCode){
        super(host,ACTIVITY, key, title,subtitle, position);
        this.iconResId = iconResId;
        this.targetClass = targetClass;
        this.requestCode = requestCode;
        useRequestCode = true;
    }
    public ActivityMenuItem(MenuHost host, String key, String title, String subtitle, int position, Class<?> targetClass) {
        super(host, ACTIVITY, key, title, subtitle, position);
        this.iconResId = R.drawable.cmn_transition_icon;
        this.targetClass = targetClass;
    }

    public ActivityMenuItem(MenuHost host, String key, String title, String subtitle, int position, Class<?> targetClass, int requestCode) {
        super(host, ACTIVITY, key, title, subtitle, position);
        this.iconResId = R.drawable.cmn_transition_icon;
        this.targetClass = targetClass;
        this.requestCode = requestCode;
        useRequestCode = true;
    }

    /**
     * The cast below requires the host's fragment to be null or a BaseFragment; any other Fragment
     * type throws ClassCastException. host.getActivity() must be non-null, because it is
     * dereferenced for the context even when the fragment path is taken.
     */
    @Override
    public void open() {
        // Runs first, so the history is promoted before the activity is started.
        super.open();
        TimelineRootActivity activity = host.getActivity();
        BaseFragment fragment = (BaseFragment) host.getFragment();
        // An explicit component intent needs only the application context to build; the actual
        // start goes through the fragment or activity below.
        Context context = activity.getApplicationContext();
        Intent intent = new Intent(context, targetClass);
        // The result path needs a fragment; with a null fragment this falls back to the
        // activity.
        if (useRequestCode && fragment != null) {
            fragment.startActivityWithPageForResult(intent, requestCode, ACTIVITY);
        } else if (fragment != null) {
            fragment.startActivityWithPage(intent, ACTIVITY);
        } else {
            activity.startActivityWithPageTran(intent, ACTIVITY);
        }
    }
}

/*
 * Connects each @BindView field of In0300 to its view in the inflated layout, and clears them
 * again on unbind. The constructor looks up every id under the given root and requires a view of
 * the declared type, so a layout missing one of these ids fails at bind time. unbind may be called
 * only once: it drops its own reference first and then nulls each view field.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

import org.apmem.tools.layouts.FlowLayout;

public class In0300_ViewBinding implements Unbinder {
    /**
     * Becomes null after unbind, and that null is what makes a second unbind throw.
     */
    private In0300 target;

    public In0300_ViewBinding(In0300 target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException if the id is missing or the view is
        // not of the given class; the quoted string names the field in that message.
        target.mQuestionnaireArea = Utils.findRequiredViewAsType(source, R.id.IN0300_QUESTIONNAIRE_AREA, "field 'mQuestionnaireArea'", LinearLayout.class);
        target.mQuestionnaireList = Utils.findRequiredViewAsType(source, R.id.IN0300_QUESTIONNAIRE_LIST, "field 'mQuestionnaireList'", RecyclerView.class);
        target.mContentArea = Utils.findRequiredViewAsType(source, R.id.IN0300_CONTENT_AREA, "field 'mContentArea'", LinearLayout.class);
        target.mContentList = Utils.findRequiredViewAsType(source, R.id.IN0300_CONTENT_LIST, "field 'mContentList'", RecyclerView.class);
        target.mCategoryLayout = Utils.findRequiredViewAsType(source, R.id.IN0300_CATEGORY_LAYOUT, "field 'mCategoryLayout'", LinearLayout.class);
        target.mCategoryLayoutColumn = Utils.findRequiredViewAsType(source, R.id.IN0300_CATEGORY_LAYOUT_COLUMN, "field 'mCategoryLayoutColumn'", LinearLayout.class);
        target.mCategoryAreaColumn = Utils.findRequiredViewAsType(source, R.id.IN0300_CATEGORY_AREA_COLUMN, "field 'mCategoryAreaColumn'", FlowLayout.class);
        target.mCategoryLayoutHowto = Utils.findRequiredViewAsType(source, R.id.IN0300_CATEGORY_LAYOUT_HOWTO, "field 'mCategoryLayoutHowto'", LinearLayout.class);
        target.mCategoryAreaHowTo = Utils.findRequiredViewAsType(source, R.id.IN0300_CATEGORY_AREA_HOWTO, "field 'mCategoryAreaHowTo'", FlowLayout.class);
        target.mMessageArea = Utils.findRequiredViewAsType(source, R.id.IN0300_CONTENT_MESSAGE_AREA, "field 'mMessageArea'", TextView.class);
        target.mAllColumnArea = Utils.findRequiredViewAsType(source, R.id.IN0800_ALL_COLUMN_AREA, "field 'mAllColumnArea'", LinearLayout.class);
        target.mAllColumn = Utils.findRequiredViewAsType(source, R.id.IN0800_ALL_COLUMN, "field 'mAllColumn'", LinearLayout.class);
        target.mUnderLineLayout = Utils.findRequiredViewAsType(source, R.id.IN0300_UNDER_LINE, "field 'mUnderLineLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        In0300 target = this.target;
        // A second call fails loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields stops the fragment from holding the views of a destroyed layout.
        target.mQuestionnaireArea = null;
        target.mQuestionnaireList = null;
        target.mContentArea = null;
        target.mContentList = null;
        target.mCategoryLayout = null;
        target.mCategoryLayoutColumn = null;
        target.mCategoryAreaColumn = null;
        target.mCategoryLayoutHowto = null;
        target.mCategoryAreaHowTo = null;
        target.mMessageArea = null;
        target.mAllColumnArea = null;
        target.mAllColumn = null;
        target.mUnderLineLayout = null;
    }
}

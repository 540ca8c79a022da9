/*
 * Binds and releases the five views of one notice row's view holder. The constructor looks each
 * view up by id in the row view and stores it on the holder, and unbind clears them all once.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Mp0200$MenuItemAdapter$ViewHolder_ViewBinding
    implements Unbinder
{
    private Mp0200.MenuItemAdapter.ViewHolder target;

    public Mp0200$MenuItemAdapter$ViewHolder_ViewBinding(
            Mp0200.MenuItemAdapter.ViewHolder target,
            View source
       )
    {
        this.target = target;

        // findRequiredView throws when source has no view with this id. The field-name text is
        // only used in that error message.
        target.mList      = Utils.findRequiredView(source, R.id.MP0200_LIST, "field 'mList'");
        target.mNewIcon   = Utils.findRequiredViewAsType(source, R.id.MP0200_NEW_ICON, "field 'mNewIcon'", ImageView.class);
        target.mTextView  = Utils.findRequiredViewAsType(source, R.id.MP0200_TEXT, "field 'mTextView'", TextView.class);
        target.mDateView  = Utils.findRequiredViewAsType(source, R.id.MP0200_DATE, "field 'mDateView'", TextView.class);
        target.mLinkIcon  = Utils.findRequiredViewAsType(source, R.id.MP0200_LINK_ICON, "field 'mLinkIcon'", ImageView.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void unbind()
    {
        Mp0200.MenuItemAdapter.ViewHolder target = this.target;
        if (target == null)
            throw new IllegalStateException("Bindings already cleared.");

        // Clearing target before the fields means a second unbind call hits the
        // IllegalStateException above instead of clearing the holder again.
        this.target = null;

        target.mList      = null;
        target.mNewIcon   = null;
        target.mTextView  = null;
        target.mDateView  = null;
        target.mLinkIcon  = null;
    }
}

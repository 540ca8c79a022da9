/*
 * Binds the views of a ForexNewsAdapter.ViewHolder from an item view by resource id and clears
 * them on unbind. Every lookup is optional, so ids absent from whichever layout was inflated leave
 * their fields null for the adapter to check.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class ForexNewsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ForexNewsAdapter.ViewHolder target;

  public ForexNewsAdapter$ViewHolder_ViewBinding(ForexNewsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.mNews = Utils.findOptionalViewAsType(source, R.id.TF0500_NEWS, "field 'mNews'", TextView.class);
    target.mDateArea = Utils.findOptionalViewAsType(source, R.id.TF0500_NEWS_DATE, "field 'mDateArea'", TextView.class);
    target.mTime = Utils.findOptionalViewAsType(source, R.id.TF0500_TIME, "field 'mTime'", TextView.class);
    target.mCategory = Utils.findOptionalViewAsType(source, R.id.TF0500_CATEGORY, "field 'mCategory'", TextView.class);
    target.mNewsItemArea = Utils.findOptionalViewAsType(source, R.id.TF0500_NEWSITEM_AREA, "field 'mNewsItemArea'", LinearLayout.class);
    target.mImage = Utils.findOptionalViewAsType(source, R.id.TF0500_IMAGE, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ForexNewsAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the bound view fields are reset; the holder's rootView is not touched here.
    target.mNews = null;
    target.mDateArea = null;
    target.mTime = null;
    target.mCategory = null;
    target.mNewsItemArea = null;
    target.mImage = null;
  }
}

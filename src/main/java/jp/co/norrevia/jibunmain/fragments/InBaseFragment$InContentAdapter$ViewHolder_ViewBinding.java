/*
 * Binds the view holder's twelve widget fields to views found by id inside one inflated row, and
 * clears them again on unbind. The constructor looks up each id with ButterKnife's optional
 * lookup, so an id that is absent from the row's layout leaves that field null instead of failing.
 * This is why the row binding code in InBaseFragment checks every field for null before using it.
 * unbind can succeed only once, because it drops the stored holder before anything else.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class InBaseFragment$InContentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private InBaseFragment.InContentAdapter.ViewHolder target;

  public InBaseFragment$InContentAdapter$ViewHolder_ViewBinding(InBaseFragment.InContentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup also casts the view to the stated widget type. ButterKnife uses the quoted field
    // text only in the error it raises when a found view has the wrong type.
    target.mContentListImage = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_LIST_IMAGE, "field 'mContentListImage'", WebView.class);
    target.mContentProgressArea = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_PROGRESS_AREA, "field 'mContentProgressArea'", ViewGroup.class);
    target.mContentTitle = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_TITLE, "field 'mContentTitle'", TextView.class);
    target.mContentDetail = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_DETAIL, "field 'mContentDetail'", TextView.class);
    target.mContentProvider = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_PROVIDER, "field 'mContentProvider'", TextView.class);
    target.mContentMark = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_MARK, "field 'mContentMark'", ImageView.class);
    target.mContentFavorite = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_FAVORITE, "field 'mContentFavorite'", Button.class);
    target.mContentFavoriteLayout = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_FAVORITE_LAYOUT, "field 'mContentFavoriteLayout'", LinearLayout.class);
    target.mContentArea = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_AREA, "field 'mContentArea'", LinearLayout.class);
    target.mContentExpiration = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_EXPIRATION, "field 'mContentExpiration'", TextView.class);
    target.mContentExpirationText = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_EXPIRATION_TEXT, "field 'mContentExpirationText'", TextView.class);
    target.mCategoryNameView = Utils.findOptionalViewAsType(source, R.id.IN_CONTENT_CATEGORY_NAME, "field 'mCategoryNameView'", TextView.class);
  }

  @Override
  public void unbind() {
    InBaseFragment.InContentAdapter.ViewHolder target = this.target;
    // Because target is cleared first, a second call sees null and throws. The fields are then
    // nulled through the local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentListImage = null;
    target.mContentProgressArea = null;
    target.mContentTitle = null;
    target.mContentDetail = null;
    target.mContentProvider = null;
    target.mContentMark = null;
    target.mContentFavorite = null;
    target.mContentFavoriteLayout = null;
    target.mContentArea = null;
    target.mContentExpiration = null;
    target.mContentExpirationText = null;
    target.mCategoryNameView = null;
  }
}

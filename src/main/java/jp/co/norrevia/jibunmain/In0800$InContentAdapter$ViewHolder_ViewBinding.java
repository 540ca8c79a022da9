/*
 * Wires each view of one list row into the matching field of the row holder, and clears those
 * fields again. The constructor looks up twelve views in the inflated row by resource id. Each
 * lookup is optional, so a layout without that id leaves its field null, which is why bindItem in
 * the activity checks most fields for null before using them. The unbind method may run once per
 * binding: it drops the holder reference first, then nulls every field.
 */
package jp.co.norrevia.jibunmain;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * InContentAdapter.ViewHolder
 */
public class In0800$InContentAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder being bound; it is set to null in unbind, and a null value there is how a repeated
     * unbind is detected.
     */
    private In0800.InContentAdapter.ViewHolder target;

    /**
     * Each lookup casts the found view to the listed class. The quoted field name is what
     * ButterKnife puts in its error message when the view at that id has another type.
     */
    public In0800$InContentAdapter$ViewHolder_ViewBinding(In0800.InContentAdapter.ViewHolder target, View source) {
        this.target = target;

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
        In0800.InContentAdapter.ViewHolder target = this.target;
        // The reference is cleared before the fields are. A second call therefore fails this check
        // and throws instead of nulling the fields twice.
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

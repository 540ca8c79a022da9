/*
 * Looks up eight views of an In0400 layout by id, with the view classes given, and stores them in
 * the target's fields. unbind later clears those fields and drops the target. Construct it only
 * once the layout exists, and call unbind at most once per instance.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class In0400_ViewBinding implements Unbinder {
  /**
   * Held only from construction until unbind. A null value afterwards marks the bindings as
   * cleared.
   */
  private In0400 target;

  public In0400_ViewBinding(In0400 target, View source) {
    this.target = target;

    // Every lookup here is required. If source has no view with that id, or the view is not of the
    // stated class, the ButterKnife helper throws, and the message names the field.
    target.mTopSpaceLayout = Utils.findRequiredViewAsType(source, R.id.IN0400_TOP_SPACE, "field 'mTopSpaceLayout'", Space.class);
    target.mBannerContentArea = Utils.findRequiredViewAsType(source, R.id.IN0400_BANNER_CONTENT_AREA, "field 'mBannerContentArea'", LinearLayout.class);
    target.mBannerContentList = Utils.findRequiredViewAsType(source, R.id.IN0400_BANNER_CONTENT_LIST, "field 'mBannerContentList'", RecyclerView.class);
    target.mPickUpContentArea = Utils.findRequiredViewAsType(source, R.id.IN0400_PICKUP_CONTENT_AREA, "field 'mPickUpContentArea'", LinearLayout.class);
    target.mPickUpContentList = Utils.findRequiredViewAsType(source, R.id.IN0400_PICKUP_CONTENT_LIST, "field 'mPickUpContentList'", RecyclerView.class);
    target.mCampaignContentArea = Utils.findRequiredViewAsType(source, R.id.IN0400_CAMPAIGN_CONTENT_AREA, "field 'mCampaignContentArea'", LinearLayout.class);
    target.mCampaignContentList = Utils.findRequiredViewAsType(source, R.id.IN0400_CAMPAIGN_CONTENT_LIST, "field 'mCampaignContentList'", RecyclerView.class);
    target.mMessageArea = Utils.findRequiredViewAsType(source, R.id.IN0400_CONTENT_MESSAGE_AREA, "field 'mMessageArea'", TextView.class);
  }

  @Override
  public void unbind() {
    In0400 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a second call fails the check above instead
    // of nulling an already released fragment again.
    this.target = null;

    target.mTopSpaceLayout = null;
    target.mBannerContentArea = null;
    target.mBannerContentList = null;
    target.mPickUpContentArea = null;
    target.mPickUpContentList = null;
    target.mCampaignContentArea = null;
    target.mCampaignContentList = null;
    target.mMessageArea = null;
  }
}

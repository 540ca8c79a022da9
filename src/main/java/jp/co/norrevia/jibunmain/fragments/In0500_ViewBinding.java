/*
 * Finds the three In0500 views by id and assigns them to the fragment: the list and two message
 * text views. unbind clears them and may be called only once.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class In0500_ViewBinding implements Unbinder {
  private In0500 target;

  public In0500_ViewBinding(In0500 target, View source) {
    this.target = target;

    // The lookups are required: a missing id or a view of the wrong class throws at once rather
    // than leaving a null field.
    target.mContentList = Utils.findRequiredViewAsType(source, R.id.IN0500_CONTENT_LIST, "field 'mContentList'", RecyclerView.class);
    target.mMessageArea = Utils.findRequiredViewAsType(source, R.id.IN0500_CONTENT_MESSAGE_AREA, "field 'mMessageArea'", TextView.class);
    target.mMessageBottomArea = Utils.findRequiredViewAsType(source, R.id.IN0500_CONTENT_MESSAGE_BOTTOM_AREA, "field 'mMessageBottomArea'", TextView.class);
  }

  @Override
  public void unbind() {
    In0500 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mContentList = null;
    target.mMessageArea = null;
    target.mMessageBottomArea = null;
  }
}

/*
 * Assigns the Mp0200 fragment's RecyclerView and its notification message TextView from the
 * inflated layout, failing at bind time if either ID is missing or of another type. Unbind clears
 * both fields and may run only once.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Mp0200_ViewBinding implements Unbinder {
  private Mp0200 target;

  public Mp0200_ViewBinding(Mp0200 target, View source) {
    this.target = target;

    target.menuView = Utils.findRequiredViewAsType(source, R.id.MP0200_RECYCLER, "field 'menuView'", RecyclerView.class);
    target.mNotificationMessageArea = Utils.findRequiredViewAsType(source, R.id.MP0200_NOTIFICATION_MESSAGE_AREA, "field 'mNotificationMessageArea'", TextView.class);
  }

  @Override
  public void unbind() {
    Mp0200 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuView = null;
    target.mNotificationMessageArea = null;
  }
}

/*
 * Attaches the Me0200 fragment's RecyclerView from its inflated layout and detaches it again. The
 * constructor must run with the inflated root before the field is used, and unbind may be called
 * only once.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Me0200_ViewBinding implements Unbinder {
  private Me0200 target;

  public Me0200_ViewBinding(Me0200 target, View source) {
    this.target = target;

    target.menuView = Utils.findRequiredViewAsType(source, R.id.ME0200_RECYCLER, "field 'menuView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    Me0200 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuView = null;
  }
}

/*
 * Finds the menu RecyclerView by id and assigns it to the fragment's menuView. unbind clears that
 * field and may run only once.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Me0100_ViewBinding implements Unbinder {
  private Me0100 target;

  public Me0100_ViewBinding(Me0100 target, View source) {
    this.target = target;

    // The lookup is required: a missing id, or a view that is not a RecyclerView, throws
    // immediately.
    target.menuView = Utils.findRequiredViewAsType(source, R.id.ME0100_RECYCLER, "field 'menuView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    Me0100 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.menuView = null;
  }
}

/*
 * Binds and clears the checkbox field of a NarrowingAdapter view holder. The lookup is optional,
 * so the field is null when the layout has no view with that id, and unbind may run only once.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class NarrowingAdapter$ViewHolder_ViewBinding implements Unbinder {
  private NarrowingAdapter.ViewHolder target;

  public NarrowingAdapter$ViewHolder_ViewBinding(NarrowingAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mTfNarrowingCheckbox = Utils.findOptionalViewAsType(source, R.id.RECYCLERITEM_NARROWING_CHECKBOX, "field 'mTfNarrowingCheckbox'", CheckBox.class);
  }

  @Override
  public void unbind() {
    NarrowingAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTfNarrowingCheckbox = null;
  }
}

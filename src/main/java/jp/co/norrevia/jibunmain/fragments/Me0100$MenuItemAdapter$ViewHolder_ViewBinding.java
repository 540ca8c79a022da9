/*
 * Fills the five view fields of a menu row holder from its row view and clears them on unbind.
 * Every lookup is optional, because one holder class is built from the header, label and item row
 * layouts.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Me0100$MenuItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private Me0100.MenuItemAdapter.ViewHolder target;

  public Me0100$MenuItemAdapter$ViewHolder_ViewBinding(Me0100.MenuItemAdapter.ViewHolder target, View source) {
    this.target = target;

    // If source has no view with this id, the field is left null instead of throwing.
    // onBindViewHolder relies on exactly those nulls to tell the row kinds apart.
    target.mHeaderTextView = Utils.findOptionalViewAsType(source, R.id.ME0100_MENU_HEADER_TEXT, "field 'mHeaderTextView'", TextView.class);
    target.mMenuTextView = Utils.findOptionalViewAsType(source, R.id.ME0100_MENU_ITEM_TEXT, "field 'mMenuTextView'", TextView.class);
    target.mMenuImageView = Utils.findOptionalViewAsType(source, R.id.ME0100_MENU_ITEM_IMAGE, "field 'mMenuImageView'", ImageView.class);
    target.mLabelTextView = Utils.findOptionalViewAsType(source, R.id.ME0100_MENU_LABEL_TEXT, "field 'mLabelTextView'", TextView.class);
    target.mLabelDetailView = Utils.findOptionalViewAsType(source, R.id.ME0100_MENU_LABEL_DETAIL_TEXT, "field 'mLabelDetailView'", TextView.class);
  }

  @Override
  public void unbind() {
    Me0100.MenuItemAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target first makes any second unbind call throw.
    this.target = null;

    target.mHeaderTextView = null;
    target.mMenuTextView = null;
    target.mMenuImageView = null;
    target.mLabelTextView = null;
    target.mLabelDetailView = null;
  }
}

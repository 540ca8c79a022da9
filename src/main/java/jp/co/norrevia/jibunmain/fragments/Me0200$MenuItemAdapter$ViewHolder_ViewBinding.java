/*
 * Binds the four nullable view fields of a menu row holder to views in its inflated row, and
 * clears them again. The constructor fills each field with findOptionalViewAsType, so a row layout
 * without one of these views leaves that field null instead of failing. unbind nulls the fields
 * and drops the target, and calling it a second time throws IllegalStateException.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Me0200$MenuItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private Me0200.MenuItemAdapter.ViewHolder target;

  public Me0200$MenuItemAdapter$ViewHolder_ViewBinding(Me0200.MenuItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.mHeaderTextView = Utils.findOptionalViewAsType(source, R.id.ME0200_MENU_HEADER_TEXT, "field 'mHeaderTextView'", TextView.class);
    target.mMenuTextView = Utils.findOptionalViewAsType(source, R.id.ME0200_MENU_ITEM_TEXT, "field 'mMenuTextView'", TextView.class);
    target.mMenuCommentTextView = Utils.findOptionalViewAsType(source, R.id.ME0200_MENU_ITEM_COMMENT, "field 'mMenuCommentTextView'", TextView.class);
    target.mMenuImageView = Utils.findOptionalViewAsType(source, R.id.ME0200_MENU_ITEM_IMAGE, "field 'mMenuImageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    Me0200.MenuItemAdapter.ViewHolder target = this.target;
    // target becomes null after the first unbind, which is how a repeated call is detected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderTextView = null;
    target.mMenuTextView = null;
    target.mMenuCommentTextView = null;
    target.mMenuImageView = null;
  }
}

/*
 * Wires and releases the views of one menu row holder: the constructor looks up the text, comment
 * and image views in the row and stores them in the holder, and unbind clears them again. Each
 * lookup is optional, so a view missing from the row leaves its field null instead of failing.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Mk0100$MenuItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private Mk0100.MenuItemAdapter.ViewHolder target;

  public Mk0100$MenuItemAdapter$ViewHolder_ViewBinding(Mk0100.MenuItemAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textView = Utils.findOptionalViewAsType(source, R.id.Mk0100_Menu_Item_Text, "field 'textView'", TextView.class);
    target.textSubView = Utils.findOptionalViewAsType(source, R.id.Mk0100_Menu_Item_Comment, "field 'textSubView'", TextView.class);
    target.imgSymbolView = Utils.findOptionalViewAsType(source, R.id.Mk0100_Menu_Item_Image, "field 'imgSymbolView'", ImageView.class);
  }

  @Override
  public void unbind() {
    Mk0100.MenuItemAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one has already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.textSubView = null;
    target.imgSymbolView = null;
  }
}

/*
 * Binds four views of the Mp0100 layout to fragment fields and wires two header controls to
 * fragment click handlers through debouncing listeners. The two clickable views are kept in their
 * own fields because the fragment holds no reference to them, and unbind needs them to detach the
 * listeners. Unbind clears everything and cannot run twice.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Mp0100_ViewBinding implements Unbinder {
  private Mp0100 target;

  private View reloadIconView;

  private View freeCountView;

  /**
   * target is final so the anonymous listeners below can call its handlers, which they keep doing
   * until unbind detaches them.
   */
  public Mp0100_ViewBinding(final Mp0100 target, View source) {
    this.target = target;

    View view;
    target.mYenConversionDate = Utils.findRequiredViewAsType(source, R.id.MP0100_HEADER_YEN_CONVERSION_DATE, "field 'mYenConversionDate'", TextView.class);
    target.mHeaderBalanceTextView = Utils.findRequiredViewAsType(source, R.id.MP0100_HEADER_BALANCE, "field 'mHeaderBalanceTextView'", TextView.class);
    target.mShortCutMenuGridView = Utils.findRequiredViewAsType(source, R.id.MP0100_SHORTCUT_MENU_RECYCLER, "field 'mShortCutMenuGridView'", RecyclerView.class);
    target.mMenuGridView = Utils.findRequiredViewAsType(source, R.id.MP0100_MENU_RECYCLER, "field 'mMenuGridView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.MP0100_HEADER_RELOAD, "method 'onReloadIconClick'");
    reloadIconView = view;
    // DebouncingOnClickListener drops further clicks on any debounced view until a posted
    // re-enable runs, so a quick double tap reaches onReloadIconClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReloadIconClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.MP0100_FREE_COUNT_BUTTON, "method 'onFreeCountClick'");
    freeCountView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFreeCountClick();
      }
    });
  }

  @Override
  public void unbind() {
    Mp0100 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mYenConversionDate = null;
    target.mHeaderBalanceTextView = null;
    target.mShortCutMenuGridView = null;
    target.mMenuGridView = null;

    reloadIconView.setOnClickListener(null);
    reloadIconView = null;
    freeCountView.setOnClickListener(null);
    freeCountView = null;
  }
}

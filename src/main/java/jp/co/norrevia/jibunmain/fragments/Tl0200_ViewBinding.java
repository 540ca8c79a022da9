/*
 * Wires Tl0200's header views, sends clicks on the reload icon to target.onReloadIconClick(), and
 * undoes both on unbind. Each required lookup throws IllegalStateException if the id is missing or
 * the view has the wrong class.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Tl0200_ViewBinding implements Unbinder {
  private Tl0200 target;

  /**
   * Kept so that unbind can detach the click listener, which holds a reference to the target.
   */
  private View reloadView;

  public Tl0200_ViewBinding(final Tl0200 target, View source) {
    this.target = target;

    View view;
    target.mHeaderNoticeWrapper = Utils.findRequiredViewAsType(source, R.id.tl0200_header_notice_wrapper, "field 'mHeaderNoticeWrapper'", ViewGroup.class);
    target.mHeaderNotice = Utils.findRequiredViewAsType(source, R.id.tl0200_header_notice, "field 'mHeaderNotice'", TextView.class);
    target.mTvYenConversionDate = Utils.findRequiredViewAsType(source, R.id.tl0200_header_yen_conversion_date, "field 'mTvYenConversionDate'", TextView.class);
    target.mTvTotalAvailableBalanceLabel = Utils.findRequiredViewAsType(source, R.id.tl0200_header_total_available_balance_label, "field 'mTvTotalAvailableBalanceLabel'", TextView.class);
    target.mTvTotalAvailableBalance = Utils.findRequiredViewAsType(source, R.id.tl0200_header_total_available_balance, "field 'mTvTotalAvailableBalance'", TextView.class);
    target.mTvYen = Utils.findRequiredViewAsType(source, R.id.tl0200_header_yen, "field 'mTvYen'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tl0200_header_reload, "method 'onReloadIconClick'");
    reloadView = view;
    // DebouncingOnClickListener ignores further clicks until a posted re-enable runs, so a quick
    // double tap triggers only one onReloadIconClick call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onReloadIconClick();
      }
    });
  }

  @Override
  public void unbind() {
    Tl0200 target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderNoticeWrapper = null;
    target.mHeaderNotice = null;
    target.mTvYenConversionDate = null;
    target.mTvTotalAvailableBalanceLabel = null;
    target.mTvTotalAvailableBalance = null;
    target.mTvYen = null;

    // Removing the listener before dropping the reference stops later clicks from calling into the
    // unbound fragment.
    reloadView.setOnClickListener(null);
    reloadView = null;
  }
}

/*
 * Looks up each view of an EconomicIndicatorsAdapter.ViewHolder by resource id in the given item
 * view and stores it in the holder, then clears those fields again on unbind. Every lookup is
 * optional, so an id absent from the inflated layout leaves its field null rather than failing,
 * and the adapter's null checks rely on this.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class EconomicIndicatorsAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder until unbind; null afterwards marks the bindings as cleared.
   */
  private EconomicIndicatorsAdapter.ViewHolder target;

  public EconomicIndicatorsAdapter$ViewHolder_ViewBinding(EconomicIndicatorsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // The quoted string only names the field in lookup error messages, and the class argument is
    // the type the found view is cast to.
    target.mEconomIndicatorsText = Utils.findOptionalViewAsType(source, R.id.TF0600_ECONOMICINDICATORS_TEXT, "field 'mEconomIndicatorsText'", TextView.class);
    target.mDateArea = Utils.findOptionalViewAsType(source, R.id.TF0600_ECONOMICINDICATORS_DATE, "field 'mDateArea'", TextView.class);
    target.mTime = Utils.findOptionalViewAsType(source, R.id.TF0600_TIME, "field 'mTime'", TextView.class);
    target.mCurrency = Utils.findOptionalViewAsType(source, R.id.TF0600_CURRENCY, "field 'mCurrency'", TextView.class);
    target.mEconomIndicatorsItemArea = Utils.findOptionalViewAsType(source, R.id.TF0600_ECONOMICINDICATORSITEM_AREA, "field 'mEconomIndicatorsItemArea'", LinearLayout.class);
    target.mImportanceText = Utils.findOptionalViewAsType(source, R.id.TF0600_IMPORTANCE_TEXT, "field 'mImportanceText'", TextView.class);
    target.mImportanceImage = Utils.findOptionalViewAsType(source, R.id.TF0600_IMPORTANCE_IMAGE, "field 'mImportanceImage'", ImageView.class);
    target.mResult = Utils.findOptionalViewAsType(source, R.id.TF0600_RESULT, "field 'mResult'", TextView.class);
    target.mResultText = Utils.findOptionalViewAsType(source, R.id.TF0600_RESULT_TEXT, "field 'mResultText'", TextView.class);
    target.mForcastText = Utils.findOptionalViewAsType(source, R.id.TF0600_FORECAST_TEXT, "field 'mForcastText'", TextView.class);
  }

  @Override
  public void unbind() {
    EconomicIndicatorsAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be unbound only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping the view references means the holder no longer keeps the inflated views reachable.
    target.mEconomIndicatorsText = null;
    target.mDateArea = null;
    target.mTime = null;
    target.mCurrency = null;
    target.mEconomIndicatorsItemArea = null;
    target.mImportanceText = null;
    target.mImportanceImage = null;
    target.mResult = null;
    target.mResultText = null;
    target.mForcastText = null;
  }
}

/*
 * Looks up thirteen views of the Mk0100 layout by ID, assigns them to the fragment's fields, and
 * clears the same fields on unbind. The constructor must receive the already inflated root. Each
 * lookup throws if its ID is absent or the view is not of the requested class, so a layout edit
 * that drops or retypes one of these views fails at bind time. Unbind drops the target reference,
 * which is why a second unbind throws.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Mk0100_ViewBinding implements Unbinder {
  private Mk0100 target;

  public Mk0100_ViewBinding(Mk0100 target, View source) {
    this.target = target;

    // Fields are matched to views purely by resource ID, so mChartDateText holds whichever view
    // carries MK0100_RATE_TEXT. Renaming an ID in the layout requires changing it here.
    target.mChartDateText = Utils.findRequiredViewAsType(source, R.id.MK0100_RATE_TEXT, "field 'mChartDateText'", TextView.class);
    target.mBtnFCInfo = Utils.findRequiredViewAsType(source, R.id.MK0100_FC_INFO_BUTTON, "field 'mBtnFCInfo'", Button.class);
    target.mBtnFCTransaction = Utils.findRequiredViewAsType(source, R.id.MK0100_FC_TRANSACTION_BUTTON, "field 'mBtnFCTransaction'", Button.class);
    target.mExchangeChartList = Utils.findRequiredViewAsType(source, R.id.MK0100_EXCHANGE_CHART_LIST, "field 'mExchangeChartList'", RecyclerView.class);
    target.mTransactionList = Utils.findRequiredViewAsType(source, R.id.MK0100_TRANSACTION_LIST, "field 'mTransactionList'", RecyclerView.class);
    target.mFCInfoArea = Utils.findRequiredViewAsType(source, R.id.MK0100_FC_INFO_AREA, "field 'mFCInfoArea'", LinearLayout.class);
    target.mFCTransactionArea = Utils.findRequiredViewAsType(source, R.id.MK0100_FC_TRANSACTION_AREA, "field 'mFCTransactionArea'", LinearLayout.class);
    target.mForeseeForecastArea = Utils.findRequiredViewAsType(source, R.id.MK0100_FORESEE_FORECAST_AREA, "field 'mForeseeForecastArea'", LinearLayout.class);
    target.mForeseeForecastList = Utils.findRequiredViewAsType(source, R.id.MK0100_FORESEE_FORECAST, "field 'mForeseeForecastList'", RecyclerView.class);
    target.mForexNewsList = Utils.findRequiredViewAsType(source, R.id.MK0100_FOREX_NEWS, "field 'mForexNewsList'", RecyclerView.class);
    target.mAllForexNewsArea = Utils.findRequiredViewAsType(source, R.id.MK0100_ALL_FOREX_NEWS_AREA, "field 'mAllForexNewsArea'", LinearLayout.class);
    target.mAllForexNewsText = Utils.findRequiredViewAsType(source, R.id.MK0100_ALL_FOREX_NEWS_TEXT, "field 'mAllForexNewsText'", TextView.class);
    target.mAllForexNewsIconArea = Utils.findRequiredViewAsType(source, R.id.MK0100_ALL_FOREX_NEWS_ICON_AREA, "field 'mAllForexNewsIconArea'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // Copying to a local and nulling this.target first means a repeated call hits the null check
    // and throws, rather than clearing the fields a second time.
    Mk0100 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mChartDateText = null;
    target.mBtnFCInfo = null;
    target.mBtnFCTransaction = null;
    target.mExchangeChartList = null;
    target.mTransactionList = null;
    target.mFCInfoArea = null;
    target.mFCTransactionArea = null;
    target.mForeseeForecastArea = null;
    target.mForeseeForecastList = null;
    target.mForexNewsList = null;
    target.mAllForexNewsArea = null;
    target.mAllForexNewsText = null;
    target.mAllForexNewsIconArea = null;
  }
}

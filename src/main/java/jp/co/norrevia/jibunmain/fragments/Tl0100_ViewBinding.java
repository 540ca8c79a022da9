/*
 * Fills Tl0100's view fields from its layout when ButterKnife.bind(this, v) runs in onCreateView,
 * and clears them again on unbind. Each lookup needs a view with the given id and class, and
 * otherwise throws IllegalStateException naming the field from its description string.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

import me.grantland.widget.AutofitTextView;

public class Tl0100_ViewBinding implements Unbinder {
  private Tl0100 target;

  public Tl0100_ViewBinding(Tl0100 target, View source) {
    this.target = target;

    // The quoted field names are used only in the error message when a lookup fails.
    target.mTvItem2_2 = Utils.findRequiredViewAsType(source, R.id.Item2_2, "field 'mTvItem2_2'", AutofitTextView.class);
    target.mTvItem2_4 = Utils.findRequiredViewAsType(source, R.id.Item2_4, "field 'mTvItem2_4'", TextView.class);
    target.mTvItem2_6 = Utils.findRequiredViewAsType(source, R.id.Item2_6, "field 'mTvItem2_6'", TextView.class);
    target.mTvItem2_7 = Utils.findRequiredViewAsType(source, R.id.Item2_7, "field 'mTvItem2_7'", TextView.class);
    target.mRView_assets = Utils.findRequiredViewAsType(source, R.id.RView_assets, "field 'mRView_assets'", RecyclerView.class);
    target.mTvItem5_1 = Utils.findRequiredViewAsType(source, R.id.Item5_1, "field 'mTvItem5_1'", TextView.class);
    target.mRView_PunctuationLine = Utils.findRequiredViewAsType(source, R.id.RView_PunctuationLine, "field 'mRView_PunctuationLine'", LinearLayout.class);
    target.mRView_trading = Utils.findRequiredViewAsType(source, R.id.RView_trading, "field 'mRView_trading'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    Tl0100 target = this.target;
    // unbind works once. A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTvItem2_2 = null;
    target.mTvItem2_4 = null;
    target.mTvItem2_6 = null;
    target.mTvItem2_7 = null;
    target.mRView_assets = null;
    target.mTvItem5_1 = null;
    target.mRView_PunctuationLine = null;
    target.mRView_trading = null;
  }
}

/*
 * Binds Tl0300's single RecyclerView field to Tl0300_RecyclerView and clears it on unbind; the
 * lookup throws IllegalStateException if that view is missing or is not a RecyclerView, and a
 * second unbind throws.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Tl0300_ViewBinding implements Unbinder {
  private Tl0300 target;

  public Tl0300_ViewBinding(Tl0300 target, View source) {
    this.target = target;

    target.mRView_Low = Utils.findRequiredViewAsType(source, R.id.Tl0300_RecyclerView, "field 'mRView_Low'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    Tl0300 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRView_Low = null;
  }
}

/*
 * Assigns the Mk0300 fragment's WebView from the inflated layout, throwing if the ID is missing or
 * is not a WebView, and nulls it on unbind. A second unbind throws because the target is already
 * cleared.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class Mk0300_ViewBinding implements Unbinder {
  private Mk0300 target;

  public Mk0300_ViewBinding(Mk0300 target, View source) {
    this.target = target;

    target.mKabuComWebView = Utils.findRequiredViewAsType(source, R.id.MK0300_WEB_VIEW, "field 'mKabuComWebView'", WebView.class);
  }

  @Override
  public void unbind() {
    Mk0300 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKabuComWebView = null;
  }
}

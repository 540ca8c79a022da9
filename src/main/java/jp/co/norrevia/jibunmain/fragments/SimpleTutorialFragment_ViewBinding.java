/*
 * Binds the tutorial fragment's eight views by ID and routes clicks on its button to onButtonClick
 * through a debouncing listener. The button view is also kept here so unbind can detach its
 * listener. Unbind nulls the fields and may run only once.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class SimpleTutorialFragment_ViewBinding implements Unbinder {
  private SimpleTutorialFragment target;

  private View buttonView;

  public SimpleTutorialFragment_ViewBinding(final SimpleTutorialFragment target, View source) {
    this.target = target;

    View view;
    target.mTitleView = Utils.findRequiredViewAsType(source, R.id.tutorial_title, "field 'mTitleView'", TextView.class);
    target.mDesc1View = Utils.findRequiredViewAsType(source, R.id.tutorial_desc1, "field 'mDesc1View'", TextView.class);
    target.mDesc2View = Utils.findRequiredViewAsType(source, R.id.tutorial_desc2, "field 'mDesc2View'", TextView.class);
    // One lookup serves both the field and the click handler: findRequiredView fetches the view,
    // and castView then checks that it is a TextView. The description names both uses so a failure
    // message points at either one.
    view = Utils.findRequiredView(source, R.id.tutorial_button, "field 'mButtonView' and method 'onButtonClick'");
    target.mButtonView = Utils.castView(view, R.id.tutorial_button, "field 'mButtonView'", TextView.class);
    buttonView = view;
    // The debouncing listener ignores clicks until its posted re-enable runs, so a quick double
    // tap closes the tutorial once instead of committing the removal twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick();
      }
    });
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.tutorial_image, "field 'mImageView'", ImageView.class);
    target.mToggleButtonArea = Utils.findRequiredViewAsType(source, R.id.tutorial_toggle_button_area, "field 'mToggleButtonArea'", LinearLayout.class);
    target.mToggleButton = Utils.findRequiredViewAsType(source, R.id.tutorial_toggle_button, "field 'mToggleButton'", ToggleButton.class);
    target.mTutorialScrollView = Utils.findRequiredViewAsType(source, R.id.tutorial_scroll, "field 'mTutorialScrollView'", ScrollView.class);
  }

  @Override
  public void unbind() {
    SimpleTutorialFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitleView = null;
    target.mDesc1View = null;
    target.mDesc2View = null;
    target.mButtonView = null;
    target.mImageView = null;
    target.mToggleButtonArea = null;
    target.mToggleButton = null;
    target.mTutorialScrollView = null;

    // Detaching the listener stops a late click from calling onButtonClick on a fragment whose
    // view fields are now null.
    buttonView.setOnClickListener(null);
    buttonView = null;
  }
}

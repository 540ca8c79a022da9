/*
 * Connects TabUsageTutorialFragment to its inflated layout for ButterKnife. The constructor looks
 * up each required view by id, writes it into the fragment's fields, and attaches click listeners
 * that forward to the fragment's two button methods. The button views are kept so that unbind can
 * detach those listeners; unbind also nulls the fragment's view fields and may run only once per
 * binding.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class TabUsageTutorialFragment_ViewBinding implements Unbinder {
  private TabUsageTutorialFragment target;

  private View nextButton;

  private View startButton;

  public TabUsageTutorialFragment_ViewBinding(final TabUsageTutorialFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if a view is missing or has the wrong type, and names the
    // field from the description string, so the layout ids and the fields must stay in step.
    target.headerArea = Utils.findRequiredViewAsType(source, R.id.timeline_root_tutorial_header, "field 'headerArea'", ViewGroup.class);
    target.bodyArea = Utils.findRequiredViewAsType(source, R.id.timeline_root_tutorial_body, "field 'bodyArea'", ViewGroup.class);
    target.menuArea = Utils.findRequiredViewAsType(source, R.id.timeline_root_tutorial_menu, "field 'menuArea'", ViewGroup.class);
    target.tutorial1 = Utils.findRequiredViewAsType(source, R.id.timeline_root_tutorial1, "field 'tutorial1'", ViewGroup.class);
    target.tutorial2 = Utils.findRequiredViewAsType(source, R.id.timeline_root_tutorial2, "field 'tutorial2'", ViewGroup.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.timeline_root_tutorial2_image, "field 'imageView'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.timeline_root_tutorial_next_button, "method 'onNextButtonClick'");
    nextButton = view;
    // The debouncing listener drops further clicks, on this or any other debounced view, until the
    // main thread has run its re-enable, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
              @Override
              public void doClick(View view) {
                target.onNextButtonClick();
              }
            });
    view = Utils.findRequiredView(source, R.id.timeline_root_tutorial_start_button, "method 'onStartButtonClick'");
    startButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
              @Override
              public void doClick(View view) {
                target.onStartButtonClick();
              }
            });
  }

  @Override
  public void unbind() {
    TabUsageTutorialFragment target = this.target;
    // A second unbind fails here because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerArea = null;
    target.bodyArea = null;
    target.menuArea = null;
    target.tutorial1 = null;
    target.tutorial2 = null;
    target.imageView = null;

    nextButton.setOnClickListener(null);
    nextButton = null;
    startButton.setOnClickListener(null);
    startButton = null;
  }
}

/*
 * Binds the views of one timeline row holder to their layout ids, and clears them again. The
 * constructor looks up each id in the inflated row. The lookups are optional, so a field stays
 * null when the inflated layout lacks that id, which is why the adapter checks fields for null
 * before using them. unbind can run once per binding: it drops the target reference first and then
 * nulls every field the constructor set.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.co.norrevia.jibunmain.R;

public class TimeLineAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TimeLineAdapter.ViewHolder target;

  public TimeLineAdapter$ViewHolder_ViewBinding(TimeLineAdapter.ViewHolder target, View source) {
    this.target = target;

    target.date = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_date, "field 'date'", TextView.class);
    target.ampm = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_ampm, "field 'ampm'", TextView.class);
    target.icon = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_icon, "field 'icon'", ImageView.class);
    target.balloonWrapper = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_balloon_wrapper, "field 'balloonWrapper'", RelativeLayout.class);
    target.balloon = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_balloon_area, "field 'balloon'", RelativeLayout.class);
    target.balloonShadow = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_balloon_shadow_area, "field 'balloonShadow'", RelativeLayout.class);
    target.typeAndTitle = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_type_and_title, "field 'typeAndTitle'", TextView.class);
    target.amount = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_amount, "field 'amount'", TextView.class);
    target.yen = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_yen, "field 'yen'", TextView.class);
    target.topSpace = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_top_space, "field 'topSpace'", Space.class);
    // lineOverwriter uses plain findViewById because its field is typed View, so no type check is
    // needed; it is null when the layout has no such id.
    target.lineOverwriter = source.findViewById(R.id.timeline_listview_line_overwriter);
    target.text = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_text, "field 'text'", TextView.class);
    target.linkImage = Utils.findOptionalViewAsType(source, R.id.timeline_listview_row_link_image, "field 'linkImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    TimeLineAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.date = null;
    target.ampm = null;
    target.icon = null;
    target.balloonWrapper = null;
    target.balloon = null;
    target.balloonShadow = null;
    target.typeAndTitle = null;
    target.amount = null;
    target.yen = null;
    target.topSpace = null;
    target.lineOverwriter = null;
    target.text = null;
    target.linkImage = null;
  }
}

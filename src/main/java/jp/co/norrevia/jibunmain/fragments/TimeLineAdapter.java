/*
 * Feeds a RecyclerView with timeline rows built from a list of items, picking a layout for each
 * item type and filling it on every bind. getItemViewType returns the enum ordinal of the item's
 * type, and onCreateViewHolder maps that ordinal back to a layout. onBindViewHolder fills the date
 * column, icon, coloured balloon, amount and click target, looking back through the list to decide
 * whether a date repeats. Clicks open a detail screen or a link, some after sending a notification
 * request. A row plays a scale-in animation only when its position is past the highest one already
 * animated, tracked in lastAnimatedPosition until resetAnimationState clears it.
 */
package jp.co.norrevia.jibunmain.fragments;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

import jp.co.norrevia.jibunmain.De0200;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.Tl0220;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.CalendarUtil;
import jp.co.norrevia.jibunmain.analytics.NotifyUrlBuilder;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.session.AppState;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.ViewHolder> {

    private final List<TimelineItem> items;
    /**
     * Highest position whose balloon has started the entry animation; -1 means none has, so the
     * first bound row animates.
     */
    int lastAnimatedPosition = -1;
    private Fragment fragment;

    /**
     * The list reference is kept as given, so the adapter reads whatever the caller later puts in
     * it. Stable ids make RecyclerView use getItemId to match rows across changes.
     */
    public TimeLineAdapter(Fragment fragment, List<TimelineItem> items, int lastSalary) {
        this.fragment = fragment;
        this.items = items;
        setHasStableIds(true);
    }

    /**
     * Compares the year and day of year with the current clock. A match returns the localized
     * "today" string; any other day is formatted as month and zero-padded day, so the fifth of
     * March becomes "3/05".
     */
    private CharSequence formatDateLabel(Calendar itemTime) {
        Calendar today = Calendar.getInstance();
        boolean isToday = itemTime.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                itemTime.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);

        return (isToday) ? fragment.getString(R.string.TL0200_TODAY)
                : DateFormat.format("M/dd", itemTime);
    }

    /**
     * sno wins over tuid when non-empty, and sno must not be null. With tuid "T1", sno "" and
     * appli "2" the result is "TL0200&tuid=T1&appli=2"; with sno "S9" it is
     * "TL0200&sno=S9&appli=2".
     */
    private String buildTl0200Query(String tuid, String sno, String appli) {
        StringBuilder builder = new StringBuilder();
        builder.append("TL0200");
        builder.append("&");
        if (!sno.isEmpty()) {
            builder.append("sno");
            builder.append("=");
            builder.append(sno);
        } else {
            builder.append("tuid");
            builder.append("=");
            builder.append(tuid);
        }
        return builder.append("&").append("appli").append("=").append(appli).toString();
    }

    /**
     * Walks backward from the given index, inclusive, and returns the first Debit, Credit, MOffer
     * or AIFOffer item, skipping Offer, text and blank rows. It returns null when none is found,
     * including when from is -1 and the loop never runs.
     */
    private TimelineItem findPreviousTransactionItem(int from) {
        for (int i = from; i >= 0; i--) {
            TimelineItem item = items.get(i);
            switch (item.type) {
                case Debit:
                case Credit:
                case MOffer:
                case AIFOffer:
                    return item;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the item's hashCode, so it stays the same across binds only as long as
        // that hash does.
        return items.get(position).hashCode();
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears any running animation and restores full alpha, so a reused view does not show a
        // half-finished entry animation for a different item.
        holder.resetAnimation();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // final so the click listeners created below can capture the item.
        final TimelineItem item = items.get(position);

        View lineOverwriter = holder.lineOverwriter;
        // Layouts that have the overwriter view show or hide it for flagged items. Layouts without
        // it tint the whole row instead, and resource 0 removes any tint left over from a previous
        // item.
        if (lineOverwriter != null) {
            lineOverwriter.setVisibility(
                    item.flagged
                            ? View.VISIBLE
                            : View.GONE);
        } else {
            holder.rowView.setBackgroundResource(
                    item.flagged
                            ? R.color.tl0200_backgroud_color
                            : 0);
        }

        switch (item.type) {

            // Handles every type not listed below, which covers the five balloon types. The null
            // checks let a layout lacking some views pass through safely.
            default: {
                Space topSpace = holder.topSpace;
                if (topSpace != null) {
                    topSpace.setVisibility(
                            item.enabled
                                    ? View.VISIBLE
                                    : View.GONE);
                }
                // Dates appear once per half-day run of transactions. Offer rows are skipped by
                // the lookup, so a transaction is compared with the transaction before it. For
                // example, an earlier item at 09:00 and this one at 11:00 on the same day hide the
                // date, while 13:00 shows it with the PM label. Items with hasExtra always show
                // their date.
                if (holder.date != null && holder.ampm != null) {
                    boolean dateVisibility = item.date != null;
                    if (dateVisibility) {
                        TimelineItem prev = findPreviousTransactionItem(position - 1);
                        // 直前の項目と同じ日・同じ午前午後なら日付を表示しない
                        if (!item.hasExtra &&
                                prev != null && prev.date != null &&
                                CalendarUtil.isSameDay(item.date, prev.date) &&
                                item.date.get(Calendar.AM_PM) == prev.date.get(Calendar.AM_PM)) {
                            dateVisibility = false;
                        }
                    }
                    if (dateVisibility) {
                        // MOffer items with extra data show the year in the date slot and a bold
                        // month/day in the AM/PM slot in place of the usual today-or-date label
                        // with AM or PM.
                        if (item.type == TimelineItem.ItemType.MOffer && item.hasExtra) {
                            holder.date.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
                            holder.date.setText(DateFormat.format("yyyy", item.date));
                            holder.ampm.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                            holder.ampm.setText(DateFormat.format("M/dd", item.date));
                        } else {
                            holder.date.setText(formatDateLabel(item.date));
                            // Calendar.AM_PM is 0 for the morning half of the day.
                            holder.ampm.setText((item.date.get(Calendar.AM_PM) == 0) ? fragment.getString(R.string.TL0200_AM) : fragment.getString(R.string.TL0200_PM));
                        }
                        holder.date.setVisibility(View.VISIBLE);
                        holder.ampm.setVisibility(View.VISIBLE);
                    } else {
                        // INVISIBLE keeps the space the views take, so the rest of the row does
                        // not shift when the date is hidden.
                        holder.date.setVisibility(View.INVISIBLE);
                        holder.ampm.setVisibility(View.INVISIBLE);
                    }
                }
                if (holder.icon != null) {
                    if (item.type.hasDetail()) {
                        switch (item.type) {
                            case MOffer:
                            case AIFOffer:
                                // For offer items, amountText holds the image address. Picasso is
                                // told neither to read the image from nor store it in its memory
                                // cache, so each bind fetches it again.
                                if (!item.amountText.isEmpty()) {
                                    RequestCreator request = Picasso.with(fragment.getContext()).load(item.amountText);
                                    request.memoryPolicy(MemoryPolicy.NO_CACHE, new MemoryPolicy[]{MemoryPolicy.NO_STORE});
                                    request.into(holder.icon);
                                } else {
                                    holder.icon.setVisibility(View.INVISIBLE);
                                }
                                break;
                            default:
                                // Other types with detail use the fixed icon of their type.
                                holder.icon.setImageResource(item.type.getIconResId());
                                break;
                        }
                        holder.icon.setVisibility(View.VISIBLE);
                    } else {
                        holder.icon.setVisibility(View.INVISIBLE);
                    }
                }
                if (holder.balloon != null &&
                        holder.typeAndTitle != null) {
                    holder.typeAndTitle.setText(item.text);
                    // Debit and Credit get white text on their own balloon. All three offer types
                    // share the offer balloon and colour and reset the title to a normal typeface.
                    switch (item.type) {
                        case Debit:
                            holder.balloon.setBackgroundResource(R.drawable.debit_background);
                            holder.typeAndTitle.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.common_white));
                            break;
                        case Credit:
                            holder.balloon.setBackgroundResource(R.drawable.credit_background);
                            holder.typeAndTitle.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.common_white));
                            break;
                        case Offer:
                        case MOffer:
                        case AIFOffer:
                            holder.balloon.setBackgroundResource(R.drawable.offer_background);
                            holder.typeAndTitle.setTextColor(ContextCompat.getColor(fragment.getContext(), R.color.tl0200_offer_foreground));
                            holder.typeAndTitle.setTypeface(null, Typeface.NORMAL);

                            break;
                    }
                    if (holder.amount != null && holder.yen != null) {
                        // An amount of 0 hides both the number and the yen label. Other amounts
                        // get grouping separators for the default locale, for example 12345
                        // becomes "12,345" where commas are used.
                        if (item.amount != 0) {
                            fragment.getResources();
                            String s = NumberFormat.getNumberInstance().format(item.amount);
                            holder.amount.setText(s);
                            holder.amount.setVisibility(View.VISIBLE);
                            holder.yen.setVisibility(View.VISIBLE);
                        } else {
                            holder.amount.setVisibility(View.GONE);
                            holder.yen.setVisibility(View.GONE);
                        }
                    }

                    // Every branch sets or clears the listener on each bind because holders are
                    // reused. Without this, a recycled row would keep the previous item's click
                    // target.
                    switch (item.type) {
                        case Debit:
                        case Credit: {
                            holder.balloonWrapper.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // All extras except DATE are passed as strings: the date as
                                    // year/month/day without padding, the amount in decimal, and
                                    // the type's code as INOUT.
                                    Intent intent = new Intent(fragment.getContext(), De0200.class);
                                    intent.putExtra("DATE", DateFormat.format("yyyy/M/d", item.date));
                                    intent.putExtra("DETAIL", item.title);
                                    intent.putExtra("MONEY", Long.toString(item.amount));
                                    intent.putExtra("INOUT", Integer.toString(item.type.getTypeCode()));
                                    fragment.startActivity(intent);
                                }
                            });
                        }
                        break;
                        case Offer: {
                            // For plain offers, subtitle holds the link target. An empty one
                            // leaves the row unclickable and hides the link arrow.
                            if (item.subtitle != null &&
                                    !item.subtitle.isEmpty()) {
                                holder.balloonWrapper.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Tl0200.openTimelineContents(fragment, item.subtitle);
                                    }
                                });
                                holder.linkImage.setVisibility(View.VISIBLE);
                            } else {
                                holder.balloonWrapper.setOnClickListener(null);
                                holder.linkImage.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                        case MOffer:
                        case AIFOffer: {
                            // Records whether a listener was attached. If none was, the listener
                            // is cleared and the arrow hidden below.
                            boolean isEnabled = false;
                            if (item.detailText != null &&
                                    !item.detailText.isEmpty()) {
                                // "1" はリンク先を開き、"2"・"3" は詳細画面を開く
                                switch (item.detailText) {
                                    case "1":
                                        holder.balloonWrapper.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // For AIFOffer, linkUrl chooses the analytics label:
                                                // "1" and "2" share one label, "3" uses another, and
                                                // any other value sends no event.
                                                if (item.type == TimelineItem.ItemType.AIFOffer) {
                                                    String label = null;
                                                    switch (item.linkUrl) {
                                                        case "1":
                                                        case "2":
                                                            label = fragment.getString(R.string.GA_LABEL_SITE_AIRESULT_02);
                                                            break;
                                                        case "3":
                                                            label = fragment.getString(R.string.GA_LABEL_SITE_AIRESULT_01);
                                                            break;
                                                    }
                                                    if (label != null) {
                                                        AnalyticsTracker.trackEvent(fragment.getActivity(),
                                                                fragment.getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                                                                fragment.getString(R.string.GA_ACTION_TAP),
                                                                label);
                                                    }
                                                    Uri.Builder builder = Uri.parse(item.subtitle).buildUpon();
                                                    // Links using the app's own scheme pass through
                                                    // unchanged. Other links get a push parameter and an
                                                    // accountopen flag. For example, with push id "x123"
                                                    // and an active holding, "push=123&accountopen=1" is
                                                    // appended.
                                                    if (!builder.toString().startsWith("jibunmain://")) {
                                                        // The first character of the push id is dropped. A
                                                        // missing or empty id is left out of the URL.
                                                        String pushId = AppState.getHttpClient()
                                                                .getPushParam(fragment.getContext());
                                                        pushId = (pushId == null || pushId.isEmpty()) ? null : pushId.substring(1);
                                                        if (pushId != null && !pushId.isEmpty()) {
                                                            try {
                                                                // The NullPointerException is swallowed, so a
                                                                // failure here only leaves out the push parameter.
                                                                builder.appendQueryParameter("push", pushId);
                                                            } catch (NullPointerException ignored) {
                                                            }
                                                        }
                                                        builder = Uri.parse(builder.toString()).buildUpon();
                                                        if (Holdings.hasActivePosition()) {
                                                            // accountopen is "1" when there is an active holding
                                                            // and "0" otherwise.
                                                            builder.appendQueryParameter("accountopen", "1");
                                                        } else {
                                                            builder.appendQueryParameter("accountopen", "0");
                                                        }
                                                    }
                                                    // The notification request is sent before the link
                                                    // opens, on every tap.
                                                    NotifyUrlBuilder.sendNotification(fragment.getContext(),
                                                            NotifyUrlBuilder.buildTl0200Query(item.dateText, "URL"));
                                                    Tl0200.openTimelineContents(fragment, builder.toString());
                                                } else {
                                                    Tl0200.openTimelineContents(fragment, item.subtitle);
                                                }
                                            }
                                        });
                                        isEnabled = true;
                                        break;
                                    case "2":
                                    case "3":
                                        // Types "2" and "3" need a date because the detail screen
                                        // receives it formatted. Without a date, no listener is
                                        // set and the arrow stays hidden.
                                        if (item.date != null) {
                                            holder.balloonWrapper.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // MOffer builds its query locally, with dateText as
                                                    // tuid, extraText as sno and detailText as appli.
                                                    // For example, an empty extraText and a detailText
                                                    // of "2" give "TL0200&tuid=<dateText>&appli=2".
                                                    // AIFOffer uses the shared builder with "PU".
                                                    if (item.type == TimelineItem.ItemType.MOffer) {
                                                        NotifyUrlBuilder.sendNotification(fragment.getContext(),
                                                                buildTl0200Query(item.dateText, item.extraText, item.detailText));
                                                    } else if (item.type == TimelineItem.ItemType.AIFOffer) {
                                                        NotifyUrlBuilder.sendNotification(fragment.getContext(),
                                                                NotifyUrlBuilder.buildTl0200Query(item.dateText, "PU"));
                                                    }

                                                    // 詳細画面を表示
                                                    Intent intent = new Intent(fragment.getContext(), Tl0220.class);
                                                    intent.putExtra("DATE", DateFormat.format("yyyy/MM/dd", item.date));
                                                    intent.putExtra("ID", item.dateText);
                                                    intent.putExtra("DETAIL", item.title);
                                                    intent.putExtra("DETAIL_TYPE", item.detailText);
                                                    intent.putExtra("DETAIL_URL", item.subtitle);
                                                    intent.putExtra("NOTIFY_TYPE", item.linkUrl);
                                                    intent.putExtra("ITEM_TYPE", item.type);
                                                    // The result comes back to the fragment's
                                                    // onActivityResult under this request code.
                                                    fragment.startActivityForResult(intent, 1530);
                                                }
                                            });
                                            isEnabled = true;
                                        }
                                        break;
                                }
                            }
                            if (isEnabled) {
                                holder.linkImage.setVisibility(View.VISIBLE);
                            } else {
                                holder.balloonWrapper.setOnClickListener(null);
                                holder.linkImage.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    }

                    // Only rows that have a balloon reach this call, so blank and text rows never
                    // animate.
                    animateItemIn(holder.balloonWrapper, position);
                }


            }
            break;

            case Blank: {
                // Blank rows reuse the item's index as their minimum height in pixels.
                holder.rowView.setMinimumHeight(item.index);
            }
            break;
            case Text:
            case DashedLineText:
            case ExhaustedText: {
                if (holder.text != null) {
                    holder.text.setText(item.text);
                    // The item's state is passed as the typeface style, such as Typeface.NORMAL or
                    // Typeface.BOLD.
                    holder.text.setTypeface(null, item.state);
                }
            }
            break;
        }
    }

    /**
     * Positions at or before the highest one already animated return at once, so scrolling back up
     * does not replay the effect. The view scales from 0.8 to 1.0 over 300 ms. The overshoot
     * interpolator with tension 1.3 passes 1.0 briefly and then settles. Alpha is 1 while the
     * value is at least 0.8.
     */
    private void animateItemIn(View v, int position) {
        if (position <= lastAnimatedPosition) {
            return;
        }
        lastAnimatedPosition = position;

        ValueAnimator animator = ValueAnimator.ofFloat(0.8f, 1.0f);
        animator.setDuration(300);
        animator.setInterpolator(new OvershootInterpolator(1.3f));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (float) animation.getAnimatedValue();
                v.setAlpha((f < 0.8f) ? 0.f : 1.f);
                v.setScaleX(f);
                v.setScaleY(f);
            }
        });
        animator.start();
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal is turned back into the enum in onCreateViewHolder, so both methods stay
        // consistent whatever order the constants are in.
        return items.get(position).type.ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimelineItem.ItemType type = TimelineItem.ItemType.values()[viewType];

        int layoutResId;
        switch (type) {
            // Blank rows and any other type not listed here get the spacer layout.
            default:
                layoutResId = R.layout.tl0200_spacer;
                break;
            case Debit:
            case Credit:
            case Offer:
            case MOffer:
            case AIFOffer:
                layoutResId = R.layout.tl0200_row;
                break;
            case Text:
                layoutResId = R.layout.tl0200_text;
                break;
            case DashedLineText:
                layoutResId = R.layout.tl0200_dashed_line_text;
                break;
            case ExhaustedText:
                layoutResId = R.layout.tl0200_exhausted_text;
                break;
        }
        View v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Each view field is filled by the generated binding and is null when the inflated layout
     * lacks its id. rowView is always the inflated root.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        View rowView;

        @BindView(R.id.timeline_listview_row_date)
        TextView date;
        @BindView(R.id.timeline_listview_row_ampm)
        TextView ampm;
        @BindView(R.id.timeline_listview_row_icon)
        ImageView icon;
        @BindView(R.id.timeline_listview_row_balloon_wrapper)
        RelativeLayout balloonWrapper;
        @BindView(R.id.timeline_listview_row_balloon_area)
        RelativeLayout balloon;
        @BindView(R.id.timeline_listview_row_balloon_shadow_area)
        RelativeLayout balloonShadow;
        @BindView(R.id.timeline_listview_row_type_and_title)
        TextView typeAndTitle;
        @BindView(R.id.timeline_listview_row_amount)
        TextView amount;
        @BindView(R.id.timeline_listview_row_yen)
        TextView yen;
        @BindView(R.id.timeline_listview_row_top_space)
        Space topSpace;
        @BindView(R.id.timeline_listview_line_overwriter)
        View lineOverwriter;
        @BindView(R.id.timeline_listview_row_text)
        TextView text;
        @BindView(R.id.timeline_listview_row_link_image)
        ImageView linkImage;

        public ViewHolder(View v) {
            super(v);
            rowView = v;
            ButterKnife.bind(this, v);
        }

        /**
         * Called when the view is recycled; alpha is restored only on rows that have a balloon.
         */
        public void resetAnimation() {
            rowView.clearAnimation();
            if (balloonWrapper != null) {
                balloonWrapper.setAlpha(1.f);
            }
        }
    }

    /**
     * Call this after the list is reloaded so that rows animate again from the top.
     */
    public void resetAnimationState() {
        lastAnimatedPosition = -1;
    }
}

/*
 * Shows forex news rows and date header rows from a SummaryItem list in a RecyclerView, mapping
 * each item's kind to a view type through its ordinal and to one of two layouts. Tapping a news
 * row records an analytics event chosen by the row kind and the current tab, then opens the row's
 * link either in an outside app through an ACTION_VIEW intent or in the in-app Br0100 screen, as
 * the AppState helper decides.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import jp.co.norrevia.jibunmain.Br0100;
import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AccessKeyUrl;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.TransitionIconHelper;
import jp.co.norrevia.jibunmain.model.ErrorToast;
import jp.co.norrevia.jibunmain.session.AppState;

public class ForexNewsAdapter extends RecyclerView.Adapter<ForexNewsAdapter.ViewHolder> {

	/**
	 * Used only to read the fixed category string for rows that are not NewsTime or NewsDayTime.
	 */
	private Context context;
	private List<SummaryItem> items;
	/**
	 * Starts at 0, which selects no analytics label; only 1 and 2 produce events for non-prospect
	 * taps.
	 */
	private int tabIndex;

	public ForexNewsAdapter(Context context, List<SummaryItem> items) {
		this.context = context;
		this.items = items;
		this.tabIndex = 0;
	}

	@Override
	public int getItemCount() {
		return this.items.size();
	}

	@Override
	public long getItemId(int position) {
		return this.items.get(position).hashCode();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		SummaryItem item = this.items.get(position);

		switch (item.kind) {
			case Date:
				if (holder.mDateArea != null) {
					holder.mDateArea.setText(item.label);
				}
				break;
			default:
				if (holder.mNews != null) {
					holder.mNews.setText(item.data.getTag());
				}
				if (holder.mTime != null) {
					String timeText = "";
					// NewsTime shows only the time, NewsDayTime puts month-day and weekday in
					// parentheses before the time, and any other kind shows month-day alone.
					switch (item.kind) {
						case NewsTime:
							timeText = item.data.formatTime();
							break;
						case NewsDayTime:
							timeText = item.data.formatMonthDay()
									+ " (" + item.data.weekdayName() + ") "
									+ item.data.formatTime();
							break;
						default:
							timeText = item.data.formatMonthDay();
							break;
					}
					holder.mTime.setText(timeText);
				}
				if (holder.mCategory != null) {
					String categoryText = "";
					// Timed news shows its name; every other kind, NewsProspect included, shows a
					// fixed resource string.
					switch (item.kind) {
						case NewsTime:
						case NewsDayTime:
							categoryText = item.data.getName();
							break;
						default:
							categoryText = context.getString(R.string.TF0500_NEWS_PROSPECT);
							break;
					}
					holder.mCategory.setText(categoryText);
				}
				if (holder.mNewsItemArea != null) {
					holder.mNewsItemArea.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The value from getCategory is passed as the raw link URL here and
							// also keys the icon set below.
							String linkUrl = item.data.getCategory();
							SummaryItem.SummaryKind kind = item.kind;
							// The row's context is cast to Activity before opening the link.
							Activity activity = (Activity) view.getContext();
							openNewsLink(activity, linkUrl, kind);
						}
					});
				}
				if (holder.mImage != null) {
					TransitionIconHelper.setImageIcon(holder.mImage, item.data.getCategory());
				}
				break;
		}
	}

	/**
	 * Records the tap first and then opens the rewritten URL, so the event is sent even when
	 * opening the link fails.
	 */
	public void openNewsLink(Activity activity, String rawUrl,
							 SummaryItem.SummaryKind kind) {
		// GAトラッキングを実施する。
		switch (kind) {
			case NewsProspect: {
				AnalyticsTracker.trackEvent(activity,
						activity.getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
						activity.getString(R.string.GA_ACTION_TAP),
						activity.getString(R.string.GA_LABEL_SITE_MK0100_01));
			}
			break;
			default: {
				String label = null;
				// Tab 1 and tab 2 map to different labels; any other tab, including the initial 0,
				// sends no event.
				switch (this.tabIndex) {
					case 1:
						label = activity.getString(R.string.GA_LABEL_SITE_FOREXNES_02);
						break;
					case 2:
						label = activity.getString(R.string.GA_LABEL_SITE_FOREXNES_01);
						break;
				}
				if (label != null) {
					AnalyticsTracker.trackEvent(activity,
							activity.getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
							activity.getString(R.string.GA_ACTION_TAP),
							label);
				}
			}
			break;
		}

		// 外部ブラウザで開く場合
		String accessKeyUrl = AccessKeyUrl.buildAccessKeyUrl(rawUrl);
		boolean browserAvailable = AppState.getHelper().opensOutside(accessKeyUrl);
		if (browserAvailable == true) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(accessKeyUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				activity.startActivity(intent);
			}
			catch (ActivityNotFoundException e) {
				// When no app can handle the intent, an error toast is shown instead of letting
				// the exception escape.
				ErrorToast.showError(activity.getApplicationContext());
			}
		}
		else {
			// The -1 is replaced in every branch: NewsProspect gets the forecast title and any
			// other kind the news title.
			int resId = -1;
			switch (kind) {
				case NewsProspect:
					resId = R.string.MK0100_WEBVIEW_FORESEE_FORECAST;
					break;
				default:
					resId = R.string.TF0500_WEBVIEW_TITLE01;
					break;
			}
			String title = activity.getString(resId);

			Br0100.launch(
					activity,
					title,
					accessKeyUrl,
					true,
					10001
			);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// 適切なレイアウトを取得する。
		SummaryItem.SummaryKind kind = SummaryItem.SummaryKind.values()[viewType];
		int resource = 0;
		switch (kind) {
			case Date:
				resource = R.layout.tf0500_newslist_dateitem;
				break;
			default:
				resource = R.layout.tf0500_newslist_item;
				break;
		}
		View view = LayoutInflater.from(parent.getContext())
				 .inflate(resource, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		SummaryItem item = this.items.get(position);
		return item.kind.ordinal();
	}

	/**
	 * ButterKnife.bind fills the fields in the constructor; ids the inflated layout lacks leave
	 * their fields null, which onBindViewHolder checks.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		View rootView;

		@BindView(R.id.TF0500_NEWS)
		TextView mNews;

		@Nullable
		@BindView(R.id.TF0500_NEWS_DATE)
		TextView mDateArea;

		@BindView(R.id.TF0500_TIME)
		TextView mTime;

		@BindView(R.id.TF0500_CATEGORY)
		TextView mCategory;

		@BindView(R.id.TF0500_NEWSITEM_AREA)
		LinearLayout mNewsItemArea;

		@Nullable
		@BindView(R.id.TF0500_IMAGE)
		ImageView mImage;

		public ViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			ButterKnife.bind(this, this.rootView);
		}
	}

	/**
	 * Affects only the analytics label for taps on non-prospect rows; the row content does not
	 * depend on it.
	 */
	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
}

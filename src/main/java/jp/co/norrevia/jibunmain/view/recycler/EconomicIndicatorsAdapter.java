/*
 * Feeds a RecyclerView with economic-indicator rows and date header rows from a ListItem list.
 * getItemViewType returns each item type's ordinal, onCreateViewHolder maps it back to inflate
 * either the date layout or the indicator layout, and onBindViewHolder fills whichever views that
 * layout provided. Indicator rows also size their currency and result labels against the screen
 * width, and a tap on a row opens a detail screen through Tf0700 with this adapter's screenId.
 */
package jp.co.norrevia.jibunmain.view.recycler;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.utils.Utils;

import java.util.List;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.Tf0700;
import jp.co.norrevia.jibunmain.model.ScheduleItem;
import jp.co.norrevia.jibunmain.session.AppState;

public class EconomicIndicatorsAdapter
		extends RecyclerView.Adapter<EconomicIndicatorsAdapter.ViewHolder> {

	/**
	 * Application context from AppState, used here only to reach the window service for the screen
	 * width.
	 */
	private Context context;
	/**
	 * Passed unchanged to Tf0700.launch on every row tap.
	 */
	private int screenId;
	/**
	 * Kept by reference, so callers that change this list must notify the adapter.
	 */
	private List<ListItem> items;

	public EconomicIndicatorsAdapter(int screenId, List<ListItem> items) {
		this.context = AppState.getAppContext();
		this.screenId = screenId;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public long getItemId(int position) {
		// Derived from hashCode, so items that are equal under ListItem.equals get the same id.
		return this.items.get(position).hashCode();
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		ListItem listItem = this.items.get(position);

		switch (listItem.type) {

			// Date header rows only set their label text; every other type is bound as an
			// indicator row.
			case Date:
				if ( holder.mDateArea != null ) {
					holder.mDateArea.setText(listItem.text);
				}
				break;

			default:
				if (holder.mEconomIndicatorsText != null) {
					holder.mEconomIndicatorsText.setText(listItem.value.getCategory());
				}
				if (holder.mTime != null) {
					String timeText = "";
					String shortTime = listItem.value.getTime();
					// EconomIndicatorsTime shows only the time T; EconomIndicatorsYearDayTime
					// shows date D, weekday W and time as D + " (W) " + T; any other type shows
					// the short date, a space, then T.
					switch (listItem.type) {
						case EconomIndicatorsTime:
							timeText = shortTime;
							break;
						case EconomIndicatorsYearDayTime:
							timeText = listItem.value.getDateString()
									+ " (" + listItem.value.getWeekday() + ") "
									+ shortTime;
							break;
						default:
							timeText = listItem.value.getShortDate() + " " + shortTime;
							break;
					}
					holder.mTime.setText(timeText);
				}
				bindCurrency(holder, listItem.value);
				// Both importance views must be present; otherwise neither the text nor the icon
				// is set.
				if ((holder.mImportanceText != null) && (holder.mImportanceImage != null)) {
					holder.mImportanceText.setText(listItem.value.getImportanceText());
					holder.mImportanceImage.setImageResource(listItem.value.getImportanceIcon());
				}
				bindResult(holder, listItem.value);
				if ( holder.mEconomIndicatorsItemArea != null ) {
					// A new listener is set on every bind, replacing the one left on a recycled
					// holder by its previous item.
					holder.mEconomIndicatorsItemArea.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The row's context is cast to Activity, and the detail screen
							// receives the item value's own position, not the adapter position.
							Activity activity = (Activity)view.getContext();
							int itemId = listItem.value.getPosition();
							openDetail(activity, itemId, listItem.flag, listItem.count);
						}
					});
				}
				break;
		}
	}

	private void openDetail(Activity activity, int position, boolean flag, int count) {

		// 遷移先の詳細画面呼び出し。
		Tf0700.launch(activity, this.screenId, position, flag, count);
	}

	private void bindCurrency(ViewHolder holder, ScheduleItem itemData) {
		// Rows whose layout has no currency view skip all of the sizing below.
		if ( holder.mCurrency == null ) {
			return;
		}

		// 画面サイズを取得
		WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();
		windowManager.getDefaultDisplay().getSize(screenSize);
		float screenWidth = (float)screenSize.x;

		String currency = itemData.getCurrencyName();
		// A non-empty name gets a full-width colon appended; an empty one clears any text left
		// from a recycled row.
		if ( !currency.equals("") ) {
			holder.mCurrency.setText(String.format("%s：", currency));
		}
		else {
			holder.mCurrency.setText("");
		}

		// 通貨ペアの枠サイズを設定
		int maxTextWidth = (int)(screenWidth * 0.9f);
		ViewGroup.LayoutParams params = holder.mCurrency.getLayoutParams();
		int currencyTextWidth = Utils.calcTextWidth(holder.mCurrency.getPaint(),
				String.valueOf(holder.mCurrency.getText()))
				+ ((ViewGroup.MarginLayoutParams)holder.mCurrency.getLayoutParams()).leftMargin;
		// The width limit is half of 90% of the screen. Example: a 1080 px screen gives 972 / 2 =
		// 486; text of 300 px plus a 20 px margin is 320, which fits, so WRAP_CONTENT is used,
		// while a total of 520 would fix the width at 486 px.
		int caluedWidth = (maxTextWidth / 2);
		if ( caluedWidth >= currencyTextWidth ) {
			caluedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		params.width = caluedWidth;
		holder.mCurrency.setLayoutParams(params);
	}

	private void bindResult(ViewHolder holder, ScheduleItem itemData) {
		// All three views are needed, since the width is measured from mResult and mResultText and
		// the title goes to mForcastText.
		if ( holder.mResultText == null
				|| holder.mResult == null
				|| holder.mForcastText == null ) {
			return;
		}

		// 画面サイズを取得
		WindowManager windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
		Point screenSize = new Point();
		windowManager.getDefaultDisplay().getSize(screenSize);
		float screenWidth = (float)screenSize.x;

		// The detail text is set before measuring so that the width check uses the new text.
		holder.mResultText.setText(itemData.getDetail());

		int detailLeftMargin = ((ViewGroup.MarginLayoutParams)holder.mResultText.getLayoutParams())
				.leftMargin;

		// 発表・結果の枠サイズを設定
		ViewGroup.LayoutParams params = holder.mResultText.getLayoutParams();
		int detailTextWidth = Utils.calcTextWidth(holder.mResultText.getPaint(),
										String.valueOf(holder.mResultText.getText()));
		// mResult keeps the text it already has; only its text width plus its left margin is used
		// here.
		int resultWidth = Utils.calcTextWidth(holder.mResult.getPaint(),
										String.valueOf(holder.mResult.getText()))
								+ ((ViewGroup.MarginLayoutParams)holder.mResult.getLayoutParams()).leftMargin;
		// Example: a 1080 px screen gives 972 / 2 = 486, minus a result label of 100 + 10 gives
		// 376; detail text of 200 px plus a 12 px margin is 212, which fits, so WRAP_CONTENT is
		// used, otherwise the detail is fixed at 376 px.
		int cauculatedWidth = ((int)(screenWidth * 0.9f) / 2) - resultWidth;
		if ( cauculatedWidth >= (detailTextWidth + detailLeftMargin) ) {
			cauculatedWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
		}
		params.width = cauculatedWidth;
		holder.mResultText.setLayoutParams(params);

		holder.mForcastText.setText(itemData.getTitle());
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// 適切なレイアウトを取得する。
		ListItem.ItemType itemType = ListItem.ItemType.values()[viewType];
		int resource = 0;
		switch (itemType) {
			case Date:
				resource = R.layout.tf0600_economicindicatorslist_dateitem;
				break;
			default:
				resource = R.layout.tf0600_economicindicatorslist_item;
				break;
		}
		View view = LayoutInflater.from(parent.getContext())
				 .inflate(resource, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public int getItemViewType(int position) {
		ListItem listItem = this.items.get(position);
		return listItem.type.ordinal();
	}

	/**
	 * The fields are filled by ButterKnife.bind in the constructor; any id the inflated layout
	 * lacks leaves its field null, which the bind code checks before use.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {

		View rootView;

		@BindView(R.id.TF0600_ECONOMICINDICATORS_TEXT)
		TextView mEconomIndicatorsText;

		@Nullable
		@BindView(R.id.TF0600_ECONOMICINDICATORS_DATE)
		TextView mDateArea;

		@BindView(R.id.TF0600_TIME)
		TextView mTime;

		@BindView(R.id.TF0600_CURRENCY)
		TextView mCurrency;

		@BindView(R.id.TF0600_ECONOMICINDICATORSITEM_AREA)
		LinearLayout mEconomIndicatorsItemArea;

		@Nullable
		@BindView(R.id.TF0600_IMPORTANCE_TEXT)
		TextView mImportanceText;

		@Nullable
		@BindView(R.id.TF0600_IMPORTANCE_IMAGE)
		ImageView mImportanceImage;

		@BindView(R.id.TF0600_RESULT)
		TextView mResult;

		@BindView(R.id.TF0600_RESULT_TEXT)
		TextView mResultText;

		@BindView(R.id.TF0600_FORECAST_TEXT)
		TextView mForcastText;

		public ViewHolder(View itemView) {
			super(itemView);
			this.rootView = itemView;
			ButterKnife.bind(this, this.rootView);
		}
	}
}

/*
 * Compound view that inflates a filter-info layout into itself and shows one filter: attribute
 * labels, a numbered title, a gender icon and a percentage line. Each setter stores its value and
 * refreshes only the views that depend on it, so the three setters can be called in any order. A
 * null filter leaves the previous labels and icon in place. A null or unparsable percentage hides
 * the percentage view.
 */
package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.prefs.FilterSettings;

public class PLYFilterInfoView extends RelativeLayout {

	private FilterSettings filter;

	private int filterNo;

	private String percentageOfTotal;

	ImageView minnaIconView;

	TextView titleView;

	TextView genderView;

	TextView ageGroupView;

	TextView areaView;

	TextView jobView;

	TextView incomeView;

	TextView homeLoanView;

	TextView lifeStageView;

	TextView gamblingView;

	TextView riskToleranceView;

	TextView percentageView;

	public PLYFilterInfoView(Context context) {
		this(context, null);
	}

	public PLYFilterInfoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PLYFilterInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with this view as root and attached, so the returned view is this
		// layout and the lookups below search its new children.
		View view = inflater.inflate(R.layout.ply_filter_info, this);

		titleView = (TextView) view.findViewById(R.id.title);
		genderView = (TextView) view.findViewById(R.id.text_gender_value);
		ageGroupView = (TextView) view.findViewById(R.id.text_age_group_value);
		areaView = (TextView) view.findViewById(R.id.text_area_value);
		jobView = (TextView) view.findViewById(R.id.text_job_value);
		incomeView = (TextView) view.findViewById(R.id.text_yearly_income_value);
		homeLoanView = (TextView) view.findViewById(R.id.text_home_and_loan_value);
		lifeStageView = (TextView) view.findViewById(R.id.text_life_stage_value);
		gamblingView = (TextView) view.findViewById(R.id.text_public_gambling_value);
		riskToleranceView = (TextView) view.findViewById(R.id.text_risk_tolerance_value);
		percentageView = (TextView) view.findViewById(R.id.percentage_of_total);
		// The views are looked up once here; each update method assumes these ids exist in the
		// inflated layout.
		minnaIconView = (ImageView) view.findViewById(R.id.minna_icon);
	}

	/**
	 * @return the filter
	 */
	public FilterSettings getPLYFilter() {
		return filter;
	}

	/**
	 * @return the filterNo
	 */
	public int getPLYFilterNo() {
		return filterNo;
	}

	/**
	 * @return the percentageOfTotal
	 */
	public String getPercentageOfTotal() {
		return percentageOfTotal;
	}

	/**
	 * @param filter the filter to set
	 */
	public void setPLYFilter(FilterSettings filter) {
		this.filter = filter;
		// The labels are bound first, then the icon; both return early when the filter is null.
		bindFilter();
		updateIcon();
	}

	/**
	 * @param filterNo the filterNo to set
	 */
	public void setPLYFilterNo(int filterNo) {
		this.filterNo = filterNo;
		updateTitle();
	}

	/**
	 * @param percentageOfTotal the percentageOfTotal to set
	 */
	public void setPercentageOfTotal(String percentageOfTotal) {
		this.percentageOfTotal = percentageOfTotal;
		updatePercentage();
	}

    private void updateIcon() {
        if (filter == null) {
            return;
        }
        // 2: female
        if (filter.gender == 2) {
            minnaIconView.setImageResource(R.drawable.mm0100_icon_female);
        } else {
            minnaIconView.setImageResource(R.drawable.mm0100_icon_male);
        }
    }

	private void bindFilter() {
		Context context = getContext();
		if (filter != null) {
			genderView.setText(filter.genderLabel(context));
			ageGroupView.setText(filter.ageGroupLabel(context));
			areaView.setText(filter.areaLabel(context));
			jobView.setText(filter.jobLabel(context));
			incomeView.setText(filter.yearlyIncomeLabel(context));
			homeLoanView.setText(filter.homeAndLoanLabel(context));
			lifeStageView.setText(filter.lifeStageLabel(context));
			gamblingView.setText(filter.publicGamblingLabel(context));
			riskToleranceView.setText(filter.riskToleranceLabel(context));
		}
	}

	private void updatePercentage() {
		Context context = getContext();
		if (percentageOfTotal != null) {
			percentageView.setVisibility(View.VISIBLE);
			try {
				float percentage = Float.parseFloat(percentageOfTotal);
				// Values below 0.1, including 0 and negatives, show a fixed 0.1 through the second
				// string resource.
				if (percentage < 0.1) {
					percentageView.setText(context.getString(R.string.MM0100_SAMPLE_PERCENTAGE_OF_TOTAL02, 0.1));
				} else {
					// The parsed float only chooses the format; the original string is inserted,
					// so "12.50" appears as written.
					percentageView.setText(context.getString(R.string.MM0100_SAMPLE_PERCENTAGE_OF_TOTAL01, percentageOfTotal));
				}
				return;
			} catch (Exception e) {
			}
		}
		// This is reached when the percentage is null or could not be parsed, for example "abc",
		// because the exception skips the return.
		percentageView.setVisibility(View.GONE);
	}

	private void updateTitle() {
		Context context = getContext();

		// The title keeps its inflated text until setPLYFilterNo is first called.
		titleView.setText(context.getString(R.string.MM0100_SAMPLE_TITLE, filterNo));
	}
}

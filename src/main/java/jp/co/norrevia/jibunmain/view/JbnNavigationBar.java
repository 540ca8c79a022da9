/*
 * Tab strip built on SmartTabLayout. It wraps each page title in a TabItemView, scales the tabs
 * near the scroll position, and colors the current and next tab while a page is dragged. Short
 * taps on the outer thirds of the screen become page changes. Each tab is made at least
 * screenWidth / 3.5 wide and posted as a TabHolder on the default EventBus so subscribers can
 * reach it. setViewPager must be called before any touch arrives, because dispatchTouchEvent
 * forwards events to the stored ViewPager.
 */
package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.analytics.NumberUtil;

/**
 * ナビゲーターバー
 */
public class JbnNavigationBar extends com.ogaclejapan.smarttablayout.SmartTabLayout {

	/**
	 * Wrapper class for a tab view.
	 */
	public static class TabHolder {
		public int position;
		public TabItemView tabView;
	}

	/**
	 * View that draws a small circle next to its text.
	 */
	public static class TabItemView extends FrameLayout {

		boolean circleVisible = false;
		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * The center stays at (0,0) until the first layout with a TextView child computes it; a
		 * positive x doubles as the "already computed" flag.
		 */
		PointF circleCenter;
		float circleRadius;

		public TabItemView(Context context) {
			this(context, null);
		}

		public TabItemView(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public TabItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			circlePaint.setColor(Color.BLACK);
			circlePaint.setStyle(Paint.Style.FILL);
			circleCenter = new PointF();
			// The circle radius is 3dp, converted to pixels once at construction.
			circleRadius = DeviceInfoUtil.dpToPx(context, 3);
		}

		@Override
		protected void dispatchDraw(Canvas canvas) {
			super.dispatchDraw(canvas);
			if (circleVisible) {
				// The circle is drawn after the children so it sits on top, 8dp left of the stored
				// center.
				canvas.drawCircle(
					circleCenter.x - DeviceInfoUtil.dpToPx(getContext(), 8),
					circleCenter.y,
					circleRadius,
					circlePaint);
			}
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);

			// compute the coordinate of the circle
			if (0 < circleCenter.x) {
				// Once x is positive the position is kept, so later layouts, even after a text
				// change, do not move the circle.
				return;
			}
			View view = getChildAt(0);
			if (view instanceof TextView == false) {
				return;
			}
			TextView textView = (TextView) view;
			// The center is one radius right of the text's right edge. Its y is height minus
			// baseline plus radius; for example, height 40, baseline 30 and radius 6 give y = 16.
			circleCenter.x = textView.getRight() + circleRadius;
			circleCenter.y = textView.getHeight() - textView.getBaseline() + circleRadius;
		}

		public void setCircleColor(int color) {
			circlePaint.setColor(color);
			invalidate();
		}

		public void setIsCircleVisible(boolean visible) {
			circleVisible = visible;
			invalidate();
		}
	}

	/**
	 * Factory class to make tab views.
	 */
	class TabViewFactory implements com.ogaclejapan.smarttablayout.SmartTabLayout.TabProvider {

		@Override
		public View createTabView(ViewGroup parent, int position, androidx.viewpager.widget.PagerAdapter adapter) {

			CharSequence title = adapter.getPageTitle(position);

			// The title is placed in the layout's default tab text view, and that view becomes the
			// only child of the container.
			TextView textView = JbnNavigationBar.this.createDefaultTabView(title);

			// Create a container for the tab text.
			TabItemView tabItemView = new TabItemView(getContext());
			tabItemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			tabItemView.addView(textView);

			// Calculate horizontal padding to center the text.
			int minWidth = (int) (screenWidth / 3.5f);
			tabItemView.setMinimumWidth(minWidth);
			Paint textPaint = textView.getPaint();
			Rect bounds = new Rect();
			textPaint.getTextBounds(title.toString(), 0, title.length(), bounds);
			int textWidth = bounds.width();
			int minimumPadding = (int) Math.ceil(DeviceInfoUtil.dpToPx(getContext(), 6));
			// For example, screenWidth 1080 gives minWidth 308, and a 100px title gets (308 - 100)
			// / 2 = 104 on each side. A title too wide for that padding to reach 6dp gets the 6dp
			// minimum instead.
			int horizontalPadding = Math.max((minWidth - textWidth) / 2, minimumPadding);
			tabItemView
				.setPadding(horizontalPadding, 0, horizontalPadding, 0);

			// Pass on the tab together with its position.
			TabHolder tabHolder = new TabHolder();
			tabHolder.position = position;
			tabHolder.tabView = tabItemView;
			// The holder is posted before the view is returned to SmartTabLayout.
			EventBus.getDefault().post(tabHolder);

			return tabItemView;
		}
	}

	/**
	 * タブのページ変更のListener
	 */
	class TabPageChangeListener extends androidx.viewpager.widget.ViewPager.SimpleOnPageChangeListener {

		/* 色を変えたタブの位置 */
		int lastSelected = -1;
		/* タブの色を変えたかどうか */
		boolean highlighted = false;
		/* タブを囲むViewGroupのインスタンス */
		final ViewGroup tabContainer = (ViewGroup) getChildAt(0);

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// タブをスクロールする
			// 前後5個のタブにスケールやアルファ値を設定する
			final int NUM_TABS = 5;
			final float MAX_SCALE = 1.0f;
			final float MIN_SCALE = 0.8f;
			final float MAX_ALPHA = 1.0f;

			int position_offset = 0;
			View currentChild;
			// The loop runs i from -2 to 2, covering the tab at position and two tabs on each
			// side.
			for (int i = (NUM_TABS / 2) * -1; i <= NUM_TABS / 2; i++) {
				position_offset = i;

				// タブビューを取得するる
				currentChild = tabContainer.getChildAt(position + position_offset);

				// 例外処理
				if (currentChild == null) {
					// Offsets that fall before the first tab or past the last one yield null and
					// are skipped.
					continue;
				}

				// スケールを計算する
				float scalePivot = Math.min(1f, Math.abs(position_offset - positionOffset));

				// アルファとスケールを設定する
				currentChild.setAlpha(MAX_ALPHA - 0.0f * scalePivot);
				// scalePivot is the distance from the scroll point, capped at 1. For example, with
				// positionOffset 0.5, offsets 0 and 1 get pivot 0.5 and scale 0.9, while offset -1
				// gets pivot 1 and scale 0.8.
				float newScroll = MAX_SCALE - (MAX_SCALE - MIN_SCALE) * scalePivot;
				currentChild.setScaleX(newScroll);
				currentChild.setScaleY(newScroll);
			}

			// 選択中のタブが変わったら色を戻す
			if (lastSelected != position) {
				// 処理したタブを他のタブと同じ色にする
				ColorStateList colors = androidx.core.content.ContextCompat.getColorStateList(getContext(), R.color.custom_tab_color);
				// When the drag moves to a new position, every tab is first reset to the normal
				// color list with black circles.
				applyTabColors(colors, Color.BLACK);

				highlighted = false;
			}

			// Highlighting happens once per position, and only while the page is partly scrolled,
			// that is, with a positive pixel offset.
			if (highlighted == false && 0 < positionOffsetPixels) {
				int end = tabContainer.getChildCount();
				if (position + 1 <= end) {
					// end becomes position + 1 whenever that is not past the child count, so the
					// loop covers the current tab and the next one.
					end = position + 1;
				}

				// 選択中とその隣のタブの色を変える
				for (int i = position; i <= end; i++) {
					// The cast holds because every tab comes from TabViewFactory as a TabItemView.
					TabItemView buttonLayout = (TabItemView) tabContainer.getChildAt(i);
					int grandChildCount = buttonLayout.getChildCount();
					for (int j = 0; j < grandChildCount; j++) {
						if (buttonLayout.getChildAt(j) instanceof TextView) {
							((TextView) buttonLayout.getChildAt(j))
								.setTextColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.common_gray_1));
						}
					}
					buttonLayout.setCircleColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.common_gray_1));
				}

				highlighted = true;
				lastSelected = position;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is ViewPager's idle state; once scrolling settles, colors are reset and
			// lastSelected is cleared so the next drag highlights again.
			if (state == 0) {
				if (highlighted) {
					// 処理したタブを他のタブと同じ色にする
					ColorStateList colors = androidx.core.content.ContextCompat.getColorStateList(getContext(), R.color.custom_tab_color);
					applyTabColors(colors, Color.BLACK);

					highlighted = false;
					lastSelected = -1;
				}
			}
		}

		/**
		 * Gives every tab's text the same color list and every tab's circle one color.
		 */
		private void applyTabColors(ColorStateList colorList, int circleColor) {
			// 処理したタブを他のタブと同じ色にする
			int length = tabContainer.getChildCount();
			for (int i = 0; i < length; i++) {
				TabItemView buttonLayout = (TabItemView) tabContainer.getChildAt(i);
				int grandChildCount = buttonLayout.getChildCount();
				for (int j = 0; j < grandChildCount; j++) {
					if (buttonLayout.getChildAt(j) instanceof TextView) {
						((TextView) buttonLayout.getChildAt(j)).setTextColor(colorList);
					}
				}
				buttonLayout.setCircleColor(circleColor);
			}
		}
	}

	/* スクリーンの幅 */
	private int screenWidth;

	/**
	 * downX and downY store the ACTION_DOWN position, so ACTION_UP can tell a tap from a drag.
	 */
	private float downX;

	private float downY;

	private androidx.viewpager.widget.ViewPager viewPager;

	public JbnNavigationBar(Context context) {
		this(context, null);
	}

	public JbnNavigationBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public JbnNavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The screen width is captured once, at construction; it sets both the tab minimum width
		// and the tap zones.
		screenWidth = DeviceInfoUtil.getDisplaySize(context).x;
		setCustomTabView(new TabViewFactory());
		setOnPageChangeListener(new TabPageChangeListener());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// タップを検知し
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			// A release within 20 of the down point, as measured by NumberUtil.distance, counts as
			// a tap. A tap left of screenWidth / 3 goes to the previous page, and one right of
			// screenWidth / 3 * 2 goes to the next; with a width of 1080, these are below 360 and
			// above 720. The event is consumed in both cases. Middle taps, taps at the first or
			// last page, and moves all fall through.
			case MotionEvent.ACTION_UP:
				// 移動したか
				if (NumberUtil.distance(downX, downY, e.getX(), e.getY()) <= 20) {
					float upX = e.getX();
					if (upX < screenWidth / 3) {
						int currentItem = viewPager.getCurrentItem();
						if (0 < currentItem) {
							// These flags mark the coming page change as tap-driven and are set
							// before setCurrentItem runs.
							AnalyticsTracker.setTapAction(true);
							AnalyticsTracker.setTapMode(true);
							viewPager.setCurrentItem(currentItem - 1);
							return true;
						}
					}
					else if (upX > screenWidth / 3 * 2) {
						int currentItem = viewPager.getCurrentItem();
						if (currentItem < viewPager.getAdapter().getCount() - 1) {
							AnalyticsTracker.setTapAction(true);
							AnalyticsTracker.setTapMode(true);
							viewPager.setCurrentItem(currentItem + 1);
							return true;
						}
					}
				}
				break;
			case MotionEvent.ACTION_DOWN:
				downX = e.getX();
				downY = e.getY();
				break;
			default:
				break;
		}
		// Every event that was not consumed goes straight to the ViewPager, and true is always
		// returned. super.dispatchTouchEvent is not called, so the tab views receive no touches
		// through here.
		viewPager.dispatchTouchEvent(e);
		return true;
	}

	@Override
	public void setViewPager(androidx.viewpager.widget.ViewPager view) {
		super.setViewPager(view);
		// The pager is stored so that dispatchTouchEvent can forward events and change pages.
		viewPager = view;
	}
}

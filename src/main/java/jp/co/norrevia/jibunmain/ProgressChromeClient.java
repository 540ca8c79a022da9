/*
 * Shows a centered spinner overlay inside a given container while a WebView page loads, and hides
 * it once progress reaches 100. The overlay is created lazily on the first incomplete progress
 * report and added to the container. An overlay already present in the container is reused
 * instead, so clients sharing a container share one overlay.
 */
package jp.co.norrevia.jibunmain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class ProgressChromeClient extends
		WebChromeClient {

	private Context context;
	private ViewGroup container;
	private ProgressOverlay progressOverlay;
	private int overlayBackground;

	public ProgressChromeClient(Context context, ViewGroup container) {
		this.context = context;
		this.container = container;
		// Zero means no background resource, which gives the overlay a fully transparent
		// background.
		this.overlayBackground = 0;
		// A leftover overlay in the container is adopted and hidden, so a new client starts with
		// no spinner showing.
		if (findOverlay()) {
			setOverlayVisible(false);
		}
	}

	private void addProgressOverlay() {
		DebugLog.logEnter();
		if (!findOverlay()) {
			progressOverlay = new ProgressOverlay(context, overlayBackground);
			int h = container.getHeight();
			// Before layout the container reports height 0, so the overlay falls back to
			// MATCH_PARENT. Weight 1 lets it take the remaining space in a LinearLayout parent.
			if (h == 0) {
				h = FrameLayout.LayoutParams.MATCH_PARENT;
			}
			LinearLayout.LayoutParams layoutParmas = new LinearLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, h, 1);
			container.addView(progressOverlay, layoutParmas);
		}
	}

	private void setOverlayVisible(boolean visible) {
		DebugLog.logEnter();
		// Visibility changes only when it differs from the target. With no overlay yet, hiding
		// does nothing.
		if (progressOverlay != null) {
			if (visible) {
				if (progressOverlay.getVisibility() != ProgressBar.VISIBLE) {
					progressOverlay.setVisibility(ProgressBar.VISIBLE);
				}
			} else {
				if (progressOverlay.getVisibility() != ProgressBar.GONE) {
					progressOverlay.setVisibility(ProgressBar.GONE);
				}
			}
		}
	}

	private boolean findOverlay() {
		int c = container.getChildCount();
		boolean found = false;
		// The scan does not stop at the first match, so if several overlays exist the last child
		// wins.
		for (int i = 0; i < c; i++) {
			View v = container.getChildAt(i);
			if (v instanceof ProgressOverlay) {
				progressOverlay = (ProgressOverlay) v;
				found = true;
			}
		}
		return found;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		boolean visible = false;
		// Any value below 100 counts as loading: 45 shows the overlay, 100 hides it.
		if (newProgress < 100) {
			visible = true;
			if (progressOverlay == null) {
				addProgressOverlay();
			}
		}
		setOverlayVisible(visible);
	}

	private class ProgressOverlay extends LinearLayout {
		public ProgressOverlay(Context context, int backgroundResId) {
			super(context);
			setGravity(Gravity.CENTER);
			ProgressBar progress = new ProgressBar(ProgressChromeClient.this.context);
			if (backgroundResId == 0) {
				setBackgroundColor(Color.argb(0, 0, 0, 0));
			} else {
				setBackgroundResource(backgroundResId);
			}
			addView(progress, new ViewGroup.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
	}
}

/*
 * Handles a WebView's page loads. While a page loads it shows a centred spinner overlay in the
 * given container and makes the web view unclickable, and it sends link taps to other apps.
 * onPageStarted records the loading URL and shows the overlay, finding or creating it on first
 * use; onPageFinished hides the overlay and restores clicks. shouldOverrideUrlLoading uses the hit
 * test type and the recorded URL to choose a dial, send-to or view intent, or lets the WebView
 * load the link itself. On API 18 and later, all three callbacks leave about:blank to the default
 * handling.
 */
package jp.co.norrevia.jibunmain.model;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.StringTokenizer;

public class BrowserClient extends WebViewClient {
    private ProgressOverlay overlay;
    private String currentUrl = null;
    private Context context;
    private ViewGroup container;
    private int overlayColor;

    /**
     * Gravity 17 is Gravity.CENTER, so the ProgressBar, added at WRAP_CONTENT size, sits in the
     * middle. A resource id of 0 gives a fully transparent background; any other id is used as the
     * background resource.
     */
    private class ProgressOverlay extends LinearLayout {
        public ProgressOverlay(Context context, int overlayResId) {
            super(context);
            setGravity(17);
            ProgressBar progress = new ProgressBar(BrowserClient.this.context);
            if (overlayResId == 0) {
                setBackgroundColor(Color.argb(0, 0, 0, 0));
            } else {
                setBackgroundResource(overlayResId);
            }
            addView(progress, new ViewGroup.LayoutParams(-2, -2));
        }
    }

    /**
     * Reuses a ProgressOverlay already in the container, so a second client on the same container
     * does not add another one. A new overlay takes the container's current height, or
     * MATCH_PARENT (-1) when the container has not been laid out yet and reports 0.
     */
    private void ensureOverlay() {
        DebugLog.logEnter();
        int count = this.container.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = this.container.getChildAt(index);
            if (child instanceof ProgressOverlay) {
                this.overlay = (ProgressOverlay) child;
                return;
            }
        }
        this.overlay = new ProgressOverlay(this.context, this.overlayColor);
        int targetHeight = this.container.getHeight();
        if (targetHeight == 0) {
            targetHeight = -1;
        }
        this.container.addView(this.overlay, new LinearLayout.LayoutParams(-1, targetHeight, 1.0f));
    }

    private void setOverlayVisible(boolean visible) {
        DebugLog.logEnter();
        if (this.overlay != null) {
            LinearLayout linearLayout = this.overlay;
            // 0 is View.VISIBLE and 8 is View.GONE, so the hidden overlay also gives up its layout
            // space.
            int i = visible ? 0 : 8;
            linearLayout.setVisibility(i);
        }
    }

    public BrowserClient(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        this.overlayColor = 0;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (Build.VERSION.SDK_INT >= 18 && url.equals("about:blank")) {
            return;
        }
        setOverlayVisible(false);
        view.setClickable(true);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (Build.VERSION.SDK_INT >= 18 && url.equals("about:blank")) {
            return;
        }
        // Stored with any fragment it has; shouldOverrideUrlLoading compares tapped links against
        // it.
        this.currentUrl = url;
        view.setClickable(false);
        if (this.overlay == null) {
            ensureOverlay();
        }
        setOverlayVisible(true);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.logEnter();
        DebugLog.logInfo(url);
        if (Build.VERSION.SDK_INT >= 18 && url.equals("about:blank")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        if (view == null) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        if (url == null) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        int hitTestType = 0;
        if (hitTestResult != null) {
            hitTestType = hitTestResult.getType();
        }
        Intent intent = null;
        // In WebView.HitTestResult, type 2 is PHONE_TYPE and type 4 is EMAIL_TYPE; any other type,
        // including 0 when there is no result, goes to the default branch.
        switch (hitTestType) {
            case 2:
                intent = new Intent("android.intent.action.DIAL", Uri.parse(url));
                break;
            case 4:
                intent = new Intent("android.intent.action.SENDTO", Uri.parse(url));
                break;
            default:
                // Links to another page than the current one (ignoring the fragment) open outside
                String baseUrl = new StringTokenizer(url, "#").nextToken();
                // Only the tapped URL loses its fragment. With current page "p", a tap on "p#top"
                // stays in the web view, but when the current URL itself has a fragment, even a
                // link to the same page opens outside. A URL that is empty or made only of "#"
                // makes nextToken throw NoSuchElementException.
                if (this.currentUrl == null || !this.currentUrl.equalsIgnoreCase(baseUrl)) {
                    intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                }
                break;
        }
        // Returning false lets the WebView load the URL itself.
        if (intent == null) {
            return false;
        }
        // Returns true even when no activity handles the intent, so after the error toast the
        // WebView does not load the link either.
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ErrorToast.showError(this.context);
        }
        return true;
    }
}

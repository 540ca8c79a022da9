/*
 * Click handler for the popup's close_button. If the card view's popup is still showing, it
 * records a tap in analytics, copies the number captured at long-press time to the clipboard as
 * plain text, and dismisses the popup. It reaches the popup, context and activity through the
 * CardLongClickListener that created it.
 */
package jp.co.norrevia.jibunmain.view.card;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;

class CopyCardNumberListener implements View.OnClickListener
{

    final CardLongClickListener listener;
    final String cardNumber;

    CopyCardNumberListener(final CardLongClickListener listener, final String cardNumber) {

        this.listener = listener;
        this.cardNumber = cardNumber;
    }

    @Override
    public void onClick(View v) {

        // A click after the popup has gone does nothing, so there is no second analytics event and
        // no second copy.
        if( listener.cardView.popupWindow.isShowing() ) {
            AnalyticsTracker.trackEvent(listener.activity,
                    listener.context.getString(R.string.GA_CATEGORY_INTERNAL_TRANSITION),
                    listener.context.getString(R.string.GA_ACTION_TAP),
                    listener.context.getString(R.string.GA_LABEL_MP0130));
            AnalyticsTracker.logSelectContent(listener.context.getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                    listener.context.getString(R.string.GA_LABEL_MP0130));
            ClipboardManager clipboard = (ClipboardManager) listener.context.getSystemService(Context.CLIPBOARD_SERVICE);
            // The clip label is empty; only the text is used.
            ClipData clip = ClipData.newPlainText("", cardNumber);
            clipboard.setPrimaryClip(clip);

            listener.cardView.popupWindow.dismiss();
        }
    }

};

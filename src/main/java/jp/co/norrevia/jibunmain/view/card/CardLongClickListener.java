/*
 * Long-press handler for a DebitCardView. When session info exists and the mask flag is off, it
 * builds a PopupWindow around the supplied view and stores it in the card view's popupWindow
 * field. It wires the view's close_button to a CopyCardNumberListener that gets this listener and
 * the first label, then shows the popup offset from cardNo4.
 */
package jp.co.norrevia.jibunmain.view.card;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.analytics.DeviceInfoUtil;
import jp.co.norrevia.jibunmain.model.LabelTriple;
import jp.co.norrevia.jibunmain.prefs.MpCardStatus;
import jp.co.norrevia.jibunmain.session.AppState;

class CardLongClickListener implements View.OnLongClickListener
{

    final DebitCardView cardView;
    final Context context;
    final View view;
    final Activity activity;

    CardLongClickListener(final DebitCardView cardView, final Context context, final View view, final Activity activity) {
        this.cardView = cardView;
        this.context = context;
        this.view = view;
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        final boolean cardMaskActive = MpCardStatus.isActive();
        final LabelTriple sessionInfo = AppState.getSessionInfo();
        // Without session info, or while the mask flag is set, no popup is built.
        if (sessionInfo != null && !cardMaskActive) {
            final String cardNumberStr = sessionInfo.getFirstLabel();

            // Each long press puts a new PopupWindow in the field, and CopyCardNumberListener
            // reads the field at click time, so it acts on the latest popup.
            cardView.popupWindow = new PopupWindow(context);

            View closeButton = view.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new CopyCardNumberListener(this, cardNumberStr));

            cardView.popupWindow.setContentView(view);
            cardView.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            cardView.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            cardView.popupWindow.setBackgroundDrawable(cardView.getResources().getDrawable(R.drawable.popup));
            cardView.popupWindow.setOutsideTouchable(true);
            cardView.popupWindow.setFocusable(true);

            // Offsets are converted to pixels for the device: 6 dp right and 54 dp up from the
            // bottom-left corner of cardNo4.
            cardView.popupWindow.showAsDropDown(cardView.cardNo4, (int) DeviceInfoUtil.dpToPx(context, 6), (int) DeviceInfoUtil.dpToPx(context, -54));
        }
        // Returns true in every case, so the long press is consumed even when no popup is shown.
        return true;
    }
}

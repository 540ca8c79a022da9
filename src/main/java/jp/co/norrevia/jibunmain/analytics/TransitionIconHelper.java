package jp.co.norrevia.jibunmain.analytics;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * 画面遷移のをするViewに付ける矢印のdrawableを処理する
 */
public class TransitionIconHelper {

    /**
     * 矢印のid
     * @param url 遷移先
     * @return 矢印のdrawableのid
     */
    public static int getTransitionIcon(String url){
        // The icon depends on whether the URL opens in a WebView, as decided by the app helper.
        int iconId;

        if (AppState.getHelper().isWebViewTransition(url)) {
            iconId = R.drawable.cmn_webview_transition_icon;
        } else {
            iconId = R.drawable.cmn_transition_icon;
        }
        return iconId;
    }

    /**
     * TextView に付ける矢印のdrawableを決める
     * @param textView 対象のTextView
     * @param url 遷移先
     */
    public static void setTextViewIcon(TextView textView, String url) {
        // The icon is set on the right side only; 0 clears the left, top and bottom drawables.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                getTransitionIcon(url), 0);
    }

    /**
     * ImageView に付ける矢印のdrawableを決める
     * @param imageView 対象のImageView
     * @param url 遷移先
     */
    public static void setImageIcon(ImageView imageView, String url) {
        imageView.setImageResource(getTransitionIcon(url));
    }

    /**
     * button に付ける矢印のdrawableを決める
     * @param button 対象のButton
     * @param url 遷移先
     */
    public static void setButtonIcon(Button button, String url) {
        button.setCompoundDrawablesWithIntrinsicBounds(0, 0, getTransitionIcon(url), 0);
    }

    /**
     * backgroundを設定する
     * @param view 対象のView
     * @param d 背景のdrawable
     */
    public static void setBackgroundCompat(View view, Drawable d) {
        // API LEVEL 16 未満では setBackgroundDrawable を使う
        if(Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(d);
        }else {
            view.setBackground(d);
        }
    }

    /**
     * paintのテキストサイズをwidth幅に収まるように再定義する
     * @param paint 対象のPaint
     * @param width 幅
     * @param text 表示する文字列
     */
    public static void fitTextSize(final Paint paint, final float width, final String text) {
        // The available width is width minus the starting text size. This bound is fixed before
        // the loop begins.
        final float testSize = paint.getTextSize();
        float textSize = testSize;
        float desiredTextSize = testSize;

        float textWidth = width - testSize;
        // The loop shrinks the size by 1 at a time until size × character count fits. It keeps the
        // size from the step before the last decrement.
        while (textWidth < textSize * text.length()) {
            desiredTextSize = textSize;
            textSize--;
        }

        paint.setTextSize(desiredTextSize);
    }
}

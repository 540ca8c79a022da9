/*
 * Shrinks a TextView's font size until a string fits across the display width minus a dp margin,
 * then applies that size and the text. fitText converts the dp arguments to pixels with the
 * display density, measures the string with a Paint in the requested typeface style, and lowers
 * the size one pixel per step. The shorter overload passes Typeface.NORMAL. A null context or view
 * logs an error and returns, and a null string clears the view.
 */
package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class TextFitter {

    /**
     * テキストを指定サイズに収まるように自動的にリサイズします。
     */
    public static void fitText(Context context, TextView textview, String displayString,
                              int widthMinusDp, int initialSizeDp, int minSizeDp, boolean fixHeight) {
        fitText(context, textview, displayString, widthMinusDp, initialSizeDp, minSizeDp, Typeface.NORMAL, fixHeight);
    }

    /**
     * テキストを指定サイズに収まるように自動的にリサイズします。
     */
    public static void fitText(Context context, TextView textview, String displayString,
                              int widthMinusDp, int initialSizeDp, int minSizeDp, int typeface, boolean fixHeight) {

        final float MIN_SIZE = 1;

        DebugLog.logEnter();

        // 引数のチェック
        if (context == null || textview == null) {
            DebugLog.logError("ERROR : Parameter error occured.");
            DebugLog.logExit();
            return;
        }

        Paint paint = new Paint();

        // Only this margin is rounded. Example: 10dp at density 2.625 gives 26.25 + 0.5 = 26.75,
        // cast to 26 px.
        int widthMinus = (int) (widthMinusDp * context.getResources().getDisplayMetrics().density + 0.5f);
        float initialSize = initialSizeDp * context.getResources().getDisplayMetrics().density;
        float minSize = minSizeDp * context.getResources().getDisplayMetrics().density;

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        Point dispSize = new Point();
        disp.getSize(dispSize);
        // The available width is measured from the whole default display, not from the TextView's
        // own width.
        int viewWidth = dispSize.x - widthMinus;
        float textSize = initialSize;

        DebugLog.logInfo("disp.getWidth() = " + dispSize.x);
        DebugLog.logInfo("otherWidth = " + widthMinus);
        DebugLog.logInfo("viewWidth = " + viewWidth);

        paint.setTypeface(Typeface.create(Typeface.DEFAULT, typeface));
        paint.setTextSize(textSize);

        if (displayString != null) {
            // 対象となるテキストを全て表示するのに必要な幅を測る
            float textWidth = paint.measureText(displayString);

            DebugLog.logInfo("(textSize, textWidth) = (" + textSize + ", " + textWidth + ")");

            // テキストの幅がビューの範囲内に収まるように、テキストのサイズを小さくしていく。
            while (viewWidth < textWidth + textSize) {
                // Once the size is no longer above minSize it is set to minSize and the loop
                // stops, even if the text is still wider than viewWidth.
                if (!(minSize < textSize)) {
                    // 現在のテキストがビューの幅に収まらない場合は最小サイズで実行
                    textSize = minSize;
                    paint.setTextSize(textSize);
                    textWidth = paint.measureText(displayString);
                    break;
                }
                // Despite its name, MIN_SIZE is the 1 px step by which the size shrinks.
                textSize -= MIN_SIZE;
                paint.setTextSize(textSize);
                textWidth = paint.measureText(displayString);
            }

            DebugLog.logInfo("-> (textSize, textWidth) = (" + textSize + ", " + textWidth + ")");

            // fixHeight指定時はビューの高さをフォントの高さに固定する。
            if (fixHeight) {
                // The height spans the font's ascent to descent at the final size, rounded to the
                // nearest pixel.
                textview.setHeight((int) (paint.descent() - paint.ascent() + 0.5));
            }

            // サイズ決定したテキストをセット
            textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textview.setText(displayString);
        } else {
            // テキストが存在しなければ空にする
            DebugLog.logInfo("WARN : text is null.");
            textview.setText(null);
        }

        DebugLog.logExit();
    }

}

/*
 * Draws a filled, anti-aliased circle whose color is set from a color resource through setColor.
 * The center is at half the canvas height on both axes, and the radius is half the width minus 2.
 * For example, a 40x40 canvas gives center (20,20) and radius 18.
 */
package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 円を描くクラス
 */
public class CircleView extends View {
    private Paint paint = new Paint();

    public CircleView(Context context) {
        super(context);
    }
    
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setAntiAlias(true);
        canvas.drawCircle(canvas.getHeight() / 2, canvas.getHeight()
                / 2, canvas.getWidth() / 2 - 2, paint);
    }
    
    /**
     * 円にリソース指定の色のｓｅｔ
     * 
     * @param colorRes
     */
    public void setColor(int colorRes) {
        paint.setColor(androidx.core.content.ContextCompat.getColor(getContext(), colorRes));
        // Requests a redraw so the new color is used on the next onDraw.
        invalidate();
    }
}

/*
 * Draws a circle outline with an anti-aliased 3-pixel stroke, white by default and changeable
 * through setColor, which redraws the view. The geometry matches a filled circle: the center is at
 * half the canvas height on both axes, and the radius is half the width minus 2. For example, a
 * 40x40 canvas gives center (20,20) and radius 18.
 */
package jp.co.norrevia.jibunmain.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.norrevia.jibunmain.R;

/**
 * 円の枠を描くクラス
 */
public class LoCircleView extends View {
    private Paint paint = new Paint();

    public LoCircleView(Context context) {
        super(context);
        // Both constructors apply the default, so the outline is white before any setColor call.
        applyDefaultColor();
    }

    public LoCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaultColor();
    }

    private void applyDefaultColor() {
        setColor(R.color.common_white);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Stroke settings are reapplied on every draw, so setColor only has to change the color.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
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
        invalidate();
    }
}

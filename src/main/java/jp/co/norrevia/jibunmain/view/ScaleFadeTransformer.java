/*
 * Shrinks each ViewPager page horizontally along a sine of its distance from centre: scale 1.0 at
 * positions 0 and ±1, about 0.9 at ±0.5.
 */
package jp.co.norrevia.jibunmain.view;

import android.view.View;

public class ScaleFadeTransformer implements androidx.viewpager.widget.ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {

        // Level is 0.0 when (position==0.0, -1.0 or 1.0), is 1.0 when (position==-0.5 or position==0.5)
        float level = (float)Math.sin(Math.PI*Math.abs(position));

        float scaleVal = 1.0f-0.100000024f*level;

        float alphaVal = 1.0f-0.0f*level;

        page.setScaleX(scaleVal);

        page.setAlpha(alphaVal);
    }
}

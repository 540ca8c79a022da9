// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.renderer.BarChartRenderer.
package com.github.mikephil.charting.renderer;

public class BarChartRenderer {
    private boolean mBarSquare = false;

    /** Square (true) or rounded (false) bar ends. */
    public void setBarSquare(boolean square) { mBarSquare = square; }
}

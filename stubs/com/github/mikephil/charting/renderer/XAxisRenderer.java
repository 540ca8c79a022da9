// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.renderer.XAxisRenderer.
package com.github.mikephil.charting.renderer;

public class XAxisRenderer {
    private boolean mLabelTopLineDrawable = false;

    public void setLabelTopLineDrawable(boolean drawable) { mLabelTopLineDrawable = drawable; }
}

// Stand-in for MPAndroidChart 2.x (customised fork) com.github.mikephil.charting.components.XAxis.
package com.github.mikephil.charting.components;

import java.util.ArrayList;
import java.util.List;

import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM, BOTH_SIDED, TOP_INSIDE, BOTTOM_INSIDE }

    protected List<String> mValues = new ArrayList<String>();
    private XAxisPosition mPosition = XAxisPosition.TOP;
    private int mLabelsToSkip = -1;
    private int mSpaceBetweenLabels = 4;
    private XAxisValueFormatter mXAxisValueFormatter;
    private boolean mTwoLineLabelFlag = false;
    private boolean mLastLabelDrawable = false;
    private int mStartXAxisEntryPosition = 0;

    public void setPosition(XAxisPosition pos) { mPosition = pos; }
    public XAxisPosition getPosition() { return mPosition; }
    /** Labels drawn are every (n+1)th; a negative value resets to automatic. */
    public void setLabelsToSkip(int count) { mLabelsToSkip = count < 0 ? -1 : count; }
    public int getLabelsToSkip() { return mLabelsToSkip; }
    public void setSpaceBetweenLabels(int spaceCharacters) { mSpaceBetweenLabels = spaceCharacters; }
    public void setValueFormatter(XAxisValueFormatter formatter) { mXAxisValueFormatter = formatter; }
    public void setValues(List<String> values) { mValues = values == null ? new ArrayList<String>() : values; }
    public void setTwoLineLabelFlag(boolean flag) { mTwoLineLabelFlag = flag; }
    public void setLastLabelDrawable(boolean drawable) { mLastLabelDrawable = drawable; }
    public void setStartXAxisEntryPosition(int position) { mStartXAxisEntryPosition = position; }
    public int getStartXAxisEntryPosition() { return mStartXAxisEntryPosition; }

    /** The text of the label at index: the formatter's, else the x value itself. */
    public String getLabel(int index, ViewPortHandler handler) {
        String value = index >= 0 && index < mValues.size() ? mValues.get(index) : "";
        return mXAxisValueFormatter == null ? value : mXAxisValueFormatter.getXValue(value, index, handler);
    }
}

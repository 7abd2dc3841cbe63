// Stand-in for MPAndroidChart 3.0.x (not served by Maven Central): only the members this app calls; a plain line drawing, not the real renderer.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** A labelled list of entries drawn as one line with a dot at each entry. */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    private int color = 0xFF8CEAFF;
    private int circleColor = 0xFF8CEAFF;
    private float lineWidth = 1f;
    private float circleRadius = 4f;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals != null ? new ArrayList<>(yVals) : new ArrayList<Entry>();
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setCircleColor(int color) {
        this.circleColor = color;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    public void setLineWidth(float width) {
        this.lineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    public void setCircleRadius(float radius) {
        this.circleRadius = radius;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    /** Accepted; this stand-in has one y scale. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }

    /** Accepted; this stand-in does not fill under the line. */
    public void setFillAlpha(int alpha) {
    }

    /** Accepted; this stand-in does not fill under the line. */
    public void setDrawFilled(boolean filled) {
    }

    /** Accepted; this stand-in draws solid dots. */
    public void setDrawCircleHole(boolean enabled) {
    }

    /** Accepted; this stand-in does not draw values. */
    public void setValueTextSize(float size) {
    }
}

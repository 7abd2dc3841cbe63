// Stand-in for MPAndroidChart 3.0.x (not served by Maven Central): only the members this app calls; a plain line drawing, not the real renderer.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * A view that draws each data set as a polyline with dots, scaled to fill the view, and the x-axis
 * labels (from the axis formatter) along the bottom.
 */
public class LineChart extends View {

    private final XAxis xAxis = new XAxis();
    private final Description description = new Description();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float minX, maxX, minY, maxY;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().density);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Description getDescription() {
        return description;
    }

    public LineData getData() {
        return data;
    }

    /** Keeps the data and lays out the x-axis labels: getLabelCount() positions spread over the x range. */
    public void setData(LineData data) {
        this.data = data;
        minX = Float.MAX_VALUE;
        maxX = -Float.MAX_VALUE;
        minY = Float.MAX_VALUE;
        maxY = -Float.MAX_VALUE;
        // A null data throws a NullPointerException in this loop in this stub, unlike
        // MPAndroidChart, whose setData keeps the null and returns.
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) {
            xAxis.mEntries = new float[]{};
        } else if (minX == maxX) {
            xAxis.mEntries = new float[]{minX};
        } else {
            // Label positions are spread evenly from the lowest to the highest x, unlike
            // MPAndroidChart, which rounds the label interval to readable steps unless the count
            // is forced.
            int count = xAxis.getLabelCount();
            xAxis.mEntries = new float[count];
            for (int i = 0; i < count; i++) {
                xAxis.mEntries[i] = count == 1 ? minX : minX + i * (maxX - minX) / (count - 1);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, unlike MPAndroidChart, which shows its no-data
        // text; it never draws the legend or either y axis, which MPAndroidChart draws by default.
        if (data == null || minX > maxX) {
            return;
        }
        float pad = textPaint.getTextSize() * 2;
        float bottom = getHeight() - pad * 1.5f;
        IAxisValueFormatter formatter = xAxis.getValueFormatter();
        for (float value : xAxis.mEntries) {
            float x = scale(value, minX, maxX, pad, getWidth() - pad);
            if (xAxis.isDrawGridLinesEnabled()) {
                linePaint.setColor(Color.LTGRAY);
                linePaint.setStrokeWidth(1);
                canvas.drawLine(x, pad, x, bottom, linePaint);
            }
            String label = formatter != null ? formatter.getFormattedValue(value, xAxis) : String.valueOf(value);
            canvas.drawText(label, x, getHeight() - pad / 2, textPaint);
        }
        float density = getResources().getDisplayMetrics().density;
        for (ILineDataSet set : data.getDataSets()) {
            float previousX = 0, previousY = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = scale(entry.getX(), minX, maxX, pad, getWidth() - pad);
                float y = scale(entry.getY(), minY, maxY, bottom, pad);
                if (i > 0) {
                    linePaint.setColor(set.getColor());
                    linePaint.setStrokeWidth(set.getLineWidth() * density);
                    canvas.drawLine(previousX, previousY, x, y, linePaint);
                }
                linePaint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, set.getCircleRadius() * density, linePaint);
                previousX = x;
                previousY = y;
            }
        }
    }

    /** Maps value from [min, max] to [from, to]; a single value goes to the middle. */
    private static float scale(float value, float min, float max, float from, float to) {
        if (max == min) {
            return (from + to) / 2;
        }
        return from + (value - min) / (max - min) * (to - from);
    }
}

// Stand-in for MPAndroidChart 3.0.x (not served by Maven Central): only the members this app calls; a plain line drawing, not the real renderer.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** Turns an axis position into its label text. */
public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}

// Stand-in for MPAndroidChart 3.0.x (not served by Maven Central): only the members this app calls; a plain line drawing, not the real renderer.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets of a line chart. */
public class LineData {

    private final List<ILineDataSet> dataSets;

    public LineData(List<ILineDataSet> dataSets) {
        this.dataSets = dataSets != null ? new ArrayList<>(dataSets) : new ArrayList<ILineDataSet>();
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Accepted; this stand-in does not draw values. */
    public void setDrawValues(boolean enabled) {
    }
}

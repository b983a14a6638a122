package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the unserved chart library's line data: the data sets one chart shows. */
public class LineData {

    final List<LineDataSet> dataSets = new ArrayList<>();

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) {
            count += set.entries.size();
        }
        return count;
    }

    /** @return {minX, maxX, minY, maxY} over all entries, or null when there are none */
    public float[] getBounds() {
        float[] b = null;
        for (LineDataSet set : dataSets) {
            for (Entry e : set.entries) {
                if (b == null) {
                    b = new float[] {e.getX(), e.getX(), e.getY(), e.getY()};
                } else {
                    b[0] = Math.min(b[0], e.getX());
                    b[1] = Math.max(b[1], e.getX());
                    b[2] = Math.min(b[2], e.getY());
                    b[3] = Math.max(b[3], e.getY());
                }
            }
        }
        return b;
    }
}

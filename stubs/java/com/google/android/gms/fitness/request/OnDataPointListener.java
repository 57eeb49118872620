// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataPoint;

public interface OnDataPointListener {
    void onDataPoint(DataPoint dataPoint);
}

// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness.result;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.DataSource;

import java.util.List;

public final class DataSourcesResult implements Result {

    private final Status status;
    private final List<DataSource> dataSources;

    public DataSourcesResult(Status status, List<DataSource> dataSources) {
        this.status = status;
        this.dataSources = dataSources;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    public List<DataSource> getDataSources() {
        return dataSources;
    }

    @Override
    public String toString() {
        return "DataSourcesResult{" + status + ", " + dataSources + "}";
    }
}

// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Reads raw points of getDataTypes(), or, when aggregated, sums them into getAggregatedDataTypes() per bucket. */
public final class DataReadRequest {

    private final List<DataType> dataTypes, aggregatedDataTypes;
    private final long startMillis, endMillis, bucketMillis;
    private final boolean serverQueriesEnabled;

    private DataReadRequest(Builder builder) {
        dataTypes = builder.dataTypes;
        aggregatedDataTypes = builder.aggregatedDataTypes;
        startMillis = builder.startMillis;
        endMillis = builder.endMillis;
        bucketMillis = builder.bucketMillis;
        serverQueriesEnabled = builder.serverQueriesEnabled;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public List<DataType> getAggregatedDataTypes() {
        return aggregatedDataTypes;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startMillis, TimeUnit.MILLISECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endMillis, TimeUnit.MILLISECONDS);
    }

    public long getBucketDuration(TimeUnit unit) {
        return unit.convert(bucketMillis, TimeUnit.MILLISECONDS);
    }

    public static final class Builder {
        private final List<DataType> dataTypes = new ArrayList<>(), aggregatedDataTypes = new ArrayList<>();
        private long startMillis, endMillis, bucketMillis;
        private boolean serverQueriesEnabled;

        public Builder read(DataType dataType) {
            dataTypes.add(dataType);
            return this;
        }

        public Builder aggregate(DataType inputDataType, DataType outputDataType) {
            dataTypes.add(inputDataType);
            aggregatedDataTypes.add(outputDataType);
            return this;
        }

        public Builder bucketByTime(int duration, TimeUnit unit) {
            bucketMillis = unit.toMillis(duration);
            return this;
        }

        public Builder setTimeRange(long start, long end, TimeUnit unit) {
            startMillis = unit.toMillis(start);
            endMillis = unit.toMillis(end);
            return this;
        }

        /**
         * Stored only; nothing here reads it, since this stub queries no server.
         */
        public Builder enableServerQueries() {
            serverQueriesEnabled = true;
            return this;
        }

        /**
         * Google Fit's build rejects a bad time range or aggregation without bucketing; this stub
         * checks nothing, and readData then gives no buckets.
         */
        public DataReadRequest build() {
            return new DataReadRequest(this);
        }
    }
}

// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.concurrent.TimeUnit;

public final class SensorRequest {

    private final DataType dataType;
    private final DataSource dataSource;
    private final long samplingMillis;

    private SensorRequest(Builder builder) {
        dataType = builder.dataType;
        dataSource = builder.dataSource;
        samplingMillis = builder.samplingMillis;
    }

    public static final class Builder {
        private DataType dataType;
        private DataSource dataSource;
        private long samplingMillis;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setDataSource(DataSource dataSource) {
            this.dataSource = dataSource;
            return this;
        }

        public Builder setSamplingRate(long interval, TimeUnit unit) {
            samplingMillis = unit.toMillis(interval);
            return this;
        }

        /**
         * build checks nothing in this stub; Google Fit's builder throws when neither a data type
         * nor a data source was set.
         */
        public SensorRequest build() {
            return new SensorRequest(this);
        }
    }
}

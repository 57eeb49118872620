// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;

import java.util.Arrays;
import java.util.List;

public final class DataSourcesRequest {

    private final List<DataType> dataTypes;
    private final int[] dataSourceTypes;

    private DataSourcesRequest(List<DataType> dataTypes, int[] dataSourceTypes) {
        this.dataTypes = dataTypes;
        this.dataSourceTypes = dataSourceTypes;
    }

    public List<DataType> getDataTypes() {
        return dataTypes;
    }

    public int[] getDataSourceTypes() {
        return dataSourceTypes.clone();
    }

    public static final class Builder {
        private List<DataType> dataTypes;
        private int[] dataSourceTypes = {DataSource.TYPE_RAW};

        public Builder setDataTypes(DataType... dataTypes) {
            this.dataTypes = Arrays.asList(dataTypes);
            return this;
        }

        public Builder setDataSourceTypes(int... dataSourceTypes) {
            this.dataSourceTypes = dataSourceTypes;
            return this;
        }

        /**
         * Google Fit throws here when no data type is set; this stub builds with null types.
         */
        public DataSourcesRequest build() {
            return new DataSourcesRequest(dataTypes, dataSourceTypes);
        }
    }
}

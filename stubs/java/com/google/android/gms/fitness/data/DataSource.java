// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness.data;

public final class DataSource {

    public static final int TYPE_RAW = 0, TYPE_DERIVED = 1;

    private final DataType dataType;
    private final int type;

    private DataSource(DataType dataType, int type) {
        this.dataType = dataType;
        this.type = type;
    }

    public DataType getDataType() {
        return dataType;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "DataSource{" + (type == TYPE_RAW ? "raw" : "derived") + ":" + dataType.getName() + "}";
    }

    public static final class Builder {
        private DataType dataType;
        private int type = TYPE_RAW;

        public Builder setDataType(DataType dataType) {
            this.dataType = dataType;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Google Fit throws here without a data type or kind; this stub allows none and defaults
         * to raw.
         */
        public DataSource build() {
            return new DataSource(dataType, type);
        }
    }
}

// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry serves: the phone's step sensors and fitness store, kept in memory.
package com.google.android.gms.fitness.data;

/** An int or float value; toString gives its number, e.g. "120" for 120 steps. */
public final class Value {

    private final Number value;

    Value(Number value) {
        this.value = value;
    }

    public int asInt() {
        return value.intValue();
    }

    public float asFloat() {
        return value.floatValue();
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

package com.alveren.habits;

/** One coloured segment of view.CustomSeekBar: its width in percent and its colour resource. */
public class ProgressItem {
    public int color;
    public float progressItemPercentage;
}

package com.alveren.habits.models;

import android.util.Log;

import com.alveren.habits.ProgressItem;
import com.alveren.habits.R;
import com.alveren.habits.models.enums.GlucoseRangeValues;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a POJO class used to represent a Glucose Feedback Range.
 * It encapsulates the values that are required to draw the feedback on the Glucose Seekbar.
 */
public class GlucoseFeedbackRange {

    private static final String TAG = GlucoseFeedbackRange.class.getSimpleName();
    /**
     * The seekbar spans 140 units in blocks of 10, which gives 14 blocks: 4 low, 5 for the
     * in-range block and 5 high. The widths of all ranges times GLUCOSE_SPAN_BLOCK_SIZE must add
     * up to GLUCOSE_END_SPAN - GLUCOSE_START_SPAN. Otherwise the progress items no longer fill
     * exactly 100 percent.
     */
    private static final int GLUCOSE_END_SPAN = 140;
    private static final int GLUCOSE_START_SPAN = 0;
    private static final int GLUCOSE_SPAN_BLOCK_SIZE = 10;

    private int glucoseStartValue;
    private int glucoseEndValue;
    private int color;
    private int cumulativeOffset;
    private int width;

    /**
     * This is the constructor for the GlucoseFeedbackRange class
     * @param glucoseStartValue Start value of the glucose value range
     * @param glucoseEndValue End value of the glucose value range
     * @param color Color that should be associated with that glucose range.
     * @param cumulativeOffset Gives the offset of the glucose range block (in terms of number of
     *                         blocks beyond which one starts. So first block gets a value of 0,
     *                         second block a value of 1, and so on.
     * @param width The weight associated with the particular Glucose Range. For example, in-range
     *              values have a higher weight or width associated with them (as compared to other
     *              ranges
     */
    private GlucoseFeedbackRange(int glucoseStartValue, int glucoseEndValue, int color,
                                 int cumulativeOffset, int width) {
        // Instances are only created by the two list builders. cumulativeOffset must equal the sum
        // of the widths of all ranges placed before this one.
        this.glucoseStartValue = glucoseStartValue;
        this.glucoseEndValue = glucoseEndValue;
        this.color = color;
        this.cumulativeOffset = cumulativeOffset;
        this.width = width;
    }

    /**
     * Return the glucose start value for this glucose feedback range
     */
    public int getGlucoseStartValue() {
        return glucoseStartValue;
    }

    /**
     * Return the glucose end value for this glucose feedback range
     */
    public int getGlucoseEndValue() {
        return glucoseEndValue;
    }

    /**
     * Return the color that needs to be used for indicating this particular glucose range
     */
    public int getColor() {
        return color;
    }

    /**
     * Return the cumulative offset that is a measure of where this glucose range block
     * begins, in relation to the entire Glucose Seekbar.
     */
    public int getCumulativeOffset() {
        return cumulativeOffset;
    }

    /**
     * Return the weight associated with this glucose range
     */
    public int getWidth() {
        return width;
    }

    /**
     * Get the PreMeal Glucose range chart.
     * The glucose is divided into several ranges, numbered from Low4 to High5.
     * These ranges also have various associated colors.
     * Besides the In-range block there are 9 evenly spaced blocks, 4 blocks to the left of it
     * (for Low values), and 5 blocks towards the right of it (for High values).
     * The In-range block is given a relative width of 5 blocks.
     * The block width is defined by the static final variable GLUCOSE_SPAN_BLOCK_SIZE.
     * All data is derived from the GlucoseRangeValues enum values.
     * @return A List of GlucoseFeedbackRange objects which represent the Pre-meal Glucose Range
     * chart
     */
    private static List<GlucoseFeedbackRange> getPreMealGlucoseFeedbackRangeList() {
        // A new list is built on every call. Entries must stay ordered from LOW_4 to HIGH_5, for
        // two reasons: getGlucoseRangeForValue takes the first match and falls back to the last
        // entry, and getProgressItemList emits items in list order.
        List<GlucoseFeedbackRange> glucoseFeedbackRangeList =
                new ArrayList<GlucoseFeedbackRange>();
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.LOW_4.getPreMealStartValue(),
                GlucoseRangeValues.LOW_4.getPreMealEndValue(),
                R.color.sb_red, 0, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.LOW_3.getPreMealStartValue(),
                GlucoseRangeValues.LOW_3.getPreMealEndValue(),
                R.color.sb_orange_red, 1, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.LOW_2.getPreMealStartValue(),
                GlucoseRangeValues.LOW_2.getPreMealEndValue(),
                R.color.sb_orange, 2, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.LOW_1.getPreMealStartValue(),
                GlucoseRangeValues.LOW_1.getPreMealEndValue(),
                R.color.sb_yellow, 3, 1));
        // IN_RANGE starts at offset 4, after four blocks of width 1, and has width 5. It therefore
        // covers blocks 4 to 8, and HIGH_1 starts at 4 + 5 = 9.
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.IN_RANGE.getPreMealStartValue(),
                GlucoseRangeValues.IN_RANGE.getPreMealEndValue(),
                R.color.sb_green, 4, 5));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_1.getPreMealStartValue(),
                GlucoseRangeValues.HIGH_1.getPreMealEndValue(),
                R.color.sb_yellow, 9, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_2.getPreMealStartValue(),
                GlucoseRangeValues.HIGH_2.getPreMealEndValue(),
                R.color.sb_yellow_orange, 10, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_3.getPreMealStartValue(),
                GlucoseRangeValues.HIGH_3.getPreMealEndValue(),
                R.color.sb_orange, 11, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_4.getPreMealStartValue(),
                GlucoseRangeValues.HIGH_4.getPreMealEndValue(),
                R.color.sb_orange_red, 12, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_5.getPreMealStartValue(),
                GlucoseRangeValues.HIGH_5.getPreMealEndValue(),
                R.color.sb_red, 13, 1));
        return glucoseFeedbackRangeList;
    }

    /**
     * Get the PostMeal Glucose range chart.
     * The glucose is divided into several ranges, numbered from Low4 to High5.
     * These ranges also have various associated colors.
     * Besides the In-range block there are 9 evenly spaced blocks, 4 blocks to the left of it
     * (for Low values), and 5 blocks towards the right of it (for High values).
     * The In-range block is given a relative width of 5 blocks.
     * The block width is defined by the static final variable GLUCOSE_SPAN_BLOCK_SIZE.
     * All data is derived from the GlucoseRangeValues enum values.
     * @return A List of GlucoseFeedbackRange objects which represent the Post-meal Glucose Range
     * chart
     */
    private static List<GlucoseFeedbackRange> getPostMealGlucoseFeedbackRangeList() {
        // Offsets, widths and colors must match the pre-meal list entry for entry. Only the start
        // and end values differ, and they come from the post-meal side of GlucoseRangeValues.
        List<GlucoseFeedbackRange> glucoseFeedbackRangeList =
                new ArrayList<GlucoseFeedbackRange>();
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.LOW_4.getPostMealStartValue(),
                GlucoseRangeValues.LOW_4.getPostMealEndValue(),
                R.color.sb_red, 0, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.LOW_3.getPostMealStartValue(),
                GlucoseRangeValues.LOW_3.getPostMealEndValue(),
                R.color.sb_orange_red, 1, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.LOW_2.getPostMealStartValue(),
                GlucoseRangeValues.LOW_2.getPostMealEndValue(),
                R.color.sb_orange, 2, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.LOW_1.getPostMealStartValue(),
                GlucoseRangeValues.LOW_1.getPostMealEndValue(),
                R.color.sb_yellow, 3, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.IN_RANGE.getPostMealStartValue(),
                GlucoseRangeValues.IN_RANGE.getPostMealEndValue(),
                R.color.sb_green, 4, 5));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_1.getPostMealStartValue(),
                GlucoseRangeValues.HIGH_1.getPostMealEndValue(),
                R.color.sb_yellow, 9, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_2.getPostMealStartValue(),
                GlucoseRangeValues.HIGH_2.getPostMealEndValue(),
                R.color.sb_yellow_orange, 10, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_3.getPostMealStartValue(),
                GlucoseRangeValues.HIGH_3.getPostMealEndValue(),
                R.color.sb_orange, 11, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_4.getPostMealStartValue(),
                GlucoseRangeValues.HIGH_4.getPostMealEndValue(),
                R.color.sb_orange_red, 12, 1));
        glucoseFeedbackRangeList.add(new GlucoseFeedbackRange(
                GlucoseRangeValues.HIGH_5.getPostMealStartValue(),
                GlucoseRangeValues.HIGH_5.getPostMealEndValue(),
                R.color.sb_red, 13, 1));
        return glucoseFeedbackRangeList;
    }

    /**
     * This method returns a float value which maps the same range as Glucose Values, but to a
     * percentage to be used on the seekbar.
     * @param glucoseValue Actual glucose value
     * @param isPreMeal True if the glucose value considered is a Pre-meal value
     *                  This value determines whether the pre-meal or post-meal ranges are used.
     * @return The percentage of value to be displayed on the on screen seekbar.
     */
    public static float getGlucoseSeekbarPercentage(float glucoseValue, boolean isPreMeal) {
        GlucoseFeedbackRange glucoseFeedbackRange =
                getGlucoseRangeForValue(glucoseValue, isPreMeal);

        // Percentage of the seekbar at which the block of this range begins:
        // every preceding block covers GLUCOSE_SPAN_BLOCK_SIZE out of the whole span.
        float percentOffset =
                (glucoseFeedbackRange.getCumulativeOffset() * GLUCOSE_SPAN_BLOCK_SIZE * 100) /
                        (float) (GLUCOSE_END_SPAN - GLUCOSE_START_SPAN);


        // Position of the glucoseValue within its range, in percent, kept 5 away from the
        // edges of the range. It is then scaled by the width of the block to a percentage
        // of the entire seekbar.
        float relativeOffsetWithinBlock =
                ((glucoseValue - glucoseFeedbackRange.getGlucoseStartValue()) * 100f) /
                ((float) (glucoseFeedbackRange.getGlucoseEndValue() -
                        glucoseFeedbackRange.getGlucoseStartValue()));
        // Only the edges are moved. A value at or below the range start gives 5 and one at the end
        // gives 95. This keeps the marker inside its block rather than on the boundary it shares
        // with the neighbouring block.
        if (relativeOffsetWithinBlock == 100) {
            relativeOffsetWithinBlock -= 5;
        } else if (relativeOffsetWithinBlock <= 0) {
            relativeOffsetWithinBlock = 0;
            relativeOffsetWithinBlock += 5;
        }
        // Example: take the in-range block (offset 4, width 5) and a value halfway through its
        // range. percentOffset is 4 * 10 * 100 / 140 = 28.57 and this part is 50 * 5 * 10 / 140 =
        // 17.86, so the seekbar position is 46.43 percent.
        float absoluteRelativeOffset =
                (relativeOffsetWithinBlock * glucoseFeedbackRange.getWidth() * GLUCOSE_SPAN_BLOCK_SIZE) /
                        ((float) (GLUCOSE_END_SPAN - GLUCOSE_START_SPAN));

        // debug
        Log.d(TAG, "getGlucoseSeekbarPercentage glucoseValue "+glucoseValue);
        Log.d(TAG, "getGlucoseSeekbarPercentage glucoseFeedbackRange "+glucoseFeedbackRange);
        Log.d(TAG, "getGlucoseSeekbarPercentage percentOffset "+percentOffset);
        Log.d(TAG, "getGlucoseSeekbarPercentage relativeOffsetWithinBlock "+
                relativeOffsetWithinBlock);
        Log.d(TAG, "getGlucoseSeekbarPercentage absoluteRelativeOffset "+absoluteRelativeOffset);

        // For a value at the end of HIGH_5 the result is 13 * 10 * 100 / 140 + 95 * 1 * 10 / 140 =
        // 92.86 + 6.79 = 99.64 percent.
        return (percentOffset + absoluteRelativeOffset);
    }

    /**
     * Get the GlucoseFeedbackRange that the given glucose value falls within
     * @param glucoseValue Glucose value whose range we need to find
     * @param isPreMeal True if the glucose value considered is a Pre-meal value
     * @return A GlucoseFeedbackRange object that encapsulates all information about the range
     * that this glucose value falls within. If the value is below the first range, then LOW-4 is
     * returned; otherwise, if it falls within none of the ranges, then the value returned is the
     * last range in the range list being worked with, i.e. HIGH-5.
     */
    public static GlucoseFeedbackRange getGlucoseRangeForValue(float glucoseValue,
                                                               boolean isPreMeal) {

        List<GlucoseFeedbackRange> glucoseFeedbackRangeList;
        if (isPreMeal) {
            glucoseFeedbackRangeList = getPreMealGlucoseFeedbackRangeList();
        } else {
            glucoseFeedbackRangeList = getPostMealGlucoseFeedbackRangeList();
        }
        GlucoseFeedbackRange glucoseFeedbackRange = null;
        for (GlucoseFeedbackRange feedbackRange : glucoseFeedbackRangeList) {
            // Both bounds are inclusive. When a value equals the end of one range and the start of
            // the next, it goes to the earlier range, because the loop stops at the first match.
            if (glucoseValue >= feedbackRange.getGlucoseStartValue() &&
                    glucoseValue <= feedbackRange.getGlucoseEndValue()) {
                glucoseFeedbackRange = feedbackRange;
                break;
            }
        }
        // A value below the start of LOW_4 falls back to the first entry, LOW_4. Any other value
        // that matches no range, such as one above the end of HIGH_5, falls back to the last
        // entry, HIGH_5. Since the list is never empty, this method never returns null.
        if (glucoseFeedbackRange == null) {
            if (glucoseValue < glucoseFeedbackRangeList.get(0).getGlucoseStartValue()) {
                glucoseFeedbackRange = glucoseFeedbackRangeList.get(0);
            } else {
                glucoseFeedbackRange =
                        glucoseFeedbackRangeList.get(glucoseFeedbackRangeList.size() - 1);
            }
        }
        return glucoseFeedbackRange;
    }

    /**
     * Override implementation to print details of the glucose range
     * @return The details of the glucose range in string format, used mostly for debugging.
     */
    @Override
    public String toString() {
        // This text is what the debug log in getGlucoseSeekbarPercentage prints for the chosen
        // range.
        return "Start Value : " + getGlucoseStartValue() +
                ", End Value : " + getGlucoseEndValue()+
                ", Width: " + getWidth()+
                ", Color : "+getColor()+", Offset "+getCumulativeOffset();
    }


    /**
     * Maps GlucoseFeedBackRangeList to List of ProgressItems
     * This method does the conversion of a list of preExisting glucose ranges
     * to a list of ProgressItems, which can be set on the glucose seekbar library in a single call.
     * The method uses the widths of the individual ranges to arrive at the exact percentage for
     * each item - for example, the In-range block would span 5 x 10 = 50 units
     * (block size of 10, across a range size of 140), and the other ranges corresponding
     * percentages.
     * @param isPre True if for pre-meal values, false if for post-meal values
     * @return List of ProgressItems used to show the glucose feedback range
     */
    public static ArrayList<ProgressItem> getProgressItemList(boolean isPre) {
        List<GlucoseFeedbackRange> glucoseFeedbackRangeList;
        if (isPre)
            glucoseFeedbackRangeList = getPreMealGlucoseFeedbackRangeList();
        else
            glucoseFeedbackRangeList = getPostMealGlucoseFeedbackRangeList();
        ArrayList<ProgressItem> progressItemList = new ArrayList<ProgressItem>();
        // Items follow the order of the range list, LOW_4 first, so their order matches the
        // cumulative offsets used by getGlucoseSeekbarPercentage.
        for (GlucoseFeedbackRange glucoseFeedbackRange : glucoseFeedbackRangeList) {
            ProgressItem progressItem = new ProgressItem();
            // Each item's share is its width over the 14 blocks. A width-1 range gets 100 * 1 * 10
            // / 140 = 7.14 percent and the in-range block gets 100 * 5 * 10 / 140 = 35.71 percent.
            // The ten items add up to 100.
            progressItem.progressItemPercentage = (100f * glucoseFeedbackRange.getWidth() *
                    GLUCOSE_SPAN_BLOCK_SIZE) / ((float) (GLUCOSE_END_SPAN - GLUCOSE_START_SPAN));
            progressItem.color = glucoseFeedbackRange.getColor();
            progressItemList.add(progressItem);
        }
        return progressItemList;
    }
}

/*
 * Defines ten glucose bands, each with a pre-meal and a post-meal start and end value, and pairs
 * each band with a title, a suggestion and a status message. Bands are ordered from lowest to
 * highest and adjacent bands meet without gaps, for example LOW_1 ends at 79 before meals and
 * IN_RANGE starts at 80. The three message arrays are indexed by ordinal, so constants and array
 * entries must stay in the same order.
 */
package com.alveren.habits.models.enums;

/**
 * Represents the glucose ranges with start and end values.
 */
public enum GlucoseRangeValues {

    LOW_4(0, 40, 0, 40),
    LOW_3(41, 54, 41, 54),
    LOW_2(55, 69,55, 69),
    LOW_1(70, 79, 70, 89),
    IN_RANGE(80, 130, 90, 180),
    HIGH_1(131, 160, 181, 210),
    HIGH_2(161, 200,211, 250),
    HIGH_3(201, 300, 251, 350),
    HIGH_4(301, 400, 351, 450),
    HIGH_5(401, 600, 451, 600);

    /**
     * Index i holds the title for the constant with ordinal i, e.g. index 4 is IN_RANGE's "Within
     * Range"; HIGH_2 and HIGH_3 share the same title.
     */
    private static String[] titleDescriptions = {"Extremely Low", "Very Low", "Low", "Borderline Low", "Within Range", "Tiny Bit High", "High", "High", "Very High", "Extremely High"};
    /**
     * Only the four LOW bands (ordinals 0 to 3) carry a suggestion; every other band gets an empty
     * string.
     */
    private static String[] suggestionMessages = {"\nDon't worry. Try to consume\n 15-20 grams of glucose, like:", "\nDon't worry. Try to consume\n 15-20 grams of glucose, like:",
                                                "\nDon't worry. Try to consume\n 15-20 grams of glucose, like:", "\nDon't worry. Try to consume\n 15-20 grams of glucose, like:",
                                                "", "","","","",""};

    private static String[] statusMessages = {"", "", "", "Have a snack and closely monitor your blood glucose today.", "Your blood glucose is in range!",
                                                "Blood glucose almost in range.", "Blood glucose modestly elevated.", "Your glucose level is fairly high.",
                                                "\nDon't worry. Try to do one of\n these action:\n\n","\nDon't worry. Try to do one of\n these action:\n\n"
            ,"",};
    private int preMealStartValue;
    private int preMealEndValue;
    private int postMealStartValue;
    private int postMealEndValue;

    GlucoseRangeValues(int preMealStartValue, int preMealEndValue, int postMealStartValue, int postMealEndValue) {
        this.preMealStartValue = preMealStartValue;
        this.preMealEndValue = preMealEndValue;
        this.postMealStartValue = postMealStartValue;
        this.postMealEndValue = postMealEndValue;
    }

    public int getPreMealStartValue() {
        return preMealStartValue;
    }

    public int getPreMealEndValue() {
        return preMealEndValue;
    }

    public int getPostMealStartValue() {
        return postMealStartValue;
    }

    public int getPostMealEndValue() {
        return postMealEndValue;
    }

    public String getTitleDescription(){
        return titleDescriptions[this.ordinal()];
    }

    public String getSuggestionMessage(){
        return suggestionMessages[this.ordinal()];
    }

    public String getStatusMessage(){
        return statusMessages[this.ordinal()];
    }

    /**
     * Enum constants are single shared instances, so these setters change the band limits for
     * every caller in the process, not for one reading.
     */
    public void  setPreMealStartValue(int value) {
        this.preMealStartValue = value;
    }

    public void setPreMealEndValue(int value) {
        this.preMealEndValue = value;
    }

    public void setPostMealStartValue(int value) {
        this.postMealStartValue = value;
    }

    public void setPostMealEndValue(int value) {
        this.postMealEndValue = value;
    }

    /**
     * Prints the four limits separated by spaces, e.g. "80 130 90 180" for IN_RANGE.
     */
    public String toString() {
        return getPreMealStartValue() + " " + getPreMealEndValue() + " " + getPostMealStartValue() + " " + getPostMealEndValue();
    }

}

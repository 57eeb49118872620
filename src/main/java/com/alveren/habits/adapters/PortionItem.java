/*
 * Pairs a numeric portion with a unit label for display.
 */
package com.alveren.habits.adapters;

public class PortionItem {

  private double mPortion;
  private String mLabel;

  public PortionItem(double portion, String label) {
    this.mPortion = portion;
    this.mLabel = label;
  }

  public double getPortion() {
    return mPortion;
  }

  public String getLabel() {
    return mLabel;
  }

  @Override
  public String toString() {
    // Shows the number, then a space, then the label: 1.5 with "cup" gives "1.5 cup", and a whole
    // 2 prints as "2.0 cup".
    return mPortion + " " + mLabel;
  }

}

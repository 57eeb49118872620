/*
 * Feature configuration that adds an integer validity period and a recurring flag to the shared
 * data and view parts. Neither value is checked, and the code gives the period no unit.
 */
package com.alveren.habits.models.features.messaging.plans;

import com.alveren.habits.models.features.BaseFeatureConfiguration;
import com.alveren.habits.models.features.BaseFeatureDataConfiguration;
import com.alveren.habits.models.features.BaseFeatureViewDetail;

public class MessagingLimitByPeriod extends BaseFeatureConfiguration {

    private int validity_period;
    private boolean recurring;

    public MessagingLimitByPeriod(BaseFeatureDataConfiguration data,
                                  BaseFeatureViewDetail[] view,
                                  int validity_period,
                                  boolean recurring) {
        super(data, view);
        this.validity_period = validity_period;
        this.recurring = recurring;
    }

    public int getValidity_period() {
        return validity_period;
    }

    public void setValidity_period(int validity_period) {
        this.validity_period = validity_period;
    }

    /**
     * This boolean getter uses the is prefix, unlike the snake_case getter for the period.
     */
    public boolean isRecurring() {
        return recurring;
    }

    public void setRecurring(boolean recurring) {
        this.recurring = recurring;
    }

}

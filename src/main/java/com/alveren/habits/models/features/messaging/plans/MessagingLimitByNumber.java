/*
 * Feature configuration that adds a whole-number message count to the shared data and view parts;
 * the count is stored as given with no range check, so zero or negative values are kept.
 */
package com.alveren.habits.models.features.messaging.plans;

import com.alveren.habits.models.features.BaseFeatureConfiguration;
import com.alveren.habits.models.features.BaseFeatureDataConfiguration;
import com.alveren.habits.models.features.BaseFeatureViewDetail;

public class MessagingLimitByNumber extends BaseFeatureConfiguration {

    private int number_of_messages;

    public MessagingLimitByNumber(BaseFeatureDataConfiguration data,
                                  BaseFeatureViewDetail[] view,
                                  int number_of_messages) {
        // Hands data and view to the base class before the count is set.
        super(data, view);
        this.number_of_messages = number_of_messages;
    }

    public int getNumber_of_messages() {
        return number_of_messages;
    }

    public void setNumber_of_messages(int number_of_messages) {
        this.number_of_messages = number_of_messages;
    }
}

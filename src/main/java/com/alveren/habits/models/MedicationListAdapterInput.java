package com.alveren.habits.models;

import java.util.List;

/**
 * The doses of one medication reminder (uniqueId) within a part of the day.
 */
public class MedicationListAdapterInput {

    private List<MedicationToday> medicationTodayList;
    private String uniqueId;

    public MedicationListAdapterInput(List<MedicationToday> medicationTodayList, String uniqueId) {
        this.medicationTodayList = medicationTodayList;
        this.uniqueId = uniqueId;
    }

    public List<MedicationToday> getMedicationTodayList() {
        return medicationTodayList;
    }

    public String getUniqueId() {
        return uniqueId;
    }
}

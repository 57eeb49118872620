/*
 * Distinguishes scheduled medication from medication taken as needed, with codes 0 and 1 and a
 * display text returned by toString.
 */
package com.alveren.habits.models.enums;

import java.util.ArrayList;
import java.util.Collections;

public enum MedicationType {

    SCHEDULED(0, "Scheduled"),
    AS_NEEDED(1, "As Needed");

    private String displayText;
    private int code;

    MedicationType(int code, String displayText) {
        this.displayText = displayText;
        this.code = code;
    }

    public int getCode(){
        return code;
    }

    public String getDisplayTypeText() {
        return displayText;
    }

    /**
     * Returns a new array holding both types in declaration order, copied from values() through a
     * list.
     */
    public static MedicationType[] getDisplayValues(){
        ArrayList<MedicationType> medicationTypes = new ArrayList<>();
        Collections.addAll(medicationTypes, MedicationType.values());
        return medicationTypes.toArray(new MedicationType[medicationTypes.size()]);
    }

    public String toString(){
        return displayText;
    }

}

/*
 * Lists the dosage units a medication can be measured in, each with an integer code and a
 * lowercase label. Codes run 0 to 15 in declaration order, and toString returns the label so the
 * constants can be shown directly as text.
 */
package com.alveren.habits.models.enums;

import java.util.ArrayList;
import java.util.Collections;

public enum DosageUnitType {

    PILLS(0, "pills"),
    CC(1, "cc"),
    ML(2, "ml"),
    GR(3, "gr"),
    MG(4, "mg"),
    DROPS(5, "drops"),
    PEICES(6, "pieces"),
    PUFFS(7, "puffs"),
    UNITS(8, "units"),
    TEASPOON(9, "teaspoon"),
    TABLESPOON(10, "tablespoon"),
    PATCH(11, "patch"),
    MCG(12, "mcg"),
    IU(13, "iu"),
    MEQ(14, "meq"),
    IE(15, "ie");

    private int code;
    private String displayText;

    DosageUnitType(int code, String displayText) {
        this.code = code;
        this.displayText = displayText;
    }

    public int getCode() {
        return this.code;
    }

    public String getDisplayText() {
        return this.displayText;
    }




    /**
     * Copies values() through a list into a new array, giving all 16 units in declaration order.
     */
    public static DosageUnitType[] getDisplayValues(){
        ArrayList<DosageUnitType> unitTypes = new ArrayList<>();
        Collections.addAll(unitTypes, DosageUnitType.values());
        return unitTypes.toArray(new DosageUnitType[unitTypes.size()]);
    }


    /**
     * Linear search over all units; an unknown code such as 99 falls back to PILLS.
     */
    public static DosageUnitType getDosageUnitType(int code) {
        for (DosageUnitType type : DosageUnitType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return PILLS;
    }

    public String toString(){
        return displayText;
    }

}

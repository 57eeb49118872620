/*
 * Lists when a medication should be taken relative to a meal, each with a code from 0 to 3 and a
 * display text that toString also returns.
 */
package com.alveren.habits.models.enums;

import java.util.ArrayList;
import java.util.Collections;

public enum InstructionsType {

    BEFORE_MEAL(0, "Before meal"),
    AFTER_MEAL(1,"After meal"),
    WITH_MEAL(2,"With meal"),
    NO_INSTRUCTIONS(3, "No Instructions");

    private String displayText;
    private int mCode;

    InstructionsType(int id,String text) {
        this.displayText = text;
        this.mCode = id;
    }

    public String getDisplayTypeText() {
        return displayText;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Unknown codes, such as 5, fall back to NO_INSTRUCTIONS.
     */
    public static InstructionsType getType(int code) {
        for (InstructionsType type : InstructionsType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        return NO_INSTRUCTIONS;
    }

    /**
     * Builds a fresh array of all four types in declaration order by copying values() through a
     * list.
     */
    public static InstructionsType[] getDisplayValues(){
        ArrayList<InstructionsType> instructionsTypes = new ArrayList<>();
        Collections.addAll(instructionsTypes, InstructionsType.values());
        return instructionsTypes.toArray(new InstructionsType[instructionsTypes.size()]);
    }

    public String toString(){
        return displayText;
    }

}

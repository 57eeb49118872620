/*
 * Maps gender between an integer code, a one-letter web code and a display label, with lookups
 * from either code.
 */
package com.alveren.habits.models.enums;

public enum Gender {

    MALE(1,"M","Male"),
    FEMALE(2,"F","Female");

    int code;
    String webCode;
    String displayString;

    Gender(int code, String webCode, String displayString) {
        this.code = code;
        this.webCode = webCode;
        this.displayString = displayString;
    }

    public String getWebCode() {
        return webCode;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Exact, case-sensitive match on the web code, so "F" gives FEMALE while "f", null or anything
     * else falls back to MALE.
     */
    public static Gender getGender(String code) {
        for (Gender gender : Gender.values()) {
            if (gender.getWebCode().equals(code)) {
                return gender;
            }
        }

        return Gender.MALE;
    }

    public int getCode() {
        return code;
    }

    /**
     * Codes 1 and 2 match directly; any other value, such as 0, falls back to FEMALE, unlike the
     * string lookup.
     */
    public static Gender getGender(int code) {
        for (Gender gender : Gender.values()) {
            if (gender.getCode() == code) {
                return gender;
            }
        }

        return Gender.FEMALE;
    }

}

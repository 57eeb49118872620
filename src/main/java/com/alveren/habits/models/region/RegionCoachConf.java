/*
 * Holds a region's coach settings: name, image, content, onboarding flow and curriculum strings,
 * an enabled flag and a week count. Every value is set in the constructor and has its own getter
 * and setter. The class applies no defaults or checks.
 */
package com.alveren.habits.models.region;

public class RegionCoachConf {

    private String coachName;
    private String coachImage;
    private String virtualCoachContent;
    private String onBoardingFlow;
    private String virtualCoachCurriculum;
    /**
     * The only boolean here; the other six fields are Strings, so its getter is isCoachEnabled.
     */
    private boolean coachEnabled;
    /**
     * Kept as a String, not a number, so callers must parse it themselves; a value like "12" stays
     * text, and a non-numeric or null value is not rejected.
     */
    private String numberOfWeeks;

    /**
     * Six of the seven parameters are Strings in a fixed order, so a misplaced argument still
     * compiles; coachEnabled comes sixth, before numberOfWeeks.
     */
    public RegionCoachConf(String coachName,
                           String coachImage,
                           String virtualCoachContent,
                           String onBoardingFlow,
                           String virtualCoachCurriculum,
                           boolean coachEnabled,
                           String numberOfWeeks) {
        this.coachName = coachName;
        this.coachImage = coachImage;
        this.virtualCoachContent = virtualCoachContent;
        this.onBoardingFlow = onBoardingFlow;
        this.virtualCoachCurriculum = virtualCoachCurriculum;
        this.coachEnabled = coachEnabled;
        this.numberOfWeeks = numberOfWeeks;
    }

    public String getCoachName() {
        return coachName;
    }

    public void setCoachName(String coachName) {
        this.coachName = coachName;
    }

    public String getCoachImage() {
        return coachImage;
    }

    public void setCoachImage(String coachImage) {
        this.coachImage = coachImage;
    }

    public String getVirtualCoachContent() {
        return virtualCoachContent;
    }

    public void setVirtualCoachContent(String virtualCoachContent) {
        this.virtualCoachContent = virtualCoachContent;
    }

    public String getOnBoardingFlow() {
        return onBoardingFlow;
    }

    public void setOnBoardingFlow(String onBoardingFlow) {
        this.onBoardingFlow = onBoardingFlow;
    }

    public String getVirtualCoachCurriculum() {
        return virtualCoachCurriculum;
    }

    public void setVirtualCoachCurriculum(String virtualCoachCurriculum) {
        this.virtualCoachCurriculum = virtualCoachCurriculum;
    }

    public boolean isCoachEnabled() {
        return coachEnabled;
    }

    public void setCoachEnabled(boolean coachEnabled) {
        this.coachEnabled = coachEnabled;
    }

    public String getNumberOfWeeks() {
        return numberOfWeeks;
    }

    public void setNumberOfWeeks(String numberOfWeeks) {
        this.numberOfWeeks = numberOfWeeks;
    }

}

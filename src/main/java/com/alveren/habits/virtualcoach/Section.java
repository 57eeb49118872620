/*
 * Base for all coach sections: it carries a SectionType, plus default save and validate methods
 * that subclasses override. The nested enum maps string identifiers to types and flags whether a
 * type needs user interaction. getType turns an identifier into a type.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import java.io.Serializable;

public class Section implements Serializable {

    /**
     * Prefix joined with image names by sections, Task and TaskMessage to build remote image URLs.
     */
    public static String BASE_IMAGE_URL = "https://images.example/virtualcoach/";
    /**
     * Protected so subclasses can replace it after calling super, as the task branching and
     * baseline question sections do.
     */
    protected SectionType sectionType;

    public Section(SectionType sectionType) {
        this.sectionType = sectionType;
    }

    public SectionType getSectionType() {
        return sectionType;
    }


    /**
     * Each constant pairs the identifier used to look it up with a flag that says whether the
     * section needs user interaction.
     */
    public enum SectionType {
        FIRSTSCREEN("first_screen", false),
        CONTENT("content", false),
        PERSON_INTRO_CONTENT("personintrocontent", false),
        FAT_CALORIE_CONTENT("fatcaloriecontent", false),
        SUMMARY_CONTENT("summarycontent", false),
        WEIGHT_CONTENT("weightcontent", false),
        PHYSICAL_ACTIVITY_CONTENT("physicalactivitycontent", false),
        FOOD_CONTENT("foodcontent", false),
        MULTI_CHOICE_ICON_SURVEY_QUESTION("multichoicewithiconsurveyquestion", true),
        MULTI_CHOICE_SURVEY_QUESTION("multichoicesurveyquestion", true),
        SINGLE_CHOICE_SURVEY_QUESTION("singlechoicesurveyquestion", true),
        QUESTION_WITH_ANSWER("questionwithanswer", true),
        ACKNOWLEDGEMENT_QUESTION("acknowledgementquestion", true),
        BRANCHING_QUESTION("branchingquestion", true),
        TEXT_INPUT_QUESTION("textinputquestion", true),
        SINGLE_CHOICE_WITH_EXPLANATION("singlechoicewithexplanationquestion", true),
        SINGLE_CHOICE_WITH_IMAGE_SURVEY_QUESTION("singlechoicewithimagesurveyquestion", true),
        CONVERSATION("conversation", false),
        GOAL_SUMMARY_CONTENT("goalsummarycontent", false),
        FEEDBACK_WITH_IMAGE("feedbackwithimage", true),
        COMPLETION_CONTENT("completioncontent", true),
        PHYSICAL_ACTIVITY_BASELINE_SINGLE_CHOICE_SURVEY_QUESTION("physicalactivitybaselinesinglechoicesurveyquestion", true),
        PHYSICAL_ACTIVITY_BASELINE_CONTENT("physicalactivitybaselinecontent", false),
        TASK_MULTI_CHOICE_SURVEY_QUESTION("taskmultichoicesurveyquestion", true),
        FOOD_TRACKING_FREQUENCY_SINGLE_CHOICE_SURVEY_QUESTION("foodtrackingfrequencysinglechoicesurveyquestion", true),
        WEIGHT_TRACKING_SCHEDULE_MULTI_CHOICE_SURVEY_QUESTION("weighttrackingschedulemultichoicesurveyquestion", true),
        GLUCOSE_TRACKING_FREQUENCY_QUESTION("glucosetrackingfrequencyquestion", true),
        TRACKING_FREQUENCY_SUMMARY_CONTENT("trackingfrequencysummarycontent", true),
        TASK_SINGLE_CHOICE_SURVEY_QUESTION("tasksinglechoicesurveyquestion", true),
        TASK_TEXT_INPUT_QUESTION("tasktextinputquestion", true),
        TASK_BRANCHING_QUESTION("taskbranchingquestion", true),
        DIET_BRANCHING("dietbranching", false),
        VIDEO_SUMMARY("videosummary", false);

        private String identifier;
        /**
         * Kept as a boxed Boolean and returned boxed by needsUserInteraction.
         */
        private Boolean needsUserInteraction;

        SectionType(String identifier, Boolean needsUserInteraction) {
            this.identifier = identifier;
            this.needsUserInteraction = needsUserInteraction;
        }

        public String getIdentifier() {
            return identifier;
        }

        public Boolean needsUserInteraction() {
            return needsUserInteraction;
        }

        // Unknown identifiers fall back to plain content
        public static SectionType getType(String identifier) {
            // Scans every constant for an exact, case-sensitive match. "Content" does not match
            // "content", and a null identifier matches nothing, so both end as CONTENT.
            for (SectionType sectionType : SectionType.values()) {
                if (sectionType.getIdentifier().equals(identifier)) {
                    return sectionType;
                }
            }
            return CONTENT;
        }
    }

    /**
     * The default stores nothing; sections that collect answers override this.
     */
    public void save(Context context) {
    }

    /**
     * The default always passes, so sections that only show content never block progress.
     */
    public boolean validate() {
        return true;
    }

}

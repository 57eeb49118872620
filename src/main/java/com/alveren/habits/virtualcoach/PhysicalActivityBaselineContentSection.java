/*
 * Content section whose text is filled in from the user's stored activity baseline.
 * getContent(Context) reads a baseline name from shared preferences and maps it through the
 * private enum to a minutes and steps pair. It then formats the inherited content with those
 * numbers, plus an extra sentence when the baseline step count is below this section's own
 * targetSteps.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

public class PhysicalActivityBaselineContentSection extends ContentSection {

    private String contentKey;
    private String extendedConditionalContent;
    private int targetSteps;

    public PhysicalActivityBaselineContentSection(String topic, String title, String imageURL, String content, String contentKey,String extendedConditionalContent, int targetSteps) {
        super(topic, title, imageURL, content);
        // Sets sectionType after super() has run, replacing whatever value the parent constructor
        // left.
        sectionType = SectionType.PHYSICAL_ACTIVITY_BASELINE_CONTENT;
        this.contentKey = contentKey;
        this.extendedConditionalContent = extendedConditionalContent;
        this.targetSteps = targetSteps;
    }

    public String getContent(Context context) {
        // When nothing is stored, "under10" is passed as the default, which maps to 60 minutes and
        // 2000 steps.
        String physicalActivityBaseType = Utils.readStringFromSharedPrefs(context,contentKey,PhysicalActivityBaselineType.VUNDER10.getType());
        int[] targets = getTargetSteps(physicalActivityBaseType);
        int targetSteps = targets[1];
        int targetMinutes = targets[0];
        String extendedContent = "";
        // Baseline "10to20" gives 120 minutes and 5000 steps, so with a section target of 7000 the
        // extra text is formatted with 7000. Baseline "morethan20" gives 7000 steps, which is not
        // below that target, so extendedContent stays "".
        if(targetSteps<this.targetSteps){
            extendedContent = String.format(extendedConditionalContent,this.targetSteps);
        }
        // content must take its arguments in the order minutes, steps, extra text; for "10to20"
        // that is 120, 5000, then the extra sentence.
        return String.format(content,targetMinutes,targetSteps,extendedContent);
    }

    private enum PhysicalActivityBaselineType {
        VUNDER10("under10"),
        V10TO20("10to20"),
        VMORE20("morethan20");

        private String type;

        PhysicalActivityBaselineType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public static PhysicalActivityBaselineType getPhysicalActivityBaselineType(String typeName) {
            for (PhysicalActivityBaselineType type : values()) {
                if (type.getType().equals(typeName))
                    return type;
            }
            // Unknown names and null fall back to VUNDER10, so the switch in getTargetSteps never
            // sees null.
            return VUNDER10;
        }
    }

    /**
     * Returns {minutes, steps} with minutes first, e.g. {150, 7000} for "morethan20" and {60,
     * 2000} for any unrecognized name.
     */
    public static int[] getTargetSteps(String physicalActivityBaseType) {
        int steps = 2000;
        int minutes = 60;
        switch (PhysicalActivityBaselineType.getPhysicalActivityBaselineType(physicalActivityBaseType)){
            case VUNDER10:
                steps = 2000;
                minutes = 60;
                break;
            case V10TO20:
                steps = 5000;
                minutes = 120;
                break;
            case VMORE20:
                steps = 7000;
                minutes = 150;
                break;
        }
        return new int[] {minutes,steps};
    }
}

/*
 * Section that pairs a question with answers that each carry an explanation. Its type is
 * SINGLE_CHOICE_WITH_EXPLANATION, which the enum flags as needing user interaction. save and
 * validate keep Section's defaults, so validate always passes.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class SingleChoiceWithExplanationQuestionSection extends Section {
    private String question;
    private List<AnswerWithExplanation> answerWithExplantionList;

    public SingleChoiceWithExplanationQuestionSection(String question, List<AnswerWithExplanation> answerWithExplantionList) {
        super(SectionType.SINGLE_CHOICE_WITH_EXPLANATION);
        this.question = question;
        this.answerWithExplantionList = answerWithExplantionList;
    }

    public String getQuestion() {
        return question;
    }

    public List<AnswerWithExplanation> getAnswerWithExplantionList() {
        return answerWithExplantionList;
    }
}

/*
 * Section of type ACKNOWLEDGEMENT_QUESTION that stores a prompt text and one option string, set
 * once in the constructor and read through getters.
 */
package com.alveren.habits.virtualcoach;

public class AcknowledgementQuestionSection extends Section {
  private String text;
  private String option;
  public AcknowledgementQuestionSection(String text, String option) {
    super(SectionType.ACKNOWLEDGEMENT_QUESTION);
    this.text = text;
    this.option = option;
  }

  public String getText() {
    return text;
  }

  public String getOption() {
    return option;
  }
}

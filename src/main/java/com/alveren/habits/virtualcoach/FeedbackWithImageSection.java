/*
 * Section of type FEEDBACK_WITH_IMAGE whose text, option and image name are fixed at construction
 * and exposed only through getters.
 */
package com.alveren.habits.virtualcoach;

/**
 * A Section to capture a textual Feedback and a related image.
 */
public class FeedbackWithImageSection extends Section {
  private String text;
  private String option;
  /**
   * Held as a plain name; this class does not resolve it to a resource or URL.
   */
  private String imageName;

  public FeedbackWithImageSection(String text, String option, String imageName) {
    super(SectionType.FEEDBACK_WITH_IMAGE);
    this.text = text;
    this.option = option;
    this.imageName = imageName;
  }

  public String getText() {
    return text;
  }

  public String getOption() {
    return option;
  }

  public String getImageName() {
    return imageName;
  }
}

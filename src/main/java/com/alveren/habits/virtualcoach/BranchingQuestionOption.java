/*
 * Serializable value object for one branching-question choice: display text, a next identifier and
 * feedback text, all fixed at construction.
 */
package com.alveren.habits.virtualcoach;

public class BranchingQuestionOption implements java.io.Serializable {
  private String text;
  private String next;
  private String feedback;

  public BranchingQuestionOption(String text, String next, String feedback) {
    this.text = text;
    this.next = next;
    this.feedback = feedback;
  }

  public String getText() {
    return text;
  }

  public String getNext() {
    return next;
  }

  public String getFeedback() {
    return feedback;
  }
}

/*
 * Section of type BRANCHING_QUESTION holding a question, its option list and a map from String
 * keys to lists of follow-up sections.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;
import java.util.Map;

public class BranchingQuestionSection extends Section {
  private String question;
  private List<BranchingQuestionOption> branchingQuestionOptionList;
  /**
   * Stored by reference: the constructor neither copies nor checks the list or the map, so later
   * changes by the caller show through the getters.
   */
  private Map<String, List<Section>> branchSections;
  
  public BranchingQuestionSection(String question, List<BranchingQuestionOption> branchingQuestionOptionList, Map<String, List<Section>> branchSections) {
    super(SectionType.BRANCHING_QUESTION);
    this.question = question;
    this.branchingQuestionOptionList = branchingQuestionOptionList;
    this.branchSections = branchSections;
  }

  public String getQuestion() {
    return question;
  }

  public List<BranchingQuestionOption> getBranchingQuestionOptionList() {
    return branchingQuestionOptionList;
  }

  public Map<String, List<Section>> getBranchSections () {
    return branchSections;
  }
}

/*
 * Produces a task instruction by filling formatString with the answers saved in SharedPreferences
 * under each key the task depends on.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;

import com.alveren.habits.Utils;

import java.util.ArrayList;
import java.util.List;

public class DirectiveTask extends Task {
  private String formatString;

  public DirectiveTask(int id, List<String> dependsOn, String formatString) {
    super(id, TaskType.DIRECTIVE_TASK, dependsOn);
    this.formatString = formatString;
  }

  public String getTaskDirective(Context context) {
    List<String> resolvedDependenciesList = new ArrayList<>();
    // Every dependency must be answered: the first key with no stored value makes the whole
    // directive null. Resolved values keep dependsOn order and are joined by
    // Utils.concatenateReadableString into the single format argument.
    for (String dependsOn : this.dependsOn) {
      String dependantTaskResult = Utils.readStringFromSharedPrefs(context, dependsOn, null);
      if (dependantTaskResult != null) {
        resolvedDependenciesList.add(dependantTaskResult);
      } else {
        return null;
      }
    }

    return String.format(formatString, Utils.concatenateReadableString(resolvedDependenciesList, " and ", ", "));
  }
}

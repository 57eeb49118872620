/*
 * Section of type CONVERSATION holding an ordered message list plus one separate introToNext
 * message, both stored as given.
 */
package com.alveren.habits.virtualcoach;

import java.util.List;

public class ConversationSection extends Section {
  private static final String TAG = ConversationSection.class.getSimpleName();

  private List<Message> messages;
  private Message introToNext;

  public ConversationSection(List<Message> messages, Message introToNext) {
    super(SectionType.CONVERSATION);
    this.messages = messages;
    this.introToNext = introToNext;
  }

  public List<Message> getMessages() {
    return messages;
  }

  public Message getIntroToNext() {
    return introToNext;
  }

  /**
   * Always passes validation, whatever the messages hold, including null lists.
   */
  @Override
  public boolean validate() {
    return true;
  }
}

/*
 * Chat message kinds, each with a fixed numeric id from 1 to 9.
 */
package com.alveren.habits.virtualcoach;

public enum ChatMessageType {
    TIP(1),
    GOAL(2),
    MESSAGE_COACH(3),
    MESSAGE_USER(4),
    COACH_AUTOMATED(5),
    LESSON_LAUNCHER(6),
    REAL_USER_MESSAGE(7),
    MESSAGE_VIDEO(8),
    MESSAGE_IMAGE(9)
    ;

    private int id;

    ChatMessageType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Linear scan over values(); an id with no match, such as 0, falls back to TIP rather than
     * returning null.
     */
    static public ChatMessageType getNotificationType(int id) {
      for (ChatMessageType value : values()) {
          if (value.getId() == id) {
            return value;
          }
      }

      return ChatMessageType.TIP;
    }
}

/*
 * Wraps any chat item with an int view type that decides how it is shown, and translates between
 * those types and text. getType maps incoming type strings to constants, and getDisplayString maps
 * constants back to labels. The two mappings cover different sets of constants, so converting a
 * string to a constant and back need not return the same string.
 */
package com.alveren.habits.models;

public class MessageCard<T> {
    public static final int COACH_MESSAGE = 0;
    public static final int LESSON_CARD = 1;
    public static final int OPTION_CARD = 2;
    public static final int USER_MESSAGE = 3;
    public static final int TYPING = 4;
    public static final int TEXT_INPUT = 5;
    public static final int FOOD_TRACKER = 6;
    public static final int GLUCOSE_TRACKER = 7;
    public static final int WEIGHT_TRACKER = 8;
    public static final int GRAPH = 9;
    public static final int MESSAGE_IMAGE = 10;
    public static final int NUM_INPUT = 11;
    public static final int BLOOD_PRESSURE_TRACKER = 12;
    public static final int MEDICATION_TRACKER = 13;
    public static final int TIME_PICKER = 14;
    public static final int ACTIVITY_TRACKER = 15;
    public static final int DATE_SEPERATOR = 16;
    public static final int SAVED_LESSON_CARD = 17;
    public static final int UNREAD_MESSAGES = 18;
    public static final int LOADMORE_MESSAGES = 19;
    public static final int FUNCTION = 20;
    public static final int MESSAGE_VIDEO = 21;
    public static final int MESSAGE_STICKER = 22;

    /**
     * Marks ints that hold one of the view type constants above.
     */
    public @interface ViewType {
    }

    /**
     * Meant to hold one of the constants above; the constructor stores it without a check and no
     * setter exists, so it stays fixed for the life of the card.
     */
    private int viewType;
    T object;

    public MessageCard(T object, @MessageCard.ViewType int viewType) {
        this.object = object;
        this.viewType = viewType;
    }

    public T getObject() {
        return object;
    }

    public void setObject(T object) {
        this.object = object;
    }


    /**
     * Any unknown string falls back to COACH_MESSAGE: "bp_tracker" gives 12, but "bp-tracker"
     * gives 0. USER_MESSAGE, TYPING, NUM_INPUT, DATE_SEPERATOR, UNREAD_MESSAGES and
     * LOADMORE_MESSAGES have no string here and can only be set through the constructor. A null
     * type throws NullPointerException, as any switch on a String does.
     */
    public static int getType(String type) {
        switch (type) {
            case "message":
                return COACH_MESSAGE;
            case "launcher":
                return LESSON_CARD;
            case "options_array":
                return OPTION_CARD;
            case "textinput":
                return TEXT_INPUT;
            case "food_tracker":
                return FOOD_TRACKER;
            case "glucose_tracker":
                return GLUCOSE_TRACKER;
            case "weight_tracker":
                return WEIGHT_TRACKER;
            case "bp_tracker":
                return BLOOD_PRESSURE_TRACKER;
            case "medication_tracker":
                return MEDICATION_TRACKER;
            case "time_picker":
                return TIME_PICKER;
            case "graph":
                return GRAPH;
            case "message_image":
                return MESSAGE_IMAGE;
            case "activity_tracker":
                return ACTIVITY_TRACKER;
            case "saved_lesson_card":
                return SAVED_LESSON_CARD;
            case "function":
                return FUNCTION;
            case "message_video":
                return MESSAGE_VIDEO;
            case "sticker":
                return MESSAGE_STICKER;
            default:
                return COACH_MESSAGE;
        }
    }

    @MessageCard.ViewType
    public int getViewType () {
        return this.viewType;
    }

    /**
     * Builds a card with no object, so getObject on a TYPING card returns null.
     */
    public static MessageCard getTypingMessageCard() {
        return new MessageCard(null, MessageCard.TYPING);
    }

    /**
     * TYPING, NUM_INPUT, DATE_SEPERATOR, UNREAD_MESSAGES, LOADMORE_MESSAGES and any out-of-range
     * number give "default". FUNCTION and MESSAGE_STICKER return lower-case labels, unlike the
     * rest.
     */
    public static String getDisplayString(int type) {
        switch (type) {
            case COACH_MESSAGE:
                return "COACH_MESSAGE";
            case LESSON_CARD:
                return "LESSON_CARD";
            case OPTION_CARD:
                return "OPTION_CARD";
            case USER_MESSAGE:
                return "USER_MESSAGE";
            case TEXT_INPUT:
                return "TEXT_INPUT";
            case FOOD_TRACKER:
                return "FOOD_TRACKER";
            case GLUCOSE_TRACKER:
                return "GLUCOSE_TRACKER";
            case WEIGHT_TRACKER:
                return "WEIGHT_TRACKER";
            case GRAPH:
                return "GRAPH";
            case MESSAGE_IMAGE:
                return "MESSAGE_IMAGE";
            case BLOOD_PRESSURE_TRACKER:
                return "BLOOD_PRESSURE_TRACKER";
            case MEDICATION_TRACKER:
                return "MEDICATION_TRACKER";
            case TIME_PICKER:
                return "TIME_PICKER";
            case ACTIVITY_TRACKER:
                return "ACTIVITY_TRACKER";
            case SAVED_LESSON_CARD:
                return "SAVED_LESSON_CARD";
            case FUNCTION:
                return "function";
            case MESSAGE_VIDEO:
                return "MESSAGE_VIDEO";
            case MESSAGE_STICKER:
                return "sticker";
            default:
                return "default";
        }

    }

}

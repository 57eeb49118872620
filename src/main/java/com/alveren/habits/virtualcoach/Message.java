/*
 * Abstract base for coach messages, carrying an id, a kind, a day number and a completion flag,
 * with Type mapping text names to kinds. It implements Serializable, so every field added here or
 * in a subclass must itself be serializable.
 */
package com.alveren.habits.virtualcoach;

import java.io.Serializable;

public abstract class Message implements Serializable {

    private Type type;
    private String id;
    /**
     * Boxed Boolean, so isCompleted() returns null when the message was built with null.
     */
    private Boolean isCompleted;
    private int day;

    public Message(String id, Type type, int day, Boolean isCompleted) {
        this.type = type;
        this.id = id;
        this.isCompleted = isCompleted;
        this.day = day;
    }

    public  Type getType() {
        return type;
    }

    public String getId(){
        return id;
    }

    public Boolean isCompleted(){
        return isCompleted;
    }

    public void setIsCompleted(Boolean isCompleted){
        this.isCompleted = isCompleted;
    }

    public int getDay(){
        return day;
    }

    public enum Type {
        /**
         * PROMPT is the only kind whose dependsOnUserInteraction flag is true.
         */
        TEXT("text",false), PROMPT("prompt",true), PROGRESS("progress",false), LAUNCHER("launcher",false), VIDEO("video",false), CONTENT_VIDEO("content_video",false), TASK("task",false),INTRO_TO_NEXT("introtonext",false);

        private String name;
        private Boolean dependsOnUserInteraction;

        Type(String name, Boolean dependsOnUserInteraction) {
            this.name = name;
            this.dependsOnUserInteraction = dependsOnUserInteraction;
        }

        public String getName() {
            return name;
        }

        public Boolean dependsOnUserInteraction() {
            return this.dependsOnUserInteraction;
        }

        /**
         * Lookup uses the lowercase name string, not the constant name. "introtonext" gives
         * INTRO_TO_NEXT but "INTRO_TO_NEXT" gives TEXT, as do unknown names and null.
         */
        public static Type getType(String typeName) {
            for (Type type : Type.values()) {
                if (type.getName().equals(typeName))
                    return type;
            }
            return TEXT;
        }
    }

    public String toString(){
        return "Tyep: "+type+"\nid: "+id+"\nisCompleted"+isCompleted+"\nday: "+day;
    }
}

package com.alveren.habits.models;

import lombok.Getter;

/**
 * The "error" object of a server response (Gson target).
 */
@Getter
public class HabitsError {

    private String code;
    private String message;
}

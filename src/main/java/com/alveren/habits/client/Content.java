/*
 * Declares an empty marker interface with no methods.
 */
package com.alveren.habits.client;

public interface Content {
}

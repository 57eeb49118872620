/*
 * Declares an empty interface with no methods.
 */
package com.alveren.habits.fragments;

public interface IMessageFragmentView {
}

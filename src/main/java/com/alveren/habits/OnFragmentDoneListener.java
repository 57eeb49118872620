/*
 * Callback that reports a finished fragment by its tag, along with a string of data.
 */
package com.alveren.habits;

public interface OnFragmentDoneListener {
	void onFragmentDone(String tag, String data);
}

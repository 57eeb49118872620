package com.alveren.habits.fragments;

import android.support.v4.app.Fragment;

/**
 * Common base of the app's support-library fragments.
 */
public class CustomFragment extends Fragment {
}

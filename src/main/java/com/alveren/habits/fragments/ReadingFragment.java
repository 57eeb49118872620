/*
 * Shows a single glucose test reading and a Done button that reports back to the host activity.
 * onAttach requires the activity to implement OnFragmentDoneListener and vibrates briefly.
 * onCreate loads the "Habits" shared preferences. onCreateView then uses those preferences to pick
 * the display unit. The reading comes from newInstance arguments. Values of zero or more are shown
 * in mg/dL or converted to mmol/L, and negative codes select a low or high message.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alveren.habits.OnFragmentDoneListener;
import com.alveren.habits.R;
import com.alveren.habits.Utils;

import java.util.Locale;

public class ReadingFragment extends Fragment implements View.OnClickListener {

    private static final String READING_KEY = "reading";
    private static final String TEST_TYPE_KEY = "test_type";
    public static final String TAG = ReadingFragment.class.getSimpleName();
    /**
     * Set in onAttach; the Done button reports through it.
     */
    public OnFragmentDoneListener mListener;
    private SharedPreferences mPreferences;
    private Context mContext;

    public ReadingFragment() {

    }

    public static ReadingFragment newInstance(float reading) {
        ReadingFragment readingFragment = new ReadingFragment();
        Bundle args = new Bundle(1);
        args.putFloat(READING_KEY, reading);
        readingFragment.setArguments(args);
        return readingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reading_fragment, container, false);
        // Falls back to -1 when the argument is missing. That value matches neither the low nor
        // the high code, so the reading text is left as the layout defines it.
        float reading = getArguments().getFloat(READING_KEY, -1);
        TextView tvReadingHeading = (TextView) rootView.findViewById(R.id.tvReadingHeading);
        tvReadingHeading.setText(
            String.format(Locale.US, this.getResources().getString(R.string.reading_heading)));
        TextView tvReading = (TextView) rootView.findViewById(R.id.tvReading);
        if (reading >= 0) {
            // The preferred unit defaults to mg/dL. Only the exact string "mmol/L" triggers
            // conversion.
            String mMeasuredGlucoseUnitPreference = mPreferences.getString("glucoseUnit", "mg/dL");
            // The conversion factor defaults to 1.0 when none is saved, so the value is passed
            // through unchanged.
            float mMgdlToMmolL = mPreferences.getFloat("mgdlToMmol", 1.0f);
            if (mMeasuredGlucoseUnitPreference.equals("mmol/L")) {
                float mmolReading = Utils.getGlucoseConvertedValue(reading, mMgdlToMmolL);
                // mmol/L is shown with one decimal place.
                String mmolReadingString = String.format("%.1f", mmolReading);
                tvReading.setText(mmolReadingString + " mmol/L");
            } else {
                tvReading.setText(String
                    .format(Locale.US, getContext().getResources().getString(R.string.glucose_reading_format), reading));
            }
        } else {
            // -2 marks a low reading, -3 a high reading
            if (reading == -2) {
                tvReading.setText(R.string.low_reading);
            } else if (reading == -3) {
                tvReading.setText(R.string.high_reading);
            }
        }
        Button btnDone = (Button) rootView.findViewById(R.id.btnDone);
        btnDone.setOnClickListener(this);
        btnDone.setText(R.string.done_test);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
        if (resId == R.id.btnDone) {
            // Sends this fragment's tag with no payload, so the host can tell which step has
            // finished.
            mListener.onFragmentDone(TAG, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Must run before onCreateView, which reads mPreferences. The fragment lifecycle calls
        // onCreate first.
        mPreferences = mContext.getSharedPreferences("Habits", Activity.MODE_PRIVATE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // descriptive ClassCastException.
            mListener = (OnFragmentDoneListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                + " must implement OnFragmentDoneListener");
        }
        // Vibrates for 150 ms when the reading screen attaches, if the device has a vibrator
        // service.
        Vibrator v = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (v != null) {
            v.vibrate(150);
        }
    }
}

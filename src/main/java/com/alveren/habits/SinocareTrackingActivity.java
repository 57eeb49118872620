/*
 * Runs one measurement on a DnurseDeviceTest device and turns its progress into screens. onCreate
 * starts the test with iMeasureDataResultCallback. onSuccess stores the result, time and serial
 * number, while onMeasuring posts each state code to the main thread, where usRunnable maps it to
 * a UI state string for updateUI. updateUI either swaps in an instruction or reading fragment
 * through updateFragment or shows a fatal error dialog. When ReadingFragment reports done, an
 * in-range reading is saved and the activity finishes with the rounded reading and the serial
 * number; the static device object is stopped and cleared in onDestroy.
 */
package com.alveren.habits;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dnurse.DnurseDevTestDef.DnurseConstant;
import com.dnurse.DnurseDevTestDef.IMeasureDataResultCallback;
import com.dnurse.exttestlib.DnurseDeviceTest;
import com.alveren.habits.fragments.InstructionFragment;
import com.alveren.habits.fragments.ReadingFragment;
import com.alveren.habits.models.Reading;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SinocareTrackingActivity extends FragmentActivity
        implements View.OnClickListener, OnFragmentDoneListener {
    /**
     * Result extra holding Math.round(mReading) as an int; a low or high result still arrives here
     * as -2 or -3.
     */
    public static final String KEY_READING = "reading";
    /**
     * Result extra for the serial number from onSuccess; it is added on every finish, so it is
     * null when no measurement succeeded.
     */
    private static final String KEY_DEVICE_ID = "device_id";
    /**
     * Static so one device object serves every instance: onCreate builds it only when it is null,
     * and onDestroy stops it and sets it back to null.
     */
    private static DnurseDeviceTest m_deviceTest = null;
    private static final String TAG = SinocareTrackingActivity.class
            .getSimpleName();
    private TestType mTestType = TestType.SINOCARE;
    /**
     * Value handed to ReadingFragment: the converted result when in range, -2 for a low result and
     * -3 for a high one.
     */
    private float mReading;
    /**
     * Collects extras across onFragmentDone and finishWithAnimation before being passed to
     * setResult.
     */
    private Intent mResultData = new Intent();
    private SharedPreferences mPreferences;
    private Context mContext;
    private Fragment mFragment;
    private Button btnWakeup, btnStart, btnStop;
    private TextView mInfo;
    /**
     * updateUI writes mUIState for every state, errors included, but only updateFragment writes
     * mPreviousUIState, so an error between two reports of the same screen state does not cause a
     * redraw.
     */
    private String mUIState, mDeviceID, mPreviousUIState = "";
    /**
     * Raw value from onSuccess; the low and high tests in state 8 use this, not the converted
     * value.
     */
    private float mTestResult;
    /**
     * Set by onSuccess and formatted in state 8, so onSuccess must run before that state arrives.
     */
    private Calendar mTime;
    /**
     * Copied from each onMeasuring call on the main thread; usRunnable switches on m_arg0.
     */
    private int m_arg0, m_arg1;
    private Dialog mDialog;
    /**
     * Set when a dialog is shown and never cleared in this class, so at most one fatal error
     * dialog appears per activity instance and later errors are ignored.
     */
    private boolean mDialogVisible;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the activity, the main
     * thread, so posted work can touch views.
     */
    private Handler handler = new Handler();
    private int mDnurseState = 0;
    private String mDeviceSN;
    /**
     * 处理测试血糖后的转换值
     */
    private float mConvertedTestResult = 0;
    IMeasureDataResultCallback iMeasureDataResultCallback = new IMeasureDataResultCallback() {
        // Only records values; the screen changes come later through onMeasuring. Each Float is
        // unboxed into a primitive field, so a missing key 1 entry would throw a
        // NullPointerException.
        @Override
        public void onSuccess(SparseArray obj) {
            // Keys: 1 = result, 2 = result date, 3 = device serial number
            mTestResult = (Float) obj.get(1);
            // Converted once here; state 8 shows mConvertedTestResult rather than mTestResult when
            // the result is in range.
            mConvertedTestResult = Utils.getGlucoseConvertedValue(mTestResult,
                    18.0182F);
            mTime = (Calendar) obj.get(2);
            mDeviceSN = (String) obj.get(3);
        }

        @Override
        public void onMeasuring(int arg0, int arg1) {
            // Captured per call and copied into the fields on the main thread just before
            // usRunnable runs, so each reported code is handled once and in order.
            final int a0 = arg0;
            final int a1 = arg1;
            // Posting moves the work onto the handler's main thread, where fragment transactions
            // and dialogs must run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    m_arg0 = a0;
                    m_arg1 = a1;
                    usRunnable.run();
                }
            });
        }
    };
    /**
     * Runs on the main thread for each posted state code. Codes without a case, such as 18, change
     * nothing on screen. The Double sent with most states is -1 and goes unread; only
     * ERROR_TEMPERATURE, ERROR_DEVICE_MALFUNCTION and SHOWING_READING use it.
     */
    Runnable usRunnable = new Runnable() {

        @Override
        public void run() {
            mDnurseState = m_arg0;
            // Maps the device state code reported by the meter to a UI state
            switch (m_arg0) {
                // Codes 0 to 2 share one screen; because updateFragment skips a repeated state,
                // moving among them keeps the same fragment.
                case 0: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "SINOCARE_CONNECT_DEVICE", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 1: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "SINOCARE_CONNECT_DEVICE", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 2: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "SINOCARE_CONNECT_DEVICE", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 3: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "SINOCARE_INSERT_STRIP", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 4: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "SINOCARE_APPLY_SAMPLE", -1.0);
                    updateUI(UIData);
                    break;
                }
                // Code 5 always shows the low out-of-range message; updateUI has no high variant
                // for this state.
                case 5: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_OUT_OF_RANGE", -1.0);
                    updateUI(UIData);
                    break;
                }
                // Code 6 returns to the insert-strip screen; if that was already the last screen
                // state, nothing is redrawn.
                case 6: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "SINOCARE_INSERT_STRIP", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 7: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "SINOCARE_ANALYZING_SAMPLE", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 8: {

                    // end
                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyy-MM-dd-HH:mm:ss", Locale.US);
                    // Formatting reads mTime, so if no onSuccess came before this state, the null
                    // Calendar throws before any screen change.
                    String date = df.format(mTime.getTime());
                    // Nothing is shown once onDestroy has cleared the static device object.
                    if (m_deviceTest != null) {
                        // Low and high are judged on the raw value; the negative sentinels travel
                        // through updateUI into mReading, so the reading screen receives -2 or -3.
                        if (DnurseConstant.isLowValue(mTestResult)) {
                            Pair<String, Double> UIData = new Pair<String, Double>(
                                    "SHOWING_READING", -2.0);
                            updateUI(UIData);
                        } else if (DnurseConstant.isHighValue(mTestResult)) {
                            Pair<String, Double> UIData = new Pair<String, Double>(
                                    "SHOWING_READING", -3.0);
                            updateUI(UIData);
                        } else {
                            Pair<String, Double> UIData = new Pair<String, Double>(
                                    "SHOWING_READING", (double) mConvertedTestResult);
                            updateUI(UIData);
                        }
                    }
                    break;
                }
                case 9: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_DEVICE_SLEEP", -1.0);
                    updateUI(UIData);
                    break;
                }

                case 10: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_BATTERY_LOW", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 11: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_DEVICE_MALFUNCTION", -1.0);
                    updateUI(UIData);
                    break;
                }
                // Codes 12 and 13 share ERROR_TEMPERATURE; updateUI picks the low message for -1
                // and the high message for 1.
                case 12: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_TEMPERATURE", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 13: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_TEMPERATURE", 1.0);
                    updateUI(UIData);
                    break;
                }
                // Codes 14, 15 and 16 all lead to the same audio error dialog.
                case 14: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_AUDIO_SETUP_FAILURE", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 15: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_AUDIO_SETUP_FAILURE", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 16: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_AUDIO_SETUP_FAILURE", -1.0);
                    updateUI(UIData);
                    break;
                }
                case 17: {
                    Pair<String, Double> UIData = new Pair<String, Double>(
                            "ERROR_TIMEOUT", -1.0);
                    updateUI(UIData);
                    break;
                }
            }
        }
    };

    /**
     * Updates the UI and stores important information.
     *
     * @param pair
     *            Key string specifying the "message" that will be sent to
     *            update the UI; Double specifying other information depending
     *            on <em>uiState</em>.
     */
    public void updateUI(Pair<String, Double> pair) {
        // The Double unboxes to a primitive, so a pair whose second value is null throws here.
        String uiState = pair.first;
        double data = pair.second;
        // Set before the switch because updateFragment compares it with mPreviousUIState.
        mUIState = uiState;
        Log.d(TAG, "updateUI(): " + uiState + ", with data: " + data);

        switch (uiState) {
            case "SINOCARE_CONNECT_DEVICE":
                mUIState = uiState;
                // valueOf needs an Instruction constant spelled exactly like this literal, or it
                // throws IllegalArgumentException.
                updateFragment(
                        InstructionFragment.newInstance(InstructionFragment.Instruction
                                .valueOf("SINOCARE_CONNECT_DEVICE")),
                        InstructionFragment.TAG);
                break;
            case "SINOCARE_INSERT_STRIP":
                mUIState = uiState;
                updateFragment(
                        InstructionFragment.newInstance(InstructionFragment.Instruction
                                .valueOf("SINOCARE_INSERT_STRIP")),
                        InstructionFragment.TAG);
                break;
            case "SINOCARE_APPLY_SAMPLE":
                mUIState = uiState;
                updateFragment(
                        InstructionFragment.newInstance(InstructionFragment.Instruction
                                .valueOf("SINOCARE_APPLY_SAMPLE")),
                        InstructionFragment.TAG);
                break;
            case "SINOCARE_ANALYZING_SAMPLE":
                mUIState = uiState;
                updateFragment(
                        InstructionFragment
                                .newInstance(InstructionFragment.Instruction
                                        .valueOf("SINOCARE_ANALYZING_SAMPLE")),
                        InstructionFragment.TAG);
                break;
            case "SHOWING_READING": {
                // Example: a low result arrives as -2.0 and is stored as -2.0f, which
                // onFragmentDone later declines to save.
                mReading = (float) data;
                updateFragment(ReadingFragment.newInstance(mReading),
                        ReadingFragment.TAG);
                break;
            }
            case "ERROR_PACKET_TIMEOUT":
                showFatalErrorDialog(R.string.dialog_error_title,
                        R.string.dialog_error_packet_timeout, null);
                break;
            case "ERROR_BATTERY_LOW":
                showFatalErrorDialog(R.string.dialog_error_battery_low_title,
                        R.string.dialog_error_battery_low, null);
                break;
            case "ERROR_TEMPERATURE":
                // The sign of data selects the message: -1 from code 12 gives the low text, 1 from
                // code 13 the high text.
                if (data < 0) {
                    showFatalErrorDialog(
                            R.string.dialog_error_temperature_title,
                            R.string.dialog_error_temperature_low, null);
                } else {
                    showFatalErrorDialog(
                            R.string.dialog_error_temperature_title,
                            R.string.dialog_error_temperature_high, null);
                }
                break;
            case "ERROR_OUT_OF_RANGE":
                showFatalErrorDialog(R.string.dialog_error_out_of_range_title,
                        R.string.dialog_error_out_of_range_low, null);
                break;
            case "ERROR_TIMEOUT":
                showFatalErrorDialog(R.string.dialog_error_title,
                        R.string.dialog_error_timeout, null);
                break;
            case "ERROR_DEVICE_MALFUNCTION":
                // The code is put into the message through its format string; usRunnable sends
                // -1.0, so the text receives "-1".
                showFatalErrorDialog(R.string.dialog_error_title,
                        R.string.dialog_error_device_malfunction,
                        String.valueOf((int) data));
                break;
            case "ERROR_AUDIO_SETUP_FAILURE":
                showFatalErrorDialog(R.string.dialog_error_title,
                        R.string.dialog_error_audio, null);
                break;
            case "ERROR_DEVICE_SLEEP":
                showFatalErrorDialog(R.string.dialog_error_title,
                        R.string.dialog_error_device_sleep, null);
                break;
            default:
                Log.e(TAG, "Invalid uiState: " + uiState);
        }
    }

    /**
     * Displays fatal error dialog, given several parameters relating to the
     * error, after an error has occurred. Does nothing if a dialog is already
     * visible or the activity is finishing. The user can only close the dialog,
     * which finishes this activity.
     *
     * @param titleId
     *            String resource ID for title of error dialog.
     * @param messageId
     *            String resource ID for message body of error dialog.
     * @param extraMessage
     *            Extra string of message to be added to regular error message
     *            (could be <code>null</code>).
     */
    public void showFatalErrorDialog(int titleId, int messageId,
                                     String extraMessage) {
        // Only the first call per instance shows a dialog, and none is shown while the activity is
        // finishing.
        if (!isFinishing() && !mDialogVisible) {
            mDialog = new Dialog(this, R.style.AinaDialog);
            View contents = LayoutInflater.from(this).inflate(
                    R.layout.aina_dialog, null);
            TextView title = (TextView) contents
                    .findViewById(R.id.tvDialogTitle);
            title.setText(titleId);
            TextView message = (TextView) contents
                    .findViewById(R.id.tvDialogMessage);
            String messageString = getResources().getString(messageId);
            if (extraMessage == null) {
                message.setText(messageString);
            } else {
                // With an extra message, the resource string is used as a format pattern and the
                // extra fills its placeholder.
                message.setText(String.format(Locale.US, messageString,
                        extraMessage));
            }
            View cancelButton = contents
                    .findViewById(R.id.btnDialogCancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    // Closing the dialog ends the activity with RESULT_CANCELED, so every fatal
                    // error ends the test.
                    finishWithAnimation(RESULT_CANCELED);

                }
            });

            mDialog.setContentView(contents);
            // Not cancelable, so back presses and outside touches leave it open; the cancel button
            // is the only way out.
            mDialog.setCancelable(false);
            mDialog.show();

            mDialogVisible = true;
        }
    }

    /**
     * Finishes this activity with animation.
     *
     * @param resultCode Result code passed to <code>setResult()</code>.
     */
    private void finishWithAnimation(int resultCode) {
        // The serial number is attached to every result, cancelled or not.
        mResultData.putExtra(KEY_DEVICE_ID, mDeviceSN);
        setResult(resultCode, mResultData);
        finish();
        // Must follow finish() to replace the default exit transition.
        overridePendingTransition(R.anim.scale_down_enter, R.anim.scale_up_exit);
    }

    /**
     * Replaces the fragment in view with the specified one (if the UI state
     * changed).
     *
     * @param fragment Specified Fragment to replace the one that is currently in view.
     */
    private void updateFragment(Fragment fragment, String TAG) {
        // Repeated reports of the same state leave the current fragment in place, and the fragment
        // the caller already built is then dropped.
        if (mPreviousUIState != mUIState) {
            mPreviousUIState = mUIState;
            mFragment = fragment;
            FragmentTransaction fragTransaction = getSupportFragmentManager()
                    .beginTransaction();
            // Slide animations are set only when the fragment manager returns a non-null fragment
            // list.
            if (getSupportFragmentManager().getFragments() != null) {
                // Set animations
                fragTransaction
                        .setCustomAnimations(R.anim.slide_in_from_right,
                                R.anim.slide_out_to_left);
            }
            // Replace the fragment
            if (!isDestroyed()) {
                // Skipped once the activity is destroyed, since work already posted to the handler
                // can still run after onDestroy.
                fragTransaction.replace(R.id.flMainActivity, fragment, TAG);
                // Allows the commit after the activity has saved its state, for example when the
                // device reports while the screen is in the background; the change may then be
                // lost on restore.
                fragTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Sets up the layout and starts the device test.
     *
     * @param bundle Saved instance state <code>Bundle</code>.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;
        setContentView(R.layout.activity_sinocare_tracking);
        // Open the app's SharedPreferences
        mPreferences = getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // Reuses a device object left by an earlier instance rather than creating a second one.
        if (null == m_deviceTest) {
            m_deviceTest = new DnurseDeviceTest(getApplicationContext());
        }
        // The callback belongs to this instance, so a reused device reports to the newest
        // activity.
        m_deviceTest.startTest(iMeasureDataResultCallback);
    }

    /**
     * Stops the device test when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog window does not outlive the activity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
        if (null != m_deviceTest) {
            m_deviceTest.stopTest();
        }
        // Cleared so the next onCreate builds a new device object.
        m_deviceTest = null;
    }

    /**
     * Communicates with Fragments within this parent Activity and performs
     * necessary actions depending on the <em>fragmentTag</em>.
     *
     * @param fragmentTag  Tag of the fragment calling.
     * @param fragmentData Data emitted from the fragment.
     */
    @Override
    public void onFragmentDone(String fragmentTag, String fragmentData) {
        Log.d(TAG, "onFragmentDone(): " + fragmentTag + ", fragmentData: "
                + fragmentData);
        // Only ReadingFragment finishes the activity; other tags are just logged.
        if (null != fragmentTag && fragmentTag.equals(ReadingFragment.TAG)) {
            // Save reading to database; the low and high sentinels are no readings
            if (mReading >= 0) {
                // Reached for zero and above, so a zero reading is saved while the -2 and -3
                // sentinels are not.
                Reading reading = new Reading(new Date(), mReading, mTestType);
                reading.save(getBaseContext());
            }

            Context mContext = getApplicationContext();
            SharedPreferences prefs = mContext.getSharedPreferences("Habits",
                    MODE_PRIVATE);

            // Math.round on a float gives an int; for example, 5.6f becomes 6 and a -2.0f sentinel
            // becomes -2.
            mResultData.putExtra(KEY_READING, Math.round(mReading));
            finishWithAnimation(RESULT_OK);
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Enums for different test types including associated String resource IDs.
     */
    public enum TestType {

        /**
         * Ties the test type to the string resource used to display its name.
         */
        SINOCARE(R.string.sinocare);

        private final int displayStringRes;

        TestType(int displayStringRes) {
            this.displayStringRes = displayStringRes;
        }

        public int getDisplayStringRes() {
            return displayStringRes;
        }
    }
}

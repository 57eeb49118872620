/*
 * Hands a suggestion off to an outside measurement activity and handles what comes back. onCreate
 * reads the "intent_extra" string from the launching intent and, when it names the A1C action,
 * starts that action with request code 44. onActivityResult saves a returned A1C value under
 * "a1cReading" in the "Habits" preferences and then finishes. For request code 34 it either shows
 * a dialog that files a non-negative glucose reading as before- or after-meal, or maps a negative
 * reading to an error kind using codes read through SharedPreferenceAPIClient and shows an alert.
 */
package com.alveren.habits;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alveren.habits.models.Glucose;
import com.alveren.habits.models.User;
import com.alveren.habits.persistence.HabitsContract;
import com.alveren.habits.provider.SharedPreferenceAPIClient;

import java.util.Date;

public class LaunchAinaFromSuggestionsActivity extends Activity {

	private Context mContext;
	private SharedPreferences mPreferences;
	private User mUser;
	/**
	 * Read only by goToLessonsActivity; the glucose dialog built in onActivityResult is held in a
	 * local variable of the same name, not in this field.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		mContext = this;
		mPreferences = getSharedPreferences("Habits", MODE_PRIVATE);

		Bundle suggestionArgs = getIntent().getExtras();
		// With no extras nothing is started, and the activity stays open with no content view set.
		if(suggestionArgs!=null){

			//Start the A1C check from Aina
			if(suggestionArgs.getString("intent_extra").equals("com.alveren.aina.a1c")){
				// Request code 44 sends the result to the A1C branch of onActivityResult.
				startActivityForResult(new Intent("com.alveren.aina.a1c"), 44);
				return;
			}
		}


	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == 34 && resultCode == Activity.RESULT_OK) {

			// -1 is returned when the extra is absent, so a missing reading takes the negative
			// (error) branch.
			final Integer glucose_reading = data.getIntExtra("reading", -1);

			if (glucose_reading == null)
				return;

			if (glucose_reading >= 0) {

				LayoutInflater li = LayoutInflater.from(mContext);
				View promptsView = li.inflate(R.layout.glucose_aina_dialog, null);
				final Dialog dialog = new Dialog(mContext, R.style.HabitsDialog);

				final TextView glucose_text = (TextView) promptsView
						.findViewById(R.id.tvGlucoseReading);

				//add the text units too to the glucose value obtained from Aina
				final String glucoseUnits = getResources().getString(R.string.glucose_units);

				glucose_text.setText(glucose_reading + " " + glucoseUnits);

				// The dialog cannot be dismissed by Back or an outside tap, so it closes only
				// through a button, and each button saves the reading first.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setContentView(promptsView);
				dialog.show();

				promptsView.findViewById(R.id.btnBeforeMeal).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								insertGlucoseData(glucose_reading, HabitsContract.Glucose.GlucoseType.BEFORE_MEAL);
								dialog.dismiss();
							}
						});

				promptsView.findViewById(R.id.btnAfterMeal).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								insertGlucoseData(glucose_reading, HabitsContract.Glucose.GlucoseType.AFTER_MEAL);
								dialog.dismiss();
							}
						});
			}

			else{
				//Read aina's error reading
				SharedPreferenceAPIClient sp = new SharedPreferenceAPIClient(getApplicationContext(), getApplicationContext().getString(R.string.aina_preferences_authority));

				String reading_type = "unknown";
				for(HabitsConstants.AINA_ERROR_CODE code : HabitsConstants.AINA_ERROR_CODE.values())
				{
					// Each error code's enum name is the key, with 0 when the key is absent; since
					// only negative readings get here, an absent key never matches.
					Integer reading = sp.getInt(code.name(), 0);
					int myReading = glucose_reading.intValue();
					// The loop does not break, so if two codes hold the same value, the later one
					// in enum order sets reading_type.
					if (myReading == reading.intValue()) {
						switch (code) {
							case ERROR_READING:

								reading_type = "error";
								break;

							case LOW_READING:

								reading_type = "low";
								break;


							case HIGH_READING:
								reading_type = "high";
								break;
						}

					}
				}
				//show dialog with the problem

				AlertDialog alertDialog = new AlertDialog.Builder(LaunchAinaFromSuggestionsActivity.this).create();
				alertDialog.setTitle("Error reading");
				alertDialog.setMessage("Aina measured a " + reading_type + " reading.\n\nPlease try testing again.");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				alertDialog.show();

			}

		}

		if(requestCode == 44) {

			//access the result of A1C test from aina here

			if(resultCode == Activity.RESULT_OK) {
				// The value is stored even when the extra was absent, in which case -1 is written.
				final Float reading = data.getFloatExtra("reading", -1);

				if (reading == null)
					return;

				//write to preferences
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putFloat("a1cReading", reading);
				editor.apply();
			}

			// Finishes for every result code of request 44, including a cancelled test.
			finish();
		}

		if(requestCode == 34 && resultCode == Activity.RESULT_CANCELED){
			finish();
		}

	}

	/**
	 * Records the reading with the current time, the default user's id and an empty final
	 * argument, saves it, then asks for a sync.
	 */
	private void insertGlucoseData(final float reading, final HabitsContract.Glucose.GlucoseType glucoseType) {

		Glucose glucoseReport = new Glucose(new Date(), reading,
				User.getDefaultUser(mContext).getId(), glucoseType, "");

		glucoseReport.save(this, true);

		// Request a sync
		Utils.requestSync(mContext, true);

	}


	/**
	 * Dismisses a showing dialog before leaving, then finishes so Back does not return here from
	 * LessonsActivity.
	 */
	public void goToLessonsActivity(){
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}

		Intent in = new Intent(LaunchAinaFromSuggestionsActivity.this, LessonsActivity.class);
		startActivity(in);
		finish();
	}



}

/*
 * Hosts the onboarding screens from its layout and reports a screen view to Google Analytics on
 * start and an exit event on back. When the child started with request code 1 returns RESULT_OK,
 * all stored chat messages are deleted and the result and its data are passed back to this
 * activity's caller. A result of 10 is passed back as 10, and then the activity finishes.
 */
package com.alveren.habits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.alveren.habits.realm.RealmRepository;

public class OnBoardingFlowActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_on_boarding_flow);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Utils.trackGoogleAnalyticsScreenView("profile_screen");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("Onboarding Activity", "result baseactivity code " + requestCode + " " + resultCode);
        // Any other result code for request 1 still finishes, but without setting a result.
        if(requestCode == 1){
            if (resultCode == RESULT_OK) {
                //need to delete all chats
                RealmRepository.deleteAllChatMessages();
                setResult(RESULT_OK, data);
            }
            else if(resultCode == 10){
                setResult(10);
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Utils.trackGoogleAnalyticsEvent("profile_screen","exit_app","",1);
    }
}

/*
 * Lets the user write a subject and message and POST them as an e-consultation request, optionally
 * adding their current weight and BMI to the message. onCreate wires a send button and an
 * attachment switch. The switch state, kept in isAttachmentReady, decides whether the weight/BMI
 * panel is shown and whether those values are appended when sending. Sending validates the fields,
 * shows a progress dialog, then queues an authenticated request tagged with this activity. Its
 * callbacks dismiss the progress dialog and show a success or error dialog, and onDestroy cancels
 * any request still carrying that tag.
 */
package com.alveren.habits;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.models.ConsultationRequestObject;
import com.alveren.habits.models.FoodReport;
import com.alveren.habits.models.GlucoseReport;
import com.alveren.habits.models.PhysicalActivityReport;
import com.alveren.habits.models.Weight;
import com.alveren.habits.models.WeightReport;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to compose and send a message
 * for the econsultation feature
 */

public class EConsultationMail extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners below can create toasts and dialogs and reach
     * system services.
     */
    private Context context;
    private EditText etSubject,etMessage;
    /**
     * Starts true to match the switch being checked in onCreate; read again at send time to decide
     * whether weight and BMI are appended.
     */
    private boolean isAttachmentReady = true;
    private LinearLayout llAttachment;
    /**
     * Replaced on every showProgressDialog call, so dismissProgressDialog only ever closes the
     * most recent one.
     */
    private ProgressDialog progressDialog;
    /**
     * The weight and BMI views are filled by toggleAttachmentVisibility and read back as text on
     * send; tvWarning is written only on a network error.
     */
    private TextView tvWarning,tvBMIValue,tvCurrentWeightValue;

    //Screen name for google analytics
    @Override
    public void onStart(){
        super.onStart();
        // Reports the screen view each time the activity becomes visible, not only on first
        // creation.
        Utils.trackGoogleAnalyticsScreenView("e-consultation_send");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consultancy_mail_format);
        // Set before toggleAttachmentVisibility runs below, because that method passes context to
        // the BMI and weight lookups.
        context = this;
        final Switch switchAttachment = (Switch) findViewById(R.id.switchAttachment);
        etSubject = (EditText) findViewById(R.id.etSubject);
        etMessage = (EditText) findViewById(R.id.etMessage);
        llAttachment = (LinearLayout) findViewById(R.id.llAttachment);
        tvCurrentWeightValue = (TextView)findViewById(R.id.tvCurrentWeightValue);
        tvWarning = (TextView) findViewById(R.id.tvWarning);
        tvBMIValue = (TextView) findViewById(R.id.tvBMIValue);

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbTrackingActionBar);
        final TextView view = (TextView) findViewById(R.id.tvTrackingSave);
        view.setText(getResources().getString(R.string.text_button_send));
        // Checking the switch before its listener is attached at the bottom of onCreate fires no
        // callback, so the panel is filled by the explicit toggle call that follows.
        switchAttachment.setChecked(true);
        toggleAttachmentVisibility(isAttachmentReady);

        setupToolbar(toolbar);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check returns the literal "OK" when both fields have text, otherwise a
                // localized error message that is shown as a toast.
                String errorMessage = checkEmptyMessageSubject(etSubject.getText().toString(),etMessage.getText().toString());
                if(!errorMessage.equals("OK")){
                    Toast.makeText(context,errorMessage,Toast.LENGTH_LONG).show();
                }else {
                    String message = etMessage.getText().toString().trim();
                    // The values are read from the panel's TextViews, not recomputed. For example,
                    // "Hello" becomes "Hello", a newline, the weight label plus "72.0 kg", a
                    // comma, then the BMI label plus "24.49".
                    if(isAttachmentReady){
                        String currWeight = getString(R.string.prasanna_current_weight)+tvCurrentWeightValue.getText();
                        String bmi = getString(R.string.prasanna_bmi)+tvBMIValue.getText();
                        message = message + "\n"+currWeight+", "+bmi;
                    }
                    // Shown before the request is queued; it is closed later by the response or
                    // error callbacks, or in onDestroy.
                    showProgressDialog(getString(R.string.sending_message_text));
                    // The subject is trimmed here; the message was already trimmed before any
                    // attachment text was appended.
                    sendConsultationMessage(etSubject.getText().toString().trim(),message);
                }
            }
        });
        switchAttachment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //When the attachment switch is pressed keyboard should be hidden
                hideSoftKeyboard();
                // The keyboard is hidden first because focus is usually still in the subject or
                // message field when the switch is tapped.
                isAttachmentReady = isChecked;
                toggleAttachmentVisibility(isAttachmentReady);

            }
        });
    }

    //======================SUPPORTING FUNCTIONS =======================================

    /*
    Method to setup Action bar with a toolbar
    @params Toolbar toolbar
     */
    private void setupToolbar(Toolbar toolbar){
        setSupportActionBar(toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_background));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
    /*
    To handle item clicks in Action bar
    @params MenuItem item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The toolbar's up arrow hides the keyboard before going back so it does not stay open
            // over the previous screen.
            case android.R.id.home:
                hideSoftKeyboard();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /*
    Method to check whether message and subject is empty.
    @params String,String
     */
    private String checkEmptyMessageSubject(String subject,String message){
        // The subject is checked first, so when both fields are empty only the subject error is
        // shown. Whitespace-only input counts as empty.
        if(!subject.trim().equals("")){
            if(!message.trim().equals("")){
                return "OK";
            }else{
                return this.getString(R.string.error_empty_message);
            }
        } else {
            return this.getString(R.string.error_empty_subject);
        }
    }
    /*
    Method to check hide or show the current weight and BMI metrics
    @params boolean
     */
    private void toggleAttachmentVisibility(boolean isAttachment) {
        if(isAttachment){
            // The app's "Habits" preferences are passed to the BMI calculation.
            SharedPreferences sharedPreferences = getSharedPreferences("Habits", MODE_PRIVATE);
            llAttachment.setVisibility(View.VISIBLE);
            Calendar start = Calendar.getInstance();
            start.add(Calendar.DATE,-7);
            Calendar end = Calendar.getInstance();
            FoodReport foodReportData = new FoodReport(start.getTime(),end.getTime());
            PhysicalActivityReport physicalActivityReportData = new PhysicalActivityReport(start.getTime(), end.getTime());
            WeightReport weightReportData = new WeightReport(start.getTime(),end.getTime());
            GlucoseReport glucoseReportData = new GlucoseReport(start.getTime(), end.getTime());

            Double bmiCalculate = Utils.calculateBMI(context,sharedPreferences);
            // Formatted to two decimals in the default locale; for example 24.4897 shows as
            // "24.49", or "24,49" where the locale uses a decimal comma.
            tvBMIValue.setText(String.format("%.2f",bmiCalculate));
            // The weight value is shown with a " kg" suffix, and this exact text is what gets
            // appended to the message.
            String currentWeight = Weight.getCurrentWeight(context) + " kg";
            tvCurrentWeightValue.setText(currentWeight);
        }else{
            // GONE also frees the panel's layout space; the TextViews keep their last values.
            llAttachment.setVisibility(View.GONE);
        }
    }
    /*
    Method to hide the soft keyboard if any active
     */
    private void hideSoftKeyboard(){
        View focused = getCurrentFocus();
        // With no focused view there is no window token to hide the keyboard from, so the method
        // returns early.
        if (focused == null) {
            return;
        }
        InputMethodManager methodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        methodManager.hideSoftInputFromWindow(
                focused.getWindowToken(), 0);
    }
    /*
    Method to create a progress dialog with a custom message
     */
    private void showProgressDialog(String message) {
        // A new dialog is created on each call rather than reusing the previous one.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.show();
    }
    /*
    Method to dismiss the progress dialog on Success/Failure cases
     */
    private void dismissProgressDialog() {
        // The null and isShowing checks let this run from onDestroy or any callback even when no
        // dialog was ever shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    //======================API CALLS FUNCTIONS ========================================

    /*
    Method to make a API request POST call and show a success dialog on success response
    @params String,String
     */
    private void sendConsultationMessage(String subject,String message){
        // The stored credentials are passed to the auth request so it can authenticate the POST.
        String userName = Utils.getUserName(context);
        String password = Utils.getPassword(context);
        ConsultationRequestObject eConsultationRequest = new ConsultationRequestObject(message,subject);
        // A POST whose body parameters come from the consultation object built from the message
        // and subject. The response and error listeners defined inline handle both outcomes.
        SignUpFlowAuthJSONRequest jsObjeRequest = new SignUpFlowAuthJSONRequest(
                context, userName, password,
                Request.Method.POST,
                "https://www.app.example/dmanager/v5/econsultation/",
                eConsultationRequest.getParams(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("RESPONSE", response.toString());
                    // A response without a "status" key throws JSONException and ends in the catch
                    // block's generic error dialog.
                    if(response.get("status").equals("success")){
                        Log.d("RESPONSEDATA",response.toString());
                        JSONObject data = response.getJSONObject("data");
                        // The reference id is read from the "data" object and inserted into the
                        // success text via String.format; a missing key also leads to the catch
                        // block.
                        String docPulseId = data.getString("docpulse_reference_id");
                        final Dialog success = new Dialog(context, R.style.InfoDialog);
                        success.setContentView(R.layout.request_error_success_dialog);
                        TextView tvTitle = (TextView) success.findViewById(R.id.tvTitle);
                        TextView tvContent = (TextView) success.findViewById(R.id.tvContent);
                        TextView tvLeft = (TextView) success.findViewById(R.id.btnLeft);

                        tvTitle.setText(getResources().getString(R.string.prasanna_dialog_title_success));
                        tvContent.setText(String.format(getResources().
                                        getString(R.string.prasanna_dialog_content_success),
                                docPulseId));
                        tvLeft.setText(getResources().getString(R.string.dismiss_button));
                        tvLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // On success the progress dialog stays open behind the success
                                // dialog until this button is tapped; then both close and the
                                // activity goes back.
                                dismissProgressDialog();
                                success.dismiss();
                                onBackPressed();
                            }
                        });
                        success.show();
                    }else{
                        // A non-success status closes the progress dialog and shows a generic
                        // error, leaving the user on this screen with their text intact so they
                        // can retry.
                        dismissProgressDialog();
                        final Dialog errorDialog = new Dialog(context, R.style.InfoDialog);
                        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        errorDialog.setContentView(R.layout.request_error_success_dialog);
                        TextView tvTitle = (TextView) errorDialog.findViewById(R.id.tvTitle);
                        TextView tvContent = (TextView) errorDialog.findViewById(R.id.tvContent);
                        TextView tvLeft = (TextView) errorDialog.findViewById(R.id.btnLeft);
                        tvTitle.setText(getResources().getString(R.string.prasanna_dialog_title_error));
                        tvContent.setText(getResources().
                                        getString(R.string.prasanna_dialog_content_error));
                        tvLeft.setText(getResources().getString(R.string.btn_yes));
                        tvLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                errorDialog.dismiss();
                            }
                        });
                        errorDialog.show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON in a response gets the same generic error dialog as a
                    // non-success status.
                    dismissProgressDialog();
                    final Dialog errorDialog = new Dialog(context, R.style.InfoDialog);
                    errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    errorDialog.setContentView(R.layout.request_error_success_dialog);
                    TextView tvTitle = (TextView) errorDialog.findViewById(R.id.tvTitle);
                    TextView tvContent = (TextView) errorDialog.findViewById(R.id.tvContent);
                    TextView tvLeft = (TextView) errorDialog.findViewById(R.id.btnLeft);
                    tvTitle.setText(getResources().getString(R.string.prasanna_dialog_title_error));
                    tvContent.setText(getResources().
                                    getString(R.string.prasanna_dialog_content_error));
                    tvLeft.setText(getResources().getString(R.string.btn_yes));
                    tvLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            errorDialog.dismiss();
                        }
                    });
                    errorDialog.show();
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgressDialog();
                try{
                    // Only an HTTP 400 with a response body shows the server's own text, taken
                    // from the "message" field of the JSON body; other failures skip the dialog.
                    if(error.networkResponse != null && error.networkResponse.statusCode == 400){
                        byte[] htmlBodyBytes = error.networkResponse.data;

                        // The body bytes are decoded with the platform default charset before
                        // being parsed as JSON.
                        JSONObject errorMessage = new JSONObject(new String(htmlBodyBytes));
                        final Dialog failed = new Dialog(context, R.style.InfoDialog);
                        failed.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        failed.setContentView(R.layout.request_error_success_dialog);
                        TextView tvTitle = (TextView) failed.findViewById(R.id.tvTitle);
                        TextView tvContent = (TextView) failed.findViewById(R.id.tvContent);
                        TextView tvLeft = (TextView) failed.findViewById(R.id.btnLeft);
                        tvTitle.setText(getResources().getString(R.string.prasanna_dialog_title_error));
                        tvContent.setText(errorMessage.getString("message"));
                        tvLeft.setText(getResources().getString(R.string.dismiss_button));
                        tvLeft.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                failed.dismiss();
                            }
                        });
                        failed.show();
                    }
                }catch (JSONException exc){
                    exc.printStackTrace();
                }
                // Every error path ends by setting the warning text, including a 400 whose dialog
                // was shown or whose body could not be parsed.
                tvWarning.setText(R.string.network_error_try_again);
            }
        });
        // The activity itself is the tag, matching the cancelAll call in onDestroy.
        jsObjeRequest.setTag(this);
        Habits.getRequestQueue().add(jsObjeRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelling tagged requests first keeps their callbacks from opening dialogs for a
        // destroyed activity; the progress dialog is then dismissed before the superclass
        // teardown.
        Habits.getRequestQueue().cancelAll(this);
        dismissProgressDialog();
        super.onDestroy();
    }
}

/*
 * Lets the user pick an insulin type that has no active prescription yet, set a cartridge count
 * and morning, noon and night doses through number-picker dialogs, and save the result as a new
 * Prescription. onCreate binds the spinner to mInsulinTypeValues, then getDisplayValues either
 * fetches the types from the server (caching the JSON in shared preferences) or parses the cached
 * copy. parseInsulinType drops types that already have a non-deleted Prescription in Realm and
 * refills that same list in place. The dialog Ok handlers write into the value fields, and the
 * Save menu item reads them to build and post the prescription before finishing.
 */
package com.alveren.habits;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alveren.habits.adapters.InsulinTypeAdapter;
import com.alveren.habits.client.InsulinManager;
import com.alveren.habits.client.PrescriptionManager;
import com.alveren.habits.client.SignUpFlowAuthJSONRequest;
import com.alveren.habits.models.InsulinType;
import com.alveren.habits.models.enums.SyncStatus;
import com.alveren.habits.realm.RealmRepository;
import com.alveren.habits.realm.models.Prescription;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class containing the insulin tracking feature.
 */
public class InsulinSetupActivity extends BaseTrackingActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener{

    /**
     * The adapter is built over the mInsulinTypeValues list instance itself, so parseInsulinType
     * must change that list in place rather than assign a new one, or the spinner would stop
     * seeing updates.
     */
    private InsulinTypeAdapter mInsulinTypeAdapter;
    private List<InsulinType> mInsulinTypeValues;
    private static final String TAG = InsulinSetupActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Opened on the "Habits" file; the key "insulin_type" holds the last successful server
     * response and is the fallback when offline or when the request fails.
     */
    SharedPreferences preferences;
    /**
     * Used only for the Prescription lookups in parseInsulinType, and closed in onDestroy.
     */
    private Realm realm;
    private Spinner spInsulinType;
    /**
     * resource_uri of the type chosen in the spinner; it stays null until onItemSelected runs, and
     * saveInsulinTrackingData stores nothing while it is null.
     */
    private String itemSelectedURI;

    /**
     * Refill starts at 1 and the doses at 0, the minimums of their pickers, so these are the
     * values saved if the user never opens a dialog.
     */
    private int refillValue = 1;
    private int morningValue = 0;
    private int noonValue = 0;
    private int nightValue = 0;

    /**
     * Assigned in setUpViews; the dialog Ok handlers write the chosen values into them.
     */
    private TextView tvMorningDosageSelect;
    private TextView tvNightDosageSelect;
    private TextView tvNoonDosageSelect;
    private TextView tvRefillSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // Realm has to be open before getDisplayValues, because on the offline path
        // parseInsulinType runs synchronously and queries it.
        realm = new RealmRepository().getRealm();
        ProgressDialog progressDialog = new ProgressDialog(mContext);

        setContentView(R.layout.activity_insulin_setup);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tbUpgradeActionBar);
        toolbar.setTitle("Add Insulin");
        setupToolbar(toolbar, getResources().getColor(R.color.biocon_actionbar));
        setStatusBarColor(getResources().getColor(R.color.biocon_status_bar));

        // Must be assigned before getDisplayValues, which reads it on the offline path and in both
        // network callbacks.
        preferences = mContext.getSharedPreferences(
                "Habits", Context.MODE_PRIVATE);
        mInsulinTypeValues = new ArrayList<>();
        spInsulinType = (Spinner) findViewById(R.id.spInsulinType);
        mInsulinTypeAdapter = new InsulinTypeAdapter(mContext, android.R.layout.simple_spinner_item, mInsulinTypeValues);
        spInsulinType.setAdapter(mInsulinTypeAdapter);
        spInsulinType.setOnItemSelectedListener(this);
        mInsulinTypeAdapter.notifyDataSetChanged();
        // On the offline path this can already finish the activity when no types remain;
        // setUpViews still runs afterwards.
        this.getDisplayValues(mContext);
        setUpViews();
    }

    private void setUpViews() {
        LinearLayout llRefillHeaderView = (LinearLayout) findViewById(R.id.llRefillHeader);

        tvRefillSelect = (TextView) findViewById(R.id.tvRefillSelect);
        tvMorningDosageSelect = (TextView) findViewById(R.id.tvMorningDosageSelect);
        tvNoonDosageSelect = (TextView) findViewById(R.id.tvNoonDosageSelect);
        tvNightDosageSelect = (TextView) findViewById(R.id.tvNightDosageSelect);

        // The header row and the refill text both open the same refill picker, as routed in
        // onClick.
        llRefillHeaderView.setOnClickListener(this);
        tvRefillSelect.setOnClickListener(this);
        tvMorningDosageSelect.setOnClickListener(this);
        tvNoonDosageSelect.setOnClickListener(this);
        tvNightDosageSelect.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.insulin_setup_menu, menu);
        // Relies on the save action being the first item in insulin_setup_menu.
        MenuItem saveItem = menu.getItem(0);
        SpannableString spanString = new SpannableString("Save");
        spanString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, spanString.length(), 0); //fix the color to white
        saveItem.setTitle(spanString);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // Views other than the five registered in setUpViews fall through with no action.
        switch (v.getId()) {
            case R.id.llRefillHeader:
            case R.id.tvRefillSelect:
                showRefillPickerDialogue();
                break;
            case R.id.tvMorningDosageSelect:
                showMorningDosageDialogue();
                break;
            case R.id.tvNoonDosageSelect:
                showNoonDosageDialogue();
                break;
            case R.id.tvNightDosageSelect:
                showNightDosageDialogue();
                break;
        }
    }

    /**
     * Saves the values of the insulin tracking data in the Realm database
     */
    private void saveInsulinTrackingData() {

        // Without a spinner selection the activity finishes and nothing is saved; the caller in
        // onOptionsItemSelected still continues with its own steps after this returns.
        if (itemSelectedURI == null) {
            finish();
            return;
        }

        // A random UUID serves as the new prescription's identifier.
        String trackerId = UUID.randomUUID().toString();
        Date startDate;
        Date endDate;
        startDate = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        endDate = new Date();

        JSONObject medicationJSONObject = new JSONObject();

        try {
            // Builds the dose payload; the morning dose is stored under "day". For example morning
            // 4, noon 0, night 6 gives data with day 4, noon 0, night 6, plus v set to 1.
            JSONObject dataJson = new JSONObject();
            dataJson.put("noon", noonValue);
            dataJson.put("day", morningValue);
            dataJson.put("night", nightValue);
            medicationJSONObject.put("data", dataJson);
            medicationJSONObject.put("v", 1);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        String medicationData = medicationJSONObject.toString();

        // The prescription carries the never-synced status code, the selected type URI, the
        // cartridge count, the current time as endDate and the serialized dose JSON.
        Prescription trackerObject = new Prescription(trackerId, SyncStatus.NEVER_SYNCED.getCode(), 0, itemSelectedURI, refillValue, endDate,
                medicationData);
        trackerObject.addPrescription(SyncStatus.NEVER_SYNCED.getCode());

        // Posting happens right after the local add, using the activity context.
        PrescriptionManager.postPrescription(trackerObject, mContext);
    }

    /**
     * Each call inflates a fresh picker limited to 0–50 that starts at 0, not at the previously
     * chosen nightValue.
     */
    private void showNightDosageDialogue() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View dosageSelectorView = layoutInflater.inflate(R.layout.dosage_selector_layout, null);
        final NumberPicker npDosageUnits = (NumberPicker) dosageSelectorView.findViewById(R.id.npDosageUnits);
        npDosageUnits.setMinValue(0);
        npDosageUnits.setValue(0);
        npDosageUnits.setMaxValue(50);
        final AlertDialog.Builder npDosageBuilder = new android.support.v7.app.AlertDialog.Builder(mContext, R.style.DialogThemeBugFix);
        npDosageBuilder.setTitle("Set Night Dosage");
        npDosageBuilder.setView(dosageSelectorView);
        // The dialog cannot be dismissed by back or an outside tap, so it closes only through its
        // two buttons, and only Ok changes nightValue; choosing 12 sets nightValue to 12 and the
        // label to "12".
        npDosageBuilder
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                nightValue = npDosageUnits.getValue();
                                tvNightDosageSelect.setText(Html.fromHtml("<font>" + nightValue + "</font>"));
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog npDosageDialog = npDosageBuilder.create();
        npDosageDialog.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the "add_prescription" screen view each time the activity becomes visible,
        // including after returning from another screen.
        Utils.trackGoogleAnalyticsScreenView("add_prescription");
    }

    /**
     * Same flow as the night dialog, but writes noonValue and its label.
     */
    private void showNoonDosageDialogue() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View dosageSelectorView = layoutInflater.inflate(R.layout.dosage_selector_layout, null);
        final NumberPicker npDosageUnits = (NumberPicker) dosageSelectorView.findViewById(R.id.npDosageUnits);
        npDosageUnits.setMinValue(0);
        npDosageUnits.setValue(0);
        npDosageUnits.setMaxValue(50);
        final AlertDialog.Builder npDosageBuilder = new android.support.v7.app.AlertDialog.Builder(mContext, R.style.DialogThemeBugFix);
        npDosageBuilder.setTitle("Set Noon Dosage");
        npDosageBuilder.setView(dosageSelectorView);
        npDosageBuilder
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                noonValue = npDosageUnits.getValue();
                                tvNoonDosageSelect.setText(Html.fromHtml("<font>" + noonValue + "</font>"));
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog npDosageDialog = npDosageBuilder.create();
        npDosageDialog.show();
    }

    /**
     * Same flow as the night dialog, but writes morningValue and its label.
     */
    private void showMorningDosageDialogue() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View dosageSelectorView = layoutInflater.inflate(R.layout.dosage_selector_layout, null);
        final NumberPicker npDosageUnits = (NumberPicker) dosageSelectorView.findViewById(R.id.npDosageUnits);
        npDosageUnits.setMinValue(0);
        npDosageUnits.setValue(0);
        npDosageUnits.setMaxValue(50);
        final AlertDialog.Builder npDosageBuilder = new android.support.v7.app.AlertDialog.Builder(mContext, R.style.DialogThemeBugFix);
        npDosageBuilder.setTitle("Set Morning Dosage");
        npDosageBuilder.setView(dosageSelectorView);
        npDosageBuilder
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                morningValue = npDosageUnits.getValue();
                                tvMorningDosageSelect.setText(Html.fromHtml("<font>" + morningValue + "</font>"));
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog npDosageDialog = npDosageBuilder.create();
        npDosageDialog.show();
    }

    /**
     * The cartridge picker is limited to 1–10 and is not preset to the current refillValue.
     */
    private void showRefillPickerDialogue() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View refillSelectorView = layoutInflater.inflate(R.layout.refill_selector_layout, null);
        final NumberPicker npRefillUnits = (NumberPicker) refillSelectorView.findViewById(R.id.npRefillUnits);
        npRefillUnits.setMinValue(1);
        npRefillUnits.setMaxValue(10);
        final AlertDialog.Builder npRefillBuilder = new android.support.v7.app.AlertDialog.Builder(mContext, R.style.DialogThemeBugFix);
        npRefillBuilder.setTitle("Set cartridges");
        npRefillBuilder.setView(refillSelectorView);
        npRefillBuilder
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                refillValue = npRefillUnits.getValue();
                                // getColor returns an ARGB int; masking with 0xFFFFFF drops the
                                // alpha byte and %06X pads to six hex digits, so 0xFF336699
                                // becomes "#336699" and only the number is drawn in that color.
                                tvRefillSelect.setText(Html.fromHtml("Number of cartridges : <font color=\"" + String.format("#%06X", 0xFFFFFF & getResources().getColor(R.color.medication)) + "\">" + refillValue + "</font>"));
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog refillDialog = npRefillBuilder.create();
        refillDialog.show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow hides the keyboard before going back and returns true without reaching
        // super.
        switch (item.getItemId()) {
            case android.R.id.home:
                hideSoftKeyboard();
                this.onBackPressed();
                return true;
            case R.id.insulinMenuSave:
                // Steps run in this order: local save and post, insulin upload, RESULT_OK, toast,
                // analytics event, then finish; RESULT_OK is set even when the save step stored
                // nothing.
                saveInsulinTrackingData();
                InsulinManager.uploadInsulin(mContext);

                setResult(RESULT_OK);
                Toast.makeText(mContext, getResources().getString(R.string.insulin_data_saved), Toast.LENGTH_SHORT).show();
                Utils.trackGoogleAnalyticsEvent("prescription", "insulin_save_click", "", 1);
                finish();

                break;
        }
        // The save case breaks here, so its return value comes from the superclass.
        return super.onOptionsItemSelected(item);
    }



    private void hideSoftKeyboard() {
        // getCurrentFocus returns null when no view holds focus, and the window token is needed to
        // hide the keyboard.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
        String name = mInsulinTypeValues.get(position).getInsulinTypeDateCreated().toString();
        // position indexes mInsulinTypeValues directly, which stays valid because the adapter
        // shows that same list.
        itemSelectedURI = mInsulinTypeValues.get(position).getInsulinResourceUri();

    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {}


    /**
     * The parameter shadows the mContext field. Offline, whatever was cached last time is parsed;
     * if that cannot be parsed, the list ends empty and parseInsulinType finishes the activity.
     */
    public void getDisplayValues(Context mContext){
        if(Utils.isNetworkAvailable(mContext)){
            fetchInsulinType(mContext);
        }else{
            parseInsulinType(preferences.getString("insulin_type",""));
        }
    }

    public void fetchInsulinType(final Context mContext){
        // The stored credentials go to SignUpFlowAuthJSONRequest together with the method and URL.
        String mUserName = Utils.getUserName(mContext);
        String mPassword = Utils.getPassword(mContext);

        String url = "https://www.service.example/api/v5/insulin-type/";

        JsonObjectRequest insulinTypeRequest;
        insulinTypeRequest = new SignUpFlowAuthJSONRequest(mContext, mUserName, mPassword, Request.Method.GET,
                url,  new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole response is cached before parsing, so a later offline visit shows the
                // same list.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("insulin_type", response.toString());
                editor.apply();
                parseInsulinType(response.toString());

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any request error falls back to the cached copy, the same as the offline path.
                parseInsulinType(preferences.getString("insulin_type",""));
            }
        });
        // Lets Volley keep this response in its own request cache.
        insulinTypeRequest.setShouldCache(Boolean.TRUE);
        // Goes on the app-wide queue; Volley runs the listeners later on the main thread, possibly
        // after the activity is gone.
        Habits.getRequestQueue().add(insulinTypeRequest);
    }

    private void parseInsulinType(String requestString) {
        // Network callbacks can arrive after onDestroy has closed the Realm, and querying a closed
        // Realm throws.
        if (realm.isClosed()) {
            return;
        }
        List<InsulinType> insulinTypeList = new ArrayList<>();
        try {
            JSONObject insulinTypeJson = new JSONObject(requestString);
            // Expects a top-level "objects" array whose entries each have date_modified,
            // date_created, resource_uri, id and name. A missing key or bad date ends the loop
            // through the catch blocks, but entries added before it are kept: if the third entry
            // fails, the first two still appear.
            JSONArray insulinTypeJsonArray = insulinTypeJson.getJSONArray("objects");
            Date modifiedDate, createdDate;
            // The pattern has no zone, so dates are read in the device's default time zone.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

            for (int index = 0; index < insulinTypeJsonArray.length(); index++) {
                JSONObject jsonObject = insulinTypeJsonArray.getJSONObject(index);
                String dateModifiedString = jsonObject.getString("date_modified");
                String dateCreatedString = jsonObject.getString("date_created");
                modifiedDate = dateFormat.parse(dateModifiedString);
                createdDate = dateFormat.parse(dateCreatedString);
                String resourceURIString = jsonObject.getString("resource_uri");

                // Only offer insulin types that have no active prescription yet
                Prescription prescription = realm.where(Prescription.class).equalTo("insulinType", resourceURIString).
                        equalTo("isDeleted", 0).findFirst();

                // A type whose only prescriptions have a non-zero isDeleted is offered again.
                if (prescription == null) {
                    InsulinType insulinType = new InsulinType(resourceURIString,
                            modifiedDate, createdDate, jsonObject.getInt("id"),
                            jsonObject.getString("name"));
                    insulinTypeList.add(insulinType);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Refilled in place rather than reassigned, keeping the adapter's reference valid.
        mInsulinTypeValues.clear();
        mInsulinTypeValues.addAll(insulinTypeList);
        // An empty result shows a toast and finishes; finish does not return, so the adapter is
        // still notified.
        if (mInsulinTypeValues.size()==0) {
            Toast.makeText(mContext, getResources().getString(R.string.no_more_insulin_names_to_show), Toast.LENGTH_SHORT).show();
            finish();
        }
        mInsulinTypeAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Closes the Realm opened in onCreate. parseInsulinType does nothing once it is closed.
        realm.close();
        // Realm is closed before the superclass teardown, and any later callback is caught by the
        // isClosed check.
        super.onDestroy();
    }

}

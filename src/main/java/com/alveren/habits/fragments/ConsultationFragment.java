/*
 * Collects a diabetes-oriented health questionnaire and shares it as plain text. The form has
 * yes/no and duration radio buttons, a fixed checklist of other conditions, and free-text fields
 * for medication and complaints. saveAndShareData reads the widgets in a fixed order and writes
 * "Label : value" lines separated by blank lines, with "- -" for anything unanswered.
 * sendViaWhatsApp then hands that text to a send intent aimed at the com.whatsapp package, through
 * a chooser. setListViewHeightBasedOnChildren makes the checklist tall enough to hold all its
 * rows.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alveren.habits.R;
import com.alveren.habits.adapters.ConsultationIssuesListAdapter;

public class ConsultationFragment extends CustomFragment {

    /**
     * Cached in onAttach. getCxt falls back to getActivity when this is still null.
     */
    private Context mContext;
    private RadioButton rbConsultationIsDiabeticYes, rbConsultationIsDiabeticNo, rbConsultationDiabeticDuration1, rbConsultationDiabeticDuration2, rbConsultationDiabeticDuration3, rbConsultationDiabeticDuration4, rbConsultationSurgeriesYes, rbConsultationSurgeriesNo, rbConsultationIsSmokerYes, rbConsultationIsSmokerNo;
    private EditText etConsultationOral, etConsultationInsulin, etConsultationComplaints;
    /**
     * Serves both as the checklist adapter's data and as the loop bound when reading checked rows,
     * so both always see the same count.
     */
    private String[] issuesList = {"Hyper tension", "Heart issues", "Kidney problem", "Thyroid problem"};
    private ListView lvConsultationIssuesList;

    public ConsultationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    public Context getCxt() {
        if (mContext == null) {
            mContext = getActivity();
        }
        return mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_consultation, container, false);


        rbConsultationIsDiabeticYes = (RadioButton) v.findViewById(R.id.rbConsultationIsDiabeticYes);
        rbConsultationIsDiabeticNo = (RadioButton) v.findViewById(R.id.rbConsultationIsDiabeticNo);
        rbConsultationDiabeticDuration1 = (RadioButton) v.findViewById(R.id.rbConsultationDiabeticDuration1);
        rbConsultationDiabeticDuration2 = (RadioButton) v.findViewById(R.id.rbConsultationDiabeticDuration2);
        rbConsultationDiabeticDuration3 = (RadioButton) v.findViewById(R.id.rbConsultationDiabeticDuration3);
        rbConsultationDiabeticDuration4 = (RadioButton) v.findViewById(R.id.rbConsultationDiabeticDuration4);
        rbConsultationSurgeriesYes = (RadioButton) v.findViewById(R.id.rbConsultationSurgeriesYes);
        rbConsultationSurgeriesNo = (RadioButton) v.findViewById(R.id.rbConsultationSurgeriesNo);
        rbConsultationIsSmokerYes = (RadioButton) v.findViewById(R.id.rbConsultationIsSmokerYes);
        rbConsultationIsSmokerNo = (RadioButton) v.findViewById(R.id.rbConsultationIsSmokerNo);

        etConsultationOral = (EditText) v.findViewById(R.id.etConsultationOral);
        etConsultationInsulin = (EditText) v.findViewById(R.id.etConsultationInsulin);
        etConsultationComplaints = (EditText) v.findViewById(R.id.etConsultationComplaints);
        lvConsultationIssuesList = (ListView) v.findViewById(R.id.lvConsultationIssuesList);
        // The resource id passed is 0, so the adapter inflates its own row layout, which holds
        // ctvConsultationIssuesListItemText.
        lvConsultationIssuesList.setAdapter(new ConsultationIssuesListAdapter(getCxt(), 0, issuesList));
        Button btnConsultationSave = (Button) v.findViewById(R.id.btnConsultationSave);

        btnConsultationSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndShareData();
            }
        });
        // Runs after setAdapter, because the sizing reads the adapter. Without an adapter it
        // returns without changing the height.
        setListViewHeightBasedOnChildren(lvConsultationIssuesList);
        return v;
    }

    private void saveAndShareData() {
        StringBuffer consultationDetailsString = new StringBuffer();
        StringBuffer otherIssuesString = new StringBuffer();

        // Each radio pair checks "No" before "Yes", and neither being checked writes "- -".
        if (rbConsultationIsDiabeticNo.isChecked()) {
            consultationDetailsString.append("Known Diabetic : No" + "\n\n");
        } else if (rbConsultationIsDiabeticYes.isChecked()) {
            consultationDetailsString.append("Known Diabetic : Yes" + "\n\n");
        } else {
            consultationDetailsString.append("Known Diabetic : - -" + "\n\n");
        }

        if (rbConsultationDiabeticDuration1.isChecked()) {
            consultationDetailsString.append("Duration of Diabetes : < 1 year" + "\n\n");
        } else if (rbConsultationDiabeticDuration2.isChecked()) {
            consultationDetailsString.append("Duration of Diabetes : 1 - 3 years" + "\n\n");
        } else if (rbConsultationDiabeticDuration3.isChecked()) {
            consultationDetailsString.append("Duration of Diabetes : 3 - 5 years" + "\n\n");
        } else if (rbConsultationDiabeticDuration4.isChecked()) {
            consultationDetailsString.append("Duration of Diabetes : > 5 years" + "\n\n");
        } else {
            consultationDetailsString.append("Duration of Diabetes : - -" + "\n\n");
        }

        consultationDetailsString.append("other issues : ");

        // Row i of the checklist is read from the list's child view at index i. Each checked row's
        // text is appended with a trailing comma.
        for (int i = 0; i < issuesList.length; i++) {
            View vv = lvConsultationIssuesList.getChildAt(i);
            CheckedTextView ctv = (CheckedTextView) vv.findViewById(R.id.ctvConsultationIssuesListItemText);
            if (ctv.isChecked()) {
                otherIssuesString.append(ctv.getText()).append(",");
            }
        }
        // "Heart issues,Thyroid problem," loses its final comma. An empty buffer, when nothing is
        // checked, becomes "- -".
        consultationDetailsString.append(removeLastChar(otherIssuesString.toString())).append("\n\n");

        if (rbConsultationSurgeriesNo.isChecked()) {
            consultationDetailsString.append("Surgeries or admission to hospital in the past : No" + "\n\n");
        } else if (rbConsultationSurgeriesYes.isChecked()) {
            consultationDetailsString.append("Surgeries or admission to hospital in the past : Yes" + "\n\n");
        } else {
            consultationDetailsString.append("Surgeries or admission to hospital in the past : - -" + "\n\n");
        }

        if (rbConsultationIsSmokerNo.isChecked()) {
            consultationDetailsString.append("Smoker : No" + "\n\n");
        } else if (rbConsultationIsSmokerYes.isChecked()) {
            consultationDetailsString.append("Smoker : Yes" + "\n\n");
        } else {
            consultationDetailsString.append("Smoker : - -" + "\n\n");
        }

        // Text fields are trimmed first, so input that is only spaces is treated as unanswered.
        if (!etConsultationOral.getText().toString().trim().isEmpty()) {
            consultationDetailsString.append("Medication - Oral tablets : " + etConsultationOral.getText().toString().trim() + "\n\n");
        } else {
            consultationDetailsString.append("Medication - Oral tablets : - -" + "\n\n");
        }

        if (!etConsultationInsulin.getText().toString().trim().isEmpty()) {
            consultationDetailsString.append("Medication - Insulin : " + etConsultationInsulin.getText().toString().trim() + "\n\n");
        } else {
            consultationDetailsString.append("Medication - Insulin : - -" + "\n\n");
        }

        if (!etConsultationComplaints.getText().toString().trim().isEmpty()) {
            consultationDetailsString.append("Complaints: " + etConsultationComplaints.getText().toString().trim());
        } else {
            consultationDetailsString.append("Complaints : - -");
        }

        sendViaWhatsApp(consultationDetailsString.toString());


    }

    public void sendViaWhatsApp(String data) {
        PackageManager pm = getCxt().getPackageManager();
        try {

            Intent waIntent = new Intent(Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            // getPackageInfo throws NameNotFoundException when the package is not installed. That
            // case is caught below and shown as a toast.
            PackageInfo info = pm.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
            waIntent.setPackage(info.packageName);
            waIntent.putExtra(Intent.EXTRA_TEXT, data);

            // The chooser wraps the package-restricted intent, so only that app's share targets
            // are offered.
            startActivity(Intent.createChooser(waIntent, "Share with"));

        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getCxt(), "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only a string ending in a comma is trimmed: "Kidney problem," becomes "Kidney problem". Any
     * other input, including an empty one, returns "- -".
     */
    public String removeLastChar(String str) {
        if (str.length() > 0 && str.charAt(str.length() - 1) == ',') {
            str = str.substring(0, str.length() - 1);
            return str;
        } else return "- -";
    }

    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The list's current width is passed in UNSPECIFIED mode, so rows are measured without a
        // width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View listItem = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as the convertView, so the adapter may reuse
            // one view to measure every row.
            listItem = listAdapter.getView(i, listItem, listView);
            // Only the first row gets layout params set. A reused view keeps them for the rows
            // after it.
            if(i == 0)
                listItem.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: four rows of 48px with a 2px divider give 192 + 2 × 3 =
        // 198px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        // The new height takes effect once the list's layout is requested.
        listView.requestLayout();
    }
}

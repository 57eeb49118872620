package com.alveren.habits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.alveren.habits.adapters.PrescriptionListAdapter;
import com.alveren.habits.realm.models.Prescription;

/**
 * The user's insulin prescriptions, each with a delete button, and a button to add one through
 * InsulinSetupActivity. RESULT_OK tells the dashboard (request 74) that the list changed.
 */
public class PrescriptionListActivity extends HabitsParentActivity {

    private static final int REQUEST_ADD_PRESCRIPTION = 1;

    private ListView lvPrescriptionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_list);
        setupToolbar((Toolbar) findViewById(R.id.tbPrescriptionList), 0);
        getSupportActionBar().setTitle(R.string.prescription);

        lvPrescriptionList = (ListView) findViewById(R.id.lvPrescriptionList);
        lvPrescriptionList.setEmptyView(findViewById(R.id.tvPrescriptionListEmpty));
        findViewById(R.id.btnAddPrescription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(PrescriptionListActivity.this, InsulinSetupActivity.class),
                        REQUEST_ADD_PRESCRIPTION);
            }
        });
        showPrescriptions();
    }

    private void showPrescriptions() {
        lvPrescriptionList.setAdapter(new PrescriptionListAdapter(this, Prescription.getAllPrescription(),
                R.layout.prescription_list_item, this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_PRESCRIPTION && resultCode == RESULT_OK) {
            showPrescriptions();
            setResult(RESULT_OK);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

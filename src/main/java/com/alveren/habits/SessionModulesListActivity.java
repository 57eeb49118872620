package com.alveren.habits;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.habits.fragments.ModulesFragment;
import com.alveren.habits.models.DiabetesModule;
import com.alveren.habits.models.DiabetesSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules of the diabetes session whose id comes in the "SESSION_ID" extra. Tapping one
 * marks it read and opens it in ModuleActivity.
 */
public class SessionModulesListActivity extends HabitsParentActivity {

    private ArrayAdapter<DiabetesModule> modulesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_modules_list);
        setupToolbar((Toolbar) findViewById(R.id.tbSessionModules), 0);

        String sessionId = getIntent().getStringExtra("SESSION_ID");
        List<DiabetesModule> modules = new ArrayList<>();
        for (DiabetesSession session : DiabetesSession.parseDiabetesSessions(this, ModulesFragment.SESSIONS_PATH)) {
            if (session.getId().equalsIgnoreCase(sessionId)) {
                getSupportActionBar().setTitle(session.getTitle());
                modules = session.getModulesInSession(this);
            }
        }

        modulesAdapter = new ArrayAdapter<DiabetesModule>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, modules) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                DiabetesModule module = getItem(position);
                String done = DiabetesModule.isModuleRead(getContext(), module.getId())
                        ? " (" + getString(R.string.glucose_tracking_footer_button_done) + ")" : "";
                ((TextView) row.findViewById(android.R.id.text1)).setText(module.getName() + done);
                ((TextView) row.findViewById(android.R.id.text2)).setText(module.getDescription());
                return row;
            }
        };
        ListView lvSessionModules = (ListView) findViewById(R.id.lvSessionModules);
        lvSessionModules.setAdapter(modulesAdapter);
        lvSessionModules.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DiabetesModule module = modulesAdapter.getItem(position);
                DiabetesModule.setModuleRead(SessionModulesListActivity.this, module.getId());
                Intent intent = new Intent(SessionModulesListActivity.this, ModuleActivity.class);
                intent.putExtra("MODULE_ID", module.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        modulesAdapter.notifyDataSetChanged();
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

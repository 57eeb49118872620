/*
 * Lists the diabetes education sessions and opens a session's module list when one is tapped.
 * onCreateView parses the sessions from the file named by SESSIONS_PATH, shows them through
 * ModulesListAdapter and keeps the same list in sessionsList. The click handler then uses that
 * list to turn a tapped position into a session id. getCxt returns the context saved in onAttach
 * or falls back to the host activity.
 */
package com.alveren.habits.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alveren.habits.R;
import com.alveren.habits.SessionModulesListActivity;
import com.alveren.habits.adapters.ModulesListAdapter;
import com.alveren.habits.models.DiabetesSession;

import java.util.List;

public class ModulesFragment extends CustomFragment {

    public static final String SESSIONS_PATH = "diabetes_sessions.json";
    private Context mContext;
    /**
     * The same list the adapter shows, so a list position is also an index here.
     */
    private List<DiabetesSession> sessionsList;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        View modulesLayout = inflater.inflate(R.layout.fragment_modules, container, false);
        ListView lvModulesList = (ListView) modulesLayout.findViewById(R.id.lvModulesList);
        sessionsList = DiabetesSession.parseDiabetesSessions(getCxt(), SESSIONS_PATH);
        ModulesListAdapter modulesListAdapter = new ModulesListAdapter(getCxt(), 0, sessionsList);
        lvModulesList.setAdapter(modulesListAdapter);
        lvModulesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getCxt(), SessionModulesListActivity.class);
                // The next screen receives the tapped session's id under the key SESSION_ID.
                intent.putExtra("SESSION_ID", sessionsList.get(position).getId());
                startActivity(intent);
            }
        });
        return modulesLayout;
    }
}

/*
 * Lets the user share a fixed upgrade message as plain text. onCreate builds one ACTION_SEND
 * intent with a subject and a text from Utils, and two paths use it: a grid of quick share targets
 * filtered from the apps that can handle it, and a more-options button that opens the system
 * chooser. When the chooser returns, the activity sets RESULT_OK and closes, whatever result code
 * the chooser gave.
 */
package com.alveren.habits;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.alveren.habits.adapters.UpgradeShareOptionsListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UpgradeActivity extends HabitsParentActivity {
    private GridView gvUpgradeShareOptionsList;
    /**
     * Built once in onCreate and reused by the chooser and by setupQuickShareOptions, so it must
     * exist before that method runs.
     */
    private Intent shareIntent;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);

        mContext = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.tbUpgradeActionBar);
        setSupportActionBar(toolbar);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("Upgrade");

        gvUpgradeShareOptionsList = (GridView) findViewById(R.id.gvUpgradeShareOptionsList);
        Button btnUpgradeMoreOptions = (Button) findViewById(R.id.btnUpgradeMoreOptions);

        shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Reduce your risk of Diabetes now");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Utils.getUpgradeToShareText(mContext));

        btnUpgradeMoreOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 49 is the one onActivityResult checks for.
                startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 49);
            }
        });

        setupQuickShareOptions();
    }

    public void setupQuickShareOptions() {
        PackageManager packageManager = getPackageManager();
        // Lists every activity that can handle the plain-text send intent; flags 0 applies no
        // extra match filter.
        List<ResolveInfo> activityList = packageManager.queryIntentActivities(shareIntent, 0);
        List<ResolveInfo> newActivityList = new ArrayList<>();

        // Keeps only packages whose name contains one of the listed substrings, in the order the
        // query returned them. For example, a package name containing "twitter" is kept, and one
        // matching none of the substrings is dropped.
        for(int appCount = 0; appCount < activityList.size(); appCount++) {
            ResolveInfo appInfo = activityList.get(appCount);
            String packageName = appInfo.activityInfo.packageName;

            if(packageName.contains("whatsapp")) {
                newActivityList.add(appInfo);
            } else if(packageName.contains("messaging") || packageName.contains("mms")) {
                newActivityList.add(appInfo);
            } else if(packageName.contains("plus")) {
                newActivityList.add(appInfo);
            } else if(packageName.contains("facebook")) {
                newActivityList.add(appInfo);
            } else if(packageName.contains("android.gm") || packageName.contains("email")) {
                newActivityList.add(appInfo);
            } else if(packageName.contains("talk")) {
                newActivityList.add(appInfo);
            } else if(packageName.contains("yahoo")) {
                newActivityList.add(appInfo);
            } else if(packageName.contains("hike")) {
                newActivityList.add(appInfo);
            } else if(packageName.contains("twitter")) {
                newActivityList.add(appInfo);
            }
        }

        UpgradeShareOptionsListAdapter upgradeShareOptionsListAdapter = new UpgradeShareOptionsListAdapter(mContext, packageManager, newActivityList);
        gvUpgradeShareOptionsList.setAdapter(upgradeShareOptionsListAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar's up arrow closes the activity.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so any return from the chooser ends the activity with
        // RESULT_OK.
        if(requestCode == 49) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

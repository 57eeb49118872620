/*
 * Shows one learning module as swipeable sections. The module is picked by the MODULE_ID intent
 * extra from those parsed out of diabetes_modules.json, and its section list feeds a
 * ModuleAdapter. Two text buttons step the pager and close the screen when stepping past either
 * end.
 */
package com.alveren.habits;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alveren.habits.adapters.ModuleAdapter;
import com.alveren.habits.models.DiabetesModule;
import com.alveren.habits.models.DiabetesSection;

import java.util.List;

public class ModuleActivity extends HabitsParentActivity implements View.OnClickListener {

    private TextView tvModuleNext, tvModuleBack;
    private ViewPager vpModulePager;
    private DiabetesModule diabetesModule;
    private List<DiabetesSection> diabetesSectionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module);

        String moduleId = getIntent().getStringExtra("MODULE_ID");

        tvModuleNext = findViewById(R.id.tvModuleNext);
        tvModuleBack = findViewById(R.id.tvModuleBack);
        vpModulePager = findViewById(R.id.vpModulePager);

        tvModuleBack.setOnClickListener(this);
        tvModuleNext.setOnClickListener(this);

        diabetesModule = DiabetesModule.getDiabetesModuleById(moduleId, DiabetesModule.parseModules(this, "diabetes_modules.json"));

        diabetesSectionList = diabetesModule.getDiabetesSectionList();

        ModuleAdapter moduleAdapter = new ModuleAdapter(getSupportFragmentManager(), diabetesSectionList);
        vpModulePager.setAdapter(moduleAdapter);
        // This reads index 1, so the chosen module must have at least two sections, or get throws
        // IndexOutOfBoundsException.
        tvModuleNext.setText("Next: " + diabetesSectionList.get(1).getSlug());
        tvModuleBack.setText(getResources().getString(R.string.exit));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvModuleNext:
                // On the last page, Next closes the activity; for example, with 4 sections, index
                // 3 finishes and index 2 moves to 3.
                if (vpModulePager.getCurrentItem() == diabetesSectionList.size() - 1) {
                    finish();
                } else {
                    vpModulePager.setCurrentItem(vpModulePager.getCurrentItem() + 1);
                }
                break;

            case R.id.tvModuleBack:
                // This mirrors Next: Back on page 0 closes the activity instead of paging.
                if (vpModulePager.getCurrentItem() == 0) {
                    finish();
                } else {
                    vpModulePager.setCurrentItem(vpModulePager.getCurrentItem() - 1);
                }
                break;
        }
    }
}

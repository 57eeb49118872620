/*
 * Keeps the region configuration that is stored as JSON under "REGION_CONFIG_PREF" in the private
 * "Habits" shared preferences, parsed with Gson into a RegionConf. The context lives in a static
 * field, and the instance is built and loaded on first use. Calling reloadConfiguration rereads
 * the preference.
 */
package com.alveren.habits.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.alveren.habits.Utils;
import com.alveren.habits.models.region.RegionConf;

public class RegionConfigManager {
    private static Context context;
    private static RegionConfigManager regionConfigManager;
    private RegionConf regionConf;

    /**
     * While no context is stored, each call builds a new instance from the argument. Once a
     * context is stored, the argument is ignored and the existing instance is returned.
     */
    public static RegionConfigManager getInstance(Context context){
        if (RegionConfigManager.context == null) {
            regionConfigManager = new RegionConfigManager(context);
        } else {
            if (regionConfigManager == null) {
                regionConfigManager = new RegionConfigManager(RegionConfigManager.context);
            }
        }
        return regionConfigManager;
    }

    private RegionConfigManager(Context context) {
        RegionConfigManager.context = context;
        if (regionConf == null) {
            reloadConfiguration();
        }
    }

    public RegionConfigManager reloadConfiguration(){
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
            // An empty default means a missing preference leaves regionConf unchanged. A parse
            // failure also keeps the previous value, which is null on first load.
            String env = preferences.getString("REGION_CONFIG_PREF", "");
            try {
                if (!env.isEmpty()) {
                    regionConf = Utils.gson.fromJson(env, RegionConf.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public RegionConf getRegionConf() {
        return regionConf;
    }
}

/*
 * Survey option with an icon named at construction. The icon resolves to a local resource id or to
 * a URL under Section.BASE_IMAGE_URL.
 */
package com.alveren.habits.virtualcoach;

import android.content.Context;
import android.util.Log;

import com.alveren.habits.Utils;

public class MultiChoiceWithIconSurveyOption extends MultiChoiceSurveyOption {

    private String iconUrl;

    public MultiChoiceWithIconSurveyOption(String text, String iconName) {
        super(text);
        this.iconUrl = iconName;
        // Logs the option text at debug level each time an option is built.
        Log.d(getClass().getSimpleName(), getText());
    }

    public int getLocalResourceId(Context context) {
        return Utils.getResourceIdFromName(context,iconUrl);
    }

    public String getIconUrl(){
        return Section.BASE_IMAGE_URL + iconUrl;
    }
}

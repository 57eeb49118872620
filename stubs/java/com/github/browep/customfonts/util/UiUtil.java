// Stand-in for the customfonts library (com.github.browep.customfonts), which no registry serves: font assets under fonts/ and text helpers.
package com.github.browep.customfonts.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class UiUtil {

    /** The typeface of the asset fonts/&lt;fontName&gt;, e.g. "FiraSans-Regular.ttf". */
    public static Typeface getFont(Context context, String fontName) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
    }

    /** Applies the font named by the layout attribute fontName (res/values/attrs_customfonts.xml), if set. */
    public static void setCustomFont(TextView view, Context context, AttributeSet attrs) {
        int attr = context.getResources().getIdentifier("fontName", "attr", context.getPackageName());
        if (attrs == null || attr == 0) {
            return;
        }
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{attr});
        String fontName = values.getString(0);
        values.recycle();
        if (fontName != null) {
            view.setTypeface(getFont(context, fontName));
        }
    }

    /** Upper-cases the first letter of each word and lower-cases the rest: "brown RICE" gives "Brown Rice". */
    public static String toTitleCase(String input) {
        StringBuilder titleCase = new StringBuilder(input.length());
        boolean nextTitleCase = true;
        for (char c : input.toCharArray()) {
            titleCase.append(nextTitleCase ? Character.toTitleCase(c) : Character.toLowerCase(c));
            nextTitleCase = Character.isWhitespace(c);
        }
        return titleCase.toString();
    }
}

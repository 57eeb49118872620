/*
 * Lists activities that can receive a share, each row showing the activity's label and its
 * application's icon. Tapping a row builds an ACTION_SEND plain-text intent aimed at that exact
 * activity, with the upgrade share text from Utils and a fixed subject. It then starts that intent
 * wrapped in a chooser, for a result. The context passed in must be an Activity, because the click
 * handler casts it to start the activity for result.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.alveren.habits.R;
import com.alveren.habits.Utils;

import java.util.List;

public class UpgradeShareOptionsListAdapter extends ArrayAdapter<ResolveInfo> {

    private List<ResolveInfo> mApps;

    private PackageManager pm = null;

    public UpgradeShareOptionsListAdapter(Context context, PackageManager pm, List<ResolveInfo> apps) {
        super(context, R.layout.multi_choice_icon_survey_section_list_item, apps);
        this.pm = pm;
        this.mApps = apps;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        UpgradeShareOptionsListItemHolder holder = null;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.upgrade_options_list_item,
                    parent, false);

            holder = new UpgradeShareOptionsListItemHolder();

            holder.ctvUpgradeShareOptionsItemText = (CheckedTextView) row.findViewById(R.id.ctvUpgradeShareOptionsItemText);
            holder.ivUpgradeShareOptionsItemImage = (ImageView) row.findViewById(R.id.ivUpgradeShareOptionsItemImage);
            row.setTag(holder);
        } else {
            holder = (UpgradeShareOptionsListItemHolder) row.getTag();
        }

        // Labels and icons are loaded through the PackageManager given to the constructor each
        // time a row is bound.
        holder.ctvUpgradeShareOptionsItemText.setText(mApps.get(position).loadLabel(pm));
        holder.ivUpgradeShareOptionsItemImage.setImageDrawable(mApps.get(position).activityInfo.applicationInfo.loadIcon(pm));


        // The listener is reattached on every bind so a recycled row always targets the app at its
        // current position.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Both the component and the package name the chosen activity, so the send is
                // addressed only to it; the chooser title and request code are fixed.
                intent.setComponent(new ComponentName(mApps.get(position).activityInfo.packageName, mApps.get(position).activityInfo.name));
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, Utils.getUpgradeToShareText(getContext()));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Reduce your risk of Diabetes now");
                intent.setPackage(mApps.get(position).activityInfo.packageName);
                ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent, "Share via"), 49);
            }
        });


        return row;

    }

    static class UpgradeShareOptionsListItemHolder {
        CheckedTextView ctvUpgradeShareOptionsItemText;
        ImageView ivUpgradeShareOptionsItemImage;
    }
}

/*
 * Feeds a grid of checkable icon tiles from three parallel arrays (normal icon resources, pressed
 * icon resources and names), with the item count taken from the normal-icon array. Each tile's
 * checked state comes from whether its name is in a shared set, so getView rebuilds the right
 * check and icon when views are recycled. Clicking a tile toggles its check, adds or removes its
 * name in that set and swaps the image at once, and callers read the chosen names through
 * getSelectedPotentialCause.
 */
package com.alveren.habits;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashSet;
import java.util.Set;

public class SymptomsAndPotentialCauseGridIconAdapter extends BaseAdapter {

    /**
     * Holds the two child views of an inflated tile so a recycled view does not need findViewById
     * again.
     */
    static class SymptomsAndPotentialCauseGridItemHolder {
        CheckedTextView ctvGridItemText;
        ImageView ivGridItemImage;
    }

    private Context mContext;
    private int[] mIconList, mIconListPressed;
    private String[] mIconNamesList;
    /**
     * Names are the keys, so two tiles with the same name share one selected state.
     */
    private Set selectedPotentialCause;

    /**
     * The arrays are read by the same index, so moodsPressed and moodNames must be at least as
     * long as moods, or getView throws ArrayIndexOutOfBoundsException.
     */
    public SymptomsAndPotentialCauseGridIconAdapter(Context context, int[] moods, int[] moodsPressed, String[] moodNames) {
        mContext = context;
        mIconList = moods;
        mIconListPressed = moodsPressed;
        mIconNamesList = moodNames;
        selectedPotentialCause = new HashSet();
    }

    @Override
    public int getCount() {
        return mIconList.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SymptomsAndPotentialCauseGridItemHolder holder;
        if (convertView == null) {
            // if it's not recycled, initialize some attributes
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.symptoms_grid_item, parent, false);
            holder = new SymptomsAndPotentialCauseGridItemHolder();
            holder.ctvGridItemText = (CheckedTextView) convertView.findViewById(R.id.ctvGridItemText);
            holder.ivGridItemImage = (ImageView) convertView.findViewById(R.id.ivGridItemImage);
            // The tag carries the holder so the recycled branch below can get it back from the
            // view.
            convertView.setTag(holder);
        } else {
            holder = (SymptomsAndPotentialCauseGridItemHolder) convertView.getTag();
        }

        holder.ctvGridItemText.setText(mIconNamesList[position]);
        // The checked state is recomputed from the set on every bind, because a recycled view may
        // still show the check of the position it held before.
        boolean isChecked = selectedPotentialCause.contains(mIconNamesList[position]);
        holder.ctvGridItemText.setChecked(isChecked);

        // A selected name loads the pressed icon, otherwise the normal one; for example, if the
        // name at position 2 is in the set, mIconListPressed[2] is loaded.
        Glide.with(mContext).load(isChecked ? mIconListPressed[position] : mIconList[position])
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.ic_action_person)
                .placeholder(R.drawable.ic_refresh_green_24dp)
                .crossFade()
                .dontAnimate()
                .into(holder.ivGridItemImage);

        final SymptomsAndPotentialCauseGridItemHolder finalHolder = holder;
        // A new listener is set on every bind so the captured position and holder match the item
        // the recycled view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggled view state drives the set update, which stays consistent only
                // because the bind above made the check match the set.
                finalHolder.ctvGridItemText.setChecked(!finalHolder.ctvGridItemText.isChecked());
                boolean isCTVSelected = finalHolder.ctvGridItemText.isChecked();
                if(isCTVSelected) {
                    selectedPotentialCause.add(mIconNamesList[position]);
                    // The click path sets the drawable straight from resources rather than through
                    // Glide.
                    Drawable myDrawableCorrect = mContext.getResources().getDrawable(mIconListPressed[position]);
                    finalHolder.ivGridItemImage.setImageDrawable(myDrawableCorrect);
                } else {

                    if(selectedPotentialCause.contains(mIconNamesList[position]))
                        selectedPotentialCause.remove(mIconNamesList[position]);

                    Drawable myDrawableNormal = mContext.getResources().getDrawable(mIconList[position]);
                    finalHolder.ivGridItemImage.setImageDrawable(myDrawableNormal);
                }
            }
        });
        return convertView;
    }

    /**
     * Returns the live set, not a copy, so a caller that changes it changes the checked states
     * shown on the next bind.
     */
    public Set getSelectedPotentialCause() {
        return selectedPotentialCause;
    }
}

/*
 * Shows survey options as checkable text rows with an icon and keeps track of which ones the user
 * has checked. The checked set lives in the adapter, not in the row views. Each time getView binds
 * a row, it rebuilds the row's check mark and background from that set, and the row's click
 * listener updates the set and the row together.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.alveren.habits.R;
import com.alveren.habits.Utils;
import com.alveren.habits.virtualcoach.MultiChoiceWithIconSurveyOption;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MultiChoiceIconSurveySectionAdapter extends ArrayAdapter<MultiChoiceWithIconSurveyOption> {

    /**
     * Holds the two child views of an inflated row so that recycled rows skip findViewById; it is
     * stored as the row's tag.
     */
    static class MultiChoiceIconSurveySectionItemHolder {
        CheckedTextView ctvMultiChoiceIconSurveySectionItemText;
        ImageView ivMultiChoiceIconSurveySectionItemImage;
    }

    private Context mContext;
    List<MultiChoiceWithIconSurveyOption> iconsList;
    /**
     * Options the user has checked, matched against the objects in iconsList, so the choices
     * survive row recycling and scrolling.
     */
    private final Set<MultiChoiceWithIconSurveyOption> checkedOptions = new HashSet<MultiChoiceWithIconSurveyOption>();

    public MultiChoiceIconSurveySectionAdapter(Context context, int resource, List<MultiChoiceWithIconSurveyOption> objects) {
        super(context, resource, objects);
        mContext = context;
        iconsList = objects;
    }

    public int getCount() {
        return iconsList.size();
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final MultiChoiceIconSurveySectionItemHolder holder;
        View row = view;

        // A null view means no recycled row is offered, so a row is inflated and given a new
        // holder; otherwise the holder kept in the tag is reused.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.multi_choice_icon_survey_section_list_item, parent, false);

            holder = new MultiChoiceIconSurveySectionItemHolder();

            holder.ctvMultiChoiceIconSurveySectionItemText = (CheckedTextView) row.findViewById(R.id.ctvMultiChoiceIconSurveySectionItemText);
            holder.ivMultiChoiceIconSurveySectionItemImage = (ImageView) row.findViewById(R.id.ivMultiChoiceIconSurveySectionItemImage);
            row.setTag(holder);
        } else {
            holder = (MultiChoiceIconSurveySectionItemHolder) row.getTag();
        }

        Log.d(this.getClass().getSimpleName(), iconsList.get(position).getText());
        holder.ctvMultiChoiceIconSurveySectionItemText.setText(iconsList.get(position).getText());
        // Check state and highlight are set again on every bind, because a recycled row still
        // shows the state of the option it last displayed.
        boolean checked = checkedOptions.contains(iconsList.get(position));
        holder.ctvMultiChoiceIconSurveySectionItemText.setChecked(checked);
        row.setBackgroundColor(getContext().getResources().getColor(checked ? R.color.disabled_week_background : android.R.color.transparent));

        final View finalRow = row;

        // Tapping a row toggles its checked state and highlights it while checked
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.ctvMultiChoiceIconSurveySectionItemText.setChecked(!holder.ctvMultiChoiceIconSurveySectionItemText.isChecked());

                // The toggled view state decides whether the option joins or leaves
                // checkedOptions, which keeps the set and the visible row in step.
                if (holder.ctvMultiChoiceIconSurveySectionItemText.isChecked()) {
                    checkedOptions.add(iconsList.get(position));
                    finalRow.setBackgroundColor(getContext().getResources().getColor(R.color.disabled_week_background));
                } else {
                    checkedOptions.remove(iconsList.get(position));
                    finalRow.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
                }
            }
        });

        MultiChoiceWithIconSurveyOption option = iconsList.get(position);

        // The local resource id, the icon URL and a fallback drawable all go to Utils.loadImage
        // for this row's image view.
        int localResId = option.getLocalResourceId(getContext());

        Utils.loadImage(getContext(), localResId, holder.ivMultiChoiceIconSurveySectionItemImage, option.getIconUrl(), R.drawable.ic_refresh_green_24dp);

        return row;
    }
}

/*
 * Binds survey options to checkable text rows and reuses inflated rows through a holder kept in
 * each row's tag. The checked state is read from each option's own isChecked flag, and no click
 * handling is set up here. The shown check marks therefore change only when the options change and
 * the list is bound again.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.alveren.habits.R;
import com.alveren.habits.virtualcoach.MultiChoiceSurveyOption;

import java.util.List;

public class MultiChoiceSurveySectionAdapter extends ArrayAdapter<MultiChoiceSurveyOption> {

    static class MultiChoiceSurveySectionItemHolder {
        CheckedTextView ctvMultiChoiceSurveySectionItemText;
    }

    private Context mContext;
    /**
     * Same list that the base adapter receives; getCount and getView both read from it.
     */
    List<MultiChoiceSurveyOption> optionList;

    public MultiChoiceSurveySectionAdapter(Context context, int resource, List<MultiChoiceSurveyOption> objects) {
        super(context, resource, objects);
        mContext = context;
        optionList = objects;
    }

    public int getCount() {
        return optionList.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        MultiChoiceSurveySectionItemHolder holder = null;
        View row = view;

        // A row is inflated only when no recycled row is offered; a recycled row brings its holder
        // with it.
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.multi_choice_survey_section_list_item, parent, false);

            holder = new MultiChoiceSurveySectionItemHolder();

            holder.ctvMultiChoiceSurveySectionItemText = (CheckedTextView) row.findViewById(R.id.ctvMultiChoiceSurveySectionItemText);
            row.setTag(holder);
        } else {
            holder = (MultiChoiceSurveySectionItemHolder) row.getTag();
        }

        // Both branches set the state because a recycled row may still show the previous option's
        // check mark.
        if (optionList.get(position).isChecked()) {
            holder.ctvMultiChoiceSurveySectionItemText.setChecked(true);
        } else {
            holder.ctvMultiChoiceSurveySectionItemText.setChecked(false);
        }

        holder.ctvMultiChoiceSurveySectionItemText.setText(optionList.get(position).getText());

        return row;
    }
}

/*
 * Shows branching-question answer options as CheckedTextView rows, each displaying an option's
 * text. Rows always come from the single-choice survey item layout, whatever layout ID is passed
 * in, and a holder in each row's tag caches the CheckedTextView. This adapter only sets the text;
 * the checked state is left to the hosting list view.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.alveren.habits.R;
import com.alveren.habits.virtualcoach.BranchingQuestionOption;

import java.util.List;

public class BranchingQuestionSurveySectionAdapter extends ArrayAdapter<BranchingQuestionOption> {
    private Context mContext;
    private List<BranchingQuestionOption> optionList;


    /**
     * mLayoutResourceId only reaches the superclass. getView inflates a fixed layout instead.
     */
    public BranchingQuestionSurveySectionAdapter(Context mContext, int mLayoutResourceId, List<BranchingQuestionOption> optionList){
        super(mContext, mLayoutResourceId, optionList);

        this.mContext = mContext;
        this.optionList = optionList;
    }

    @Override
    public int getCount() {
        return optionList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SingleChoiceSurveySectionItemHolder holder = null;

        if ( convertView == null ) {
            // Gets the inflater as a system service, so any Context works here, not just an
            // Activity.
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate( R.layout.single_choice_survey_section_list_item,
                    parent, false);
            holder = new SingleChoiceSurveySectionItemHolder();
            holder.ctvSingleChoiceSurveySectionItemText = (CheckedTextView) convertView.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);
            convertView.setTag(holder);

        } else {
            // Recycled rows carry the holder stored when they were inflated.
            holder = (BranchingQuestionSurveySectionAdapter.SingleChoiceSurveySectionItemHolder)convertView.getTag();
        }

        // Only the option text is set on each bind. The check mark is not touched here.
        holder.ctvSingleChoiceSurveySectionItemText.setText(optionList.get(position).getText());
        return convertView;
    }

    static class SingleChoiceSurveySectionItemHolder{
        CheckedTextView ctvSingleChoiceSurveySectionItemText;
    }


}

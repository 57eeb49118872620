/*
 * Shows each single-choice survey option's text in a checkable row from
 * single_choice_survey_section_list_item. The count and the bound text both come from optionList,
 * the same list given to ArrayAdapter. A row is inflated only when none is recycled, and its text
 * view is kept in a holder stored in the tag so recycled rows skip findViewById.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.alveren.habits.R;
import com.alveren.habits.virtualcoach.SingleChoiceSurveyOption;

import java.util.List;

public class SingleChoiceSurveySectionAdapter extends
        ArrayAdapter<SingleChoiceSurveyOption> {

    private Context mContext;
    /**
     * Read by getCount and getView; changes to it show after notifyDataSetChanged.
     */
    private List<SingleChoiceSurveyOption> optionList;

    public SingleChoiceSurveySectionAdapter(Context mContext, int resourceLayout,
                                            List<SingleChoiceSurveyOption> optionList) {
        super(mContext, resourceLayout, optionList);
        this.mContext = mContext;
        this.optionList = optionList;
    }

    @Override
    public int getCount() {
        return this.optionList.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleChoiceSurveySectionItemHolder holder = null;
        // New rows are inflated and their text view cached; recycled rows reuse the holder from
        // the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.single_choice_survey_section_list_item, parent, false);

            holder = new SingleChoiceSurveySectionItemHolder();
            holder.ctvSingleChoiceSurveySectionItemText = (CheckedTextView) convertView.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);

            convertView.setTag(holder);
        } else {
            holder = (SingleChoiceSurveySectionItemHolder) convertView.getTag();
        }

        // Only the label is bound; which option is checked is left to the list's choice mode.
        holder.ctvSingleChoiceSurveySectionItemText.setText(optionList.get(position).getText());

        return convertView;
    }

    static class SingleChoiceSurveySectionItemHolder {
        CheckedTextView ctvSingleChoiceSurveySectionItemText;
    }


}

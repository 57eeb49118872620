/*
 * Shows each SingleChoiceWithImageSurveyOption as a checkable text row. It reuses the plain survey
 * layout and its ctvSingleChoiceSurveySectionItemText view, so only the option's text appears. The
 * count and the text both come from optionList, the list also handed to ArrayAdapter. A row is
 * inflated only when none is recycled, with its text view cached in a holder stored in the tag.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.alveren.habits.R;
import com.alveren.habits.virtualcoach.SingleChoiceWithImageSurveyOption;

import java.util.List;

public class SingleChoiceWithImageSectionAdapter extends
        ArrayAdapter<SingleChoiceWithImageSurveyOption> {

    private Context mContext;
    /**
     * The list read by both getCount and getView; keep them reading the same list so positions
     * always index a real item.
     */
    private List<SingleChoiceWithImageSurveyOption> optionList;

    public SingleChoiceWithImageSectionAdapter(Context mContext, int resourceLayout,
                                               List<SingleChoiceWithImageSurveyOption> optionList) {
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
        SingleChoiceWithImageSectionItemHolder holder = null;
        // Inflates a row and looks up its text view only when convertView is null; otherwise the
        // holder in the tag is reused.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.single_choice_survey_section_list_item, parent, false);

            holder = new SingleChoiceWithImageSectionItemHolder();
            holder.ctvSingleChoiceWithImageSectionItemText = (CheckedTextView) convertView.findViewById(R.id.ctvSingleChoiceSurveySectionItemText);

            convertView.setTag(holder);
        } else {
            holder = (SingleChoiceWithImageSectionItemHolder) convertView.getTag();
        }

        // Binds only getText, so the rows show no image.
        holder.ctvSingleChoiceWithImageSectionItemText.setText(optionList.get(position).getText());

        return convertView;
    }

    static class SingleChoiceWithImageSectionItemHolder {
        CheckedTextView ctvSingleChoiceWithImageSectionItemText;
    }


}

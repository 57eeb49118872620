/*
 * Shows each answer option's text in a checkable row from question_with_answer_section_list_item.
 * The count and the bound text both come from the optionList field, which holds the same list
 * handed to ArrayAdapter. getView inflates a row only when none is recycled, and keeps the row's
 * text view in a holder stored in the tag.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alveren.habits.R;
import com.alveren.habits.virtualcoach.AnswerOption;

import java.util.List;

public class QuestionWithAnswerSectionAdapter extends
        ArrayAdapter<AnswerOption> {

    private Context mContext;
    /**
     * Read by both getCount and getView, so items added to this list show once
     * notifyDataSetChanged is called.
     */
    private List<AnswerOption> optionList;

    public QuestionWithAnswerSectionAdapter(Context mContext, int resourceLayout,
                                            List<AnswerOption> optionList) {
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
        QuestionWithAnswerSectionItemHolder holder = null;
        // A null convertView means a fresh row: inflate it, look up the CheckedTextView once and
        // store the holder in the tag for later reuse.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.question_with_answer_section_list_item, parent, false);

            holder = new QuestionWithAnswerSectionItemHolder();
            holder.ctvQuestionWithAnswerSectionItemText = (CheckedTextView) convertView.findViewById(R.id.ctvQuestionWithAnswerSectionItemText);

            convertView.setTag(holder);
        } else {
            holder = (QuestionWithAnswerSectionItemHolder) convertView.getTag();
        }

        // Only the text is set here; whether the row is checked is left to the containing list's
        // choice mode.
        holder.ctvQuestionWithAnswerSectionItemText.setText(optionList.get(position).getText());

        return convertView;
    }

    static class QuestionWithAnswerSectionItemHolder {
        CheckedTextView ctvQuestionWithAnswerSectionItemText;
        ImageView ivAnswerStatus;
        LinearLayout llAnswerItem;
    }


}

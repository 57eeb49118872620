/*
 * Shows each AnswerWithExplanation's answer text in a checkable row. It reuses the
 * question_with_answer_section_list_item layout and its ctvQuestionWithAnswerSectionItemText view,
 * so these rows look the same as answer-option rows. The count and the bound text both come from
 * optionList. A row is inflated only when none is recycled, and its text view is cached in a
 * holder stored in the tag.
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
import com.alveren.habits.virtualcoach.AnswerWithExplanation;

import java.util.List;

public class QuestionWithExplanationSectionAdapter extends
        ArrayAdapter<AnswerWithExplanation> {

    private Context mContext;
    /**
     * The list both getCount and getView read; it is also passed to ArrayAdapter, so the two views
     * of the data match.
     */
    private List<AnswerWithExplanation> optionList;

    public QuestionWithExplanationSectionAdapter(Context mContext, int resourceLayout,
                                                 List<AnswerWithExplanation> optionList) {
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
        QuestionWithExplanationSectionItemHolder holder = null;
        // Inflates and caches the view lookup only for new rows; recycled rows return their holder
        // from the tag.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).
                    inflate(R.layout.question_with_answer_section_list_item, parent, false);

            holder = new QuestionWithExplanationSectionItemHolder();
            holder.ctvQuestionWithExplanationSectionItemText = (CheckedTextView) convertView.findViewById(R.id.ctvQuestionWithAnswerSectionItemText);

            convertView.setTag(holder);
        } else {
            holder = (QuestionWithExplanationSectionItemHolder) convertView.getTag();
        }

        // Binds getAnswer, not any explanation text, so only the answer appears in the row.
        holder.ctvQuestionWithExplanationSectionItemText.setText(optionList.get(position).getAnswer());

        return convertView;
    }

    static class QuestionWithExplanationSectionItemHolder {
        CheckedTextView ctvQuestionWithExplanationSectionItemText;
        ImageView ivAnswerStatus;
        LinearLayout llAnswerItem;
    }


}

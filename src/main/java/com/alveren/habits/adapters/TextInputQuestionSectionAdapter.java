/*
 * Shows a list of prompts, each beside a text box, and keeps what the user typed for each prompt
 * in an array indexed by list position so that answers survive row recycling. getView first saves
 * the text of a recycled row under the position it showed before. It then rebinds the row to its
 * new prompt and restores any earlier answer. A focus listener also saves the text when the box
 * loses focus.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.alveren.habits.R;

public class TextInputQuestionSectionAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private String[] optionList;
    /**
     * One slot per prompt, null until the user's text for that position is first saved.
     */
    private String[] answerList;

    public TextInputQuestionSectionAdapter(Context context, int resId, String[] optionList) {
        super(context, resId, optionList);
        this.mContext = context;
        this.optionList = optionList;
        this.answerList = new String[optionList.length];
    }

    @Override
    public int getCount() {
        return optionList.length;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        TextInputQuestionSectionItemHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.text_input_question_section_list_item,
                    parent, false);

            holder = new TextInputQuestionSectionItemHolder();

            holder.tvTextInputSectionText = (TextView) row.findViewById(R.id.tvTextInputSectionText);
            holder.etvTextInputSectionTextInput = (EditText) row.findViewById(R.id.etvTextInputSectionTextInput);

            row.setTag(holder);
        } else {
            holder = (TextInputQuestionSectionItemHolder) row.getTag();
        }

        // A recycled row still holds the text of its old position, so that text is stored before
        // the box is overwritten; new holders start at -1 and skip this. Example: a row that
        // showed position 0 and is reused for position 7 writes its text to answerList[0], then
        // shows answerList[7] or an empty box.
        if (holder.position >= 0 && holder.position < answerList.length) {
            answerList[holder.position] = holder.etvTextInputSectionTextInput.getText().toString();
        }
        holder.position = position;
        final EditText input = holder.etvTextInputSectionTextInput;

        holder.etvTextInputSectionTextInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b && position < answerList.length) {
                    answerList[position] = input.getText().toString();
                }
            }
        });

        holder.tvTextInputSectionText.setText(optionList[position]);
        input.setText(answerList[position] == null ? "" : answerList[position]);

        return row;

    }

    static class TextInputQuestionSectionItemHolder {
        TextView tvTextInputSectionText;
        EditText etvTextInputSectionTextInput;
        int position = -1;
    }
}

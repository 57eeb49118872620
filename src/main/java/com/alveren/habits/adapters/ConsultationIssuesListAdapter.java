/*
 * Shows a fixed array of consultation issues as rows the user can check or uncheck. Each row's
 * checked state lives in a boolean array parallel to the options, and it is reapplied every time a
 * row is bound, so recycled rows show the right state. Clicking anywhere on a row toggles its
 * entry and updates the check mark at once.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.alveren.habits.R;

public class ConsultationIssuesListAdapter extends ArrayAdapter<String> {
    private Context mContext;
    private String[] optionList;
    /**
     * Same length as optionList, and every entry starts out false. An index here matches the
     * option at the same index.
     */
    private boolean[] checkedItems;

    public ConsultationIssuesListAdapter(Context mContext, int mLayoutResourceId, String[] optionList){
        // The layout ID only reaches the superclass. Rows are inflated from
        // consultation_issues_list_item.
        super(mContext, mLayoutResourceId, optionList);

        this.mContext = mContext;
        this.optionList = optionList;
        this.checkedItems = new boolean[optionList.length];
    }

    @Override
    public int getCount() {
        return optionList.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ConsultationIssuesListItemHolder holder;
        if ( convertView == null ) {
            // Uses the inflater system service, so any Context type works.
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate( R.layout.consultation_issues_list_item,
                    parent, false);
            holder = new ConsultationIssuesListItemHolder();
            holder.ctvConsultationIssuesListItemText = (CheckedTextView) convertView.findViewById(R.id.ctvConsultationIssuesListItemText);
            convertView.setTag(holder);

        } else {
            holder = (ConsultationIssuesListItemHolder)convertView.getTag();
        }

        holder.ctvConsultationIssuesListItemText.setText(optionList[position]);
        // Restores the state kept for this position, overwriting whatever the recycled view showed
        // before.
        holder.ctvConsultationIssuesListItemText.setChecked(checkedItems[position]);
        // Set again on every bind. The checked state is kept per position in the adapter and
        // restored on the view each time it is bound.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored state, for example from false to true on the first tap, then
                // mirrors it onto the holder's CheckedTextView.
                checkedItems[position] = !checkedItems[position];
                holder.ctvConsultationIssuesListItemText.setChecked(checkedItems[position]);
            }
        });
        return convertView;
    }

    static class ConsultationIssuesListItemHolder{
        CheckedTextView ctvConsultationIssuesListItemText;
    }
}

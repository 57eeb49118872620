/*
 * Turns each Doctor into a row that shows the doctor's name, using the
 * physician_names_autocomplete_layout layout. getView inflates a row only when the list has no
 * recycled one to offer. It keeps the row's child views in a holder stored in the row's tag, so
 * later binds skip findViewById.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.R;
import com.alveren.habits.models.Doctor;

import java.util.List;

/**
 * Suggestion list of doctors. It counts and binds from the adapter's items: the list passed in, or
 * the suggestions its filter left, so changes to that list show after notifyDataSetChanged.
 */
public class PhysicianListAdapter extends ArrayAdapter<Doctor> {

    /**
     * Used only to reach the layout inflater service when a new row must be inflated.
     */
    private Context mContext;

    public PhysicianListAdapter(Context context, int textViewResourceId,
                                List<Doctor> objects) {
        super(context, textViewResourceId, objects);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means nothing is recycled, so a row is inflated and its holder built
        // once; otherwise the holder saved in the tag is reused.
        PhysicianListItemHolder holder = null;
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.physician_names_autocomplete_layout, parent, false);

            holder = new PhysicianListItemHolder();
            holder.tvPhysicianName = (TextView) convertView.findViewById(R.id.name);
            holder.ivPhysicianIcon = (ImageView) convertView.findViewById(R.id.icon);

            convertView.setTag(holder);
        } else {
            holder = (PhysicianListItemHolder) convertView.getTag();
        }

        // getItem reads the same ArrayAdapter storage that getCount counts, so every position
        // passed in here has an item.
        holder.tvPhysicianName.setText(getItem(position).getName());

        return convertView;

    }

    static class PhysicianListItemHolder {
        TextView tvPhysicianName;
        ImageView ivPhysicianIcon;
    }

}

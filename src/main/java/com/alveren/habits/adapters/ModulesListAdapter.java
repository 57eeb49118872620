/*
 * Lists diabetes sessions, each with its title, a "Session N" label counted from one, a done
 * marker once the session is complete, and an icon loaded with Glide. Rows reuse a holder kept in
 * the view tag, and every field is set again on each bind.
 */
package com.alveren.habits.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.alveren.habits.R;
import com.alveren.habits.models.DiabetesSession;

import java.util.List;

public class ModulesListAdapter extends ArrayAdapter<DiabetesSession> {

    private Context mContext;

    /**
     * The list that getCount and getView read. It is the same object handed to the superclass.
     */
    List<DiabetesSession> diabetesSessionsList;

    public ModulesListAdapter(Context context, int layoutResourceId, List<DiabetesSession> data) {
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.diabetesSessionsList = data;
    }

    /**
     * The count comes straight from the held list.
     */
    @Override
    public int getCount() {
        return diabetesSessionsList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ModulesListItemHolder holder = null;

        if (row == null) {
            // mContext must be an Activity for this cast to hold.
            LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
            row = inflater.inflate(R.layout.module_list_item, parent, false);

            holder = new ModulesListItemHolder();
            holder.tvModuleItemName = (TextView) row.findViewById(R.id.tvModuleItemName);
            holder.tvModuleItemSessionId = (TextView) row.findViewById(R.id.tvModuleItemSessionId);
            holder.tvModuleItemSessionStatus = (TextView) row.findViewById(R.id.tvModuleItemSessionStatus);
            holder.ivModuleItemIcon = (ImageView) row.findViewById(R.id.ivModuleItemIcon);
            row.setTag(holder);
        } else {

            holder = (ModulesListItemHolder) row.getTag();
        }
        // Both branches set the visibility and the text, because a reused row would otherwise keep
        // the previous session's done marker.
        if (diabetesSessionsList.get(position).isSessionDone(mContext)) {
            holder.tvModuleItemSessionStatus.setVisibility(View.VISIBLE);
            holder.tvModuleItemSessionStatus.setText(R.string.glucose_tracking_footer_button_done);
        } else {
            holder.tvModuleItemSessionStatus.setText("");
            holder.tvModuleItemSessionStatus.setVisibility(View.GONE);
        }
        holder.tvModuleItemName.setText(diabetesSessionsList.get(position).getTitle());
        // Numbering is by list position, e.g. position 0 shows "Session 1".
        holder.tvModuleItemSessionId.setText("Session " + (position + 1));
        // Glide keeps the source image in its disk cache, shows the placeholder while loading and
        // the error drawable on failure. Loading into the reused ImageView replaces any earlier
        // request made for that view.
        Glide.with(mContext)
                .load(diabetesSessionsList.get(position).getImageURL())
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.place_holder_icon_03)
                .placeholder(R.drawable.ic_refresh_green_24dp)
                .crossFade()
                .dontAnimate()
                .into(holder.ivModuleItemIcon);
        return row;
    }

    /**
     * Row views for one session, found once per inflated row and reused through the view tag.
     */
    static class ModulesListItemHolder {
        TextView tvModuleItemName;
        TextView tvModuleItemSessionId;
        TextView tvModuleItemSessionStatus;
        ImageView ivModuleItemIcon;
    }
}

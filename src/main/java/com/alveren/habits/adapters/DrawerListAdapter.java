/*
 * Builds the navigation drawer rows from an array of menu items, each showing a string and an
 * icon. During binding, the row at selectedPosition gets a highlight color and, for positions 0 to
 * 3, an active icon. The adapter also keeps references to that row's views and to row 0's label,
 * so callers can later reset the highlight through resetHomeTextView, resetHomeImageView and
 * setTextView. These references exist only after the matching rows have been bound.
 */
package com.alveren.habits.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.habits.Constants;
import com.alveren.habits.R;

/**
 * Navigation drawer menu. The row at selectedPosition is drawn as the current screen.
 */
public class DrawerListAdapter extends ArrayAdapter<Constants.DrawerMenuItem> {
    /**
     * Log tag, taken from the class's simple name.
     */
    private static String TAG = DrawerListAdapter.class.getSimpleName();
    private Context mContext;

    private Constants.DrawerMenuItem [] mDrawerMenuItems;
    private int mLayoutResourceId;
    /**
     * Fixed at construction. No method here changes which row is highlighted.
     */
    private int selectedPosition;
    /**
     * homeTextView, homeImageView and convert_view point into the selected row. tempHome points to
     * row 0's label. All of them stay null until the matching row is bound.
     */
    private TextView homeTextView;
    private ImageView homeImageView;
    private TextView tempHome;
    private View convert_view;

    public DrawerListAdapter(Context mContext, int mLayoutResourceId, Constants.DrawerMenuItem [] drawerMenuItems,int selectedPosition ) {

        super(mContext, mLayoutResourceId, drawerMenuItems );
        this.mContext = mContext;
        this.mDrawerMenuItems = drawerMenuItems;
        this.mLayoutResourceId = mLayoutResourceId;
        this.selectedPosition=selectedPosition;
        mContext.getSharedPreferences("Habits", Context.MODE_PRIVATE);

    }

    @Override
    public int getCount() {
        return mDrawerMenuItems.length;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row;
        final DrawerMenuItemHolder holder;
        if ( convertView == null ) {
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate( mLayoutResourceId, parent, false);
            holder = new DrawerMenuItemHolder();
            holder.tvDrawerMenuName = (TextView) row.findViewById(R.id.tvDrawerMenuName);
            holder.ivDrawerMenuIcon = (ImageView) row.findViewById(R.id.ivDrawerMenuIcon);
            row.setTag(holder);
        } else {
            holder = (DrawerMenuItemHolder)convertView.getTag();
            row = convertView;
        }
        // temp is used only in the debug log for the selected row.
        String temp=mDrawerMenuItems[position].toString();
        // Records row 0's label so setTextView can recolor it later.
        if(position==0){
            tempHome=holder.tvDrawerMenuName;
        }
                holder.tvDrawerMenuName.setText(mDrawerMenuItems[position].getStringRes());
        // Sets the normal icon first. For the selected row, setCurrentFragmentIcon may then swap
        // it for an active icon.
        holder.ivDrawerMenuIcon.setImageResource(mDrawerMenuItems[position].getIconRes());
        if(selectedPosition== position){
            Log.d(TAG, "The element in the current position is "+temp+" "+position);
            // Keeps the view passed in, which is null when this row was freshly inflated rather
            // than recycled.
            convert_view=convertView;
           homeImageView = holder.ivDrawerMenuIcon;
            homeTextView = holder.tvDrawerMenuName;
            // Every other row is reset to the drawer text color below, so a recycled row does not
            // keep the highlight.
            holder.tvDrawerMenuName.setTextColor(mContext.getResources().getColor(R.color.habits_green_meadows));
            setCurrentFragmentIcon(position,holder);

        } else {
            holder.tvDrawerMenuName.setTextColor(mContext.getResources().getColor(R.color.drawer_text_color));
        }
        return row;
    }

    /**
     * Only positions 0 to 3 have active icons. Any other selected position keeps the normal icon
     * set in getView.
     */
    private void setCurrentFragmentIcon(int position,DrawerMenuItemHolder holder){
        switch (position){
            case 0:
                holder.ivDrawerMenuIcon.setImageResource(R.drawable.drawable_menu_home_active_home);
                break;
            case 1:
                holder.ivDrawerMenuIcon.setImageResource(R.drawable.drawable_menu_library_active_icon);
                break;
            case 2:
                holder.ivDrawerMenuIcon.setImageResource(R.drawable.drawable_menu_report_active_icon);
                break;
            case 3:
                holder.ivDrawerMenuIcon.setImageResource(R.drawable.drawable_menu_settings_active_icon);
                break;
        }
    }

    static class DrawerMenuItemHolder{
        public TextView tvDrawerMenuName;
        public ImageView ivDrawerMenuIcon;
    }


    /**
     * Returns null until the row at selectedPosition has been bound.
     */
    public TextView getHomeTextView(){
        return homeTextView;
    }

    public ImageView getHomeImageView(){
        return homeImageView;
    }

    /**
     * homeTextView stays null until the row at selectedPosition has been bound, and calling
     * this before then throws.
     */
    public void resetHomeTextView(){
        homeTextView.setTextColor(mContext.getResources().getColor(R.color.drawer_text_color));

    }
    /**
     * Always sets the home icon, whichever row was selected, and throws if that row has not been
     * bound yet.
     */
    public void resetHomeImageView(){
        homeImageView.setImageResource(R.drawable.drawable_menu_home_icon);

    }

    /**
     * Null until the selected row is bound, and also null if that row was freshly inflated when it
     * was bound.
     */
    public View getConvertView(){
        return convert_view;
    }


    /**
     * Recolors row 0's label only when the given view's text equals "Home". Throws if row 0 has
     * not been bound yet.
     */
    public void setTextView(TextView txt){
        if(txt.getText().equals("Home")){
            tempHome.setTextColor(mContext.getResources().getColor(R.color.drawer_text_color));

        }
    }
}

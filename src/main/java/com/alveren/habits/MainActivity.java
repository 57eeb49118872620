/*
 * Dashboard screen built on BaseActivity whose own code handles drawer taps. For each tap it
 * removes the highlight from the previously tapped row, then highlights the new row, records it as
 * mCurrentDrawerItem and closes the drawer. Some items instead open an external page, a rating
 * flow or a community dialog. The previous row's text view, icon and menu item are kept in fields
 * between taps, and onCreate seeds them from the first row.
 */
package com.alveren.habits;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;

public class MainActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    SharedPreferences preferences;
    /**
     * Views of the row the last tap selected; the next tap resets their colour and icon.
     */
    TextView prevTextView = null;
    ImageView prevImageView = null;
    View view;

    /**
     * Only prevSelectedMenu gets an initial value; selectedMenu stays null until the first tap.
     * TRACKING pairs with the row captured in onCreate.
     */
    Constants.DrawerMenuItem selectedMenu, prevSelectedMenu = Constants.DrawerMenuItem.TRACKING;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences("Habits", MODE_PRIVATE);
        // Takes the views of row 0 from the adapter so the first tap has a previous row to reset;
        // without an adapter those fields stay null and both reset helpers do nothing.
        if (drawerListAdapter != null) {
            View view = drawerListAdapter.getView(0, drawerListAdapter.getConvertView(), lvDrawerMenuList);
            prevTextView = (TextView) view.findViewById(R.id.tvDrawerMenuName);
            prevImageView = (ImageView) view.findViewById(R.id.ivDrawerMenuIcon);
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    protected int getLayoutResourceId() {
        Log.d(TAG, "getLayoutResourceId: ");
        return R.layout.activity_dashboard;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The adapter's items are the menu enum values, so the switch runs on the tapped item
        // itself.
        selectedMenu = (Constants.DrawerMenuItem) adapterView.getAdapter().getItem(position);
        TextView tvMenuName = (TextView) view.findViewById(R.id.tvDrawerMenuName);
        ImageView ivDrawerMenuIcon = (ImageView) view.findViewById(R.id.ivDrawerMenuIcon);
        // The reset runs before the new row is styled, so tapping the highlighted row again leaves
        // it highlighted.
        changePrevMenuItem();
        changePrevMenuImageItem();
        switch (selectedMenu) {
            case TRACKING:
                mCurrentDrawerItem = Constants.DrawerMenuItem.TRACKING;
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_home", "", 1);
                mDrawerLayout.closeDrawer(llDashboardBody);
                tvMenuName.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                ivDrawerMenuIcon.setImageResource(R.drawable.drawable_menu_home_active_icon);
                break;

            // Only the text colour changes; changePrevMenuImageItem has no LESSONS case either, so
            // this icon is never swapped.
            case LESSONS:
                mCurrentDrawerItem = Constants.DrawerMenuItem.LESSONS;
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_lessons", "", 1);
                mDrawerLayout.closeDrawer(llDashboardBody);
                tvMenuName.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                break;
            case LIBRARY:
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_library", "", 1);
                mCurrentDrawerItem = Constants.DrawerMenuItem.LIBRARY;
                mDrawerLayout.closeDrawer(llDashboardBody);
                tvMenuName.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                ivDrawerMenuIcon.setImageResource(R.drawable.drawable_menu_library_active_icon);
                break;
            case REPORTS:
                mCurrentDrawerItem = Constants.DrawerMenuItem.REPORTS;
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_reports", "", 1);
                mDrawerLayout.closeDrawer(llDashboardBody);
                tvMenuName.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                ivDrawerMenuIcon.setImageResource(R.drawable.drawable_menu_report_active_icon);
                break;
            case SETTINGS:
                mCurrentDrawerItem = Constants.DrawerMenuItem.SETTINGS;
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_settings", "", 1);
                mDrawerLayout.closeDrawer(llDashboardBody);
                tvMenuName.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                ivDrawerMenuIcon.setImageResource(R.drawable.drawable_menu_settings_active_icon);
                break;
            case CONTACT:
                // Opens an external page through ACTION_VIEW, using a second address when the
                // Utils partner-user check passes. The row gets no highlight, but the next tap
                // still restores its inactive icon.
                mCurrentDrawerItem = Constants.DrawerMenuItem.CONTACT;
                mDrawerLayout.closeDrawer(llDashboardBody);
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_contact", "", 1);
                Uri htmlUri = Uri.parse("http://blog.wellness-app.example/disclaimer/");
                if (Utils.isMedtronicUser(getApplicationContext()))
                    htmlUri = Uri.parse("http://www.partner-clinic.example");
                Intent newIntent = new Intent(Intent.ACTION_VIEW, htmlUri);
                startActivity(newIntent);
                break;
            case RATE:
                mCurrentDrawerItem = Constants.DrawerMenuItem.RATE;
                mDrawerLayout.closeDrawer(llDashboardBody);
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_rate", "", 1);
                likeUs();
                break;
            // These five items share their handling: each becomes the current item and gets the
            // highlight colour, with no analytics event and no icon change.
            case MODULES:
            case APPOINTMENTS:
            case E_CONSULTATION:
            case CONSULTATION:
            case STORE:
                mCurrentDrawerItem = selectedMenu;
                mDrawerLayout.closeDrawer(llDashboardBody);
                tvMenuName.setTextColor(getResources().getColor(R.color.habits_green_meadows));
                break;
            case ABOUT_DOCTOR:
                mCurrentDrawerItem = Constants.DrawerMenuItem.ABOUT_DOCTOR;
                mDrawerLayout.closeDrawer(llDashboardBody);
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_about_doctor", "", 1);
                break;
            case COMMUNITY:
                // Shows the join dialog; like ABOUT_DOCTOR and RATE, this row is not highlighted.
                mDrawerLayout.closeDrawer(llDashboardBody);
                mCurrentDrawerItem = Constants.DrawerMenuItem.COMMUNITY;
                Utils.trackGoogleAnalyticsEvent("drawer_click", "drawer_click_community", "", 1);
                joinCommunityDialog();
                break;
        }

        // Stored after every branch, including those that set no highlight, so the next tap resets
        // this row.
        prevTextView = tvMenuName;
        prevImageView = ivDrawerMenuIcon;
        prevSelectedMenu = selectedMenu;
    }


    /**
     * Returns the previous row's text to the normal drawer colour.
     */
    public void changePrevMenuItem() {
        if (prevTextView != null) {
            prevTextView.setTextColor(getResources().getColor(R.color.drawer_text_color));
        }
    }

    /**
     * Restores the inactive icon according to the previously selected item. TRACKING is reset
     * through the adapter rather than prevImageView, and items without a case keep their current
     * icon.
     */
    public void changePrevMenuImageItem() {
        if (prevImageView != null) {
            switch (prevSelectedMenu) {
                case TRACKING:
                    drawerListAdapter.resetHomeImageView();
                    break;
                case LIBRARY:
                    prevImageView.setImageResource(R.drawable.drawable_menu_library_icon);
                    break;
                case REPORTS:
                    prevImageView.setImageResource(R.drawable.drawable_menu_report_icon);
                    break;
                case SETTINGS:
                    prevImageView.setImageResource(R.drawable.drawable_menu_settings_icon);
                    break;
                case CONTACT:
                    prevImageView.setImageResource(R.drawable.drawable_menu_contact_us_icon);
                    break;
                case RATE:
                    prevImageView.setImageResource(R.drawable.drawable_menu_rate_us_icon);
                    break;
            }
        }
    }
}

package com.alveren.habits;

import com.alveren.habits.fragments.AboutDoctorFragment;
import com.alveren.habits.fragments.AppointmentsFragment;
import com.alveren.habits.fragments.ConsultationFragment;
import com.alveren.habits.fragments.EConsultationFragment;
import com.alveren.habits.fragments.LessonsFragment;
import com.alveren.habits.fragments.ModulesFragment;
import com.alveren.habits.fragments.ReportsFragment;
import com.alveren.habits.fragments.SettingsFragment;
import com.alveren.habits.fragments.StoreFragment;
import com.alveren.habits.fragments.TrackingFragment;
import com.alveren.habits.fragments.VirtualCoachFragment;

public class Constants {

    /**
     * The navigation drawer's entries. Screen entries name the fragment BaseActivity instantiates;
     * action entries (contact, rate, community) have none and are handled in MainActivity.
     */
    public enum DrawerMenuItem {
        TRACKING(TrackingFragment.class.getName(), R.string.drawer_menu_home, R.drawable.drawable_menu_home_icon),
        LIBRARY(VirtualCoachFragment.class.getName(), R.string.title_library, R.drawable.drawable_menu_library_icon),
        REPORTS(ReportsFragment.class.getName(), R.string.reports, R.drawable.drawable_menu_report_icon),
        SETTINGS(SettingsFragment.class.getName(), R.string.drawer_menu_settings, R.drawable.drawable_menu_settings_icon),
        LESSONS(LessonsFragment.class.getName(), R.string.lessons, R.drawable.drawable_menu_library_icon),
        MODULES(ModulesFragment.class.getName(), R.string.drawer_menu_diabetes_modules, R.drawable.drawable_menu_library_icon),
        ABOUT_DOCTOR(AboutDoctorFragment.class.getName(), R.string.drawer_menu_about_doctor, R.drawable.drawable_menu_contact_us_icon),
        APPOINTMENTS(AppointmentsFragment.class.getName(), R.string.services, R.drawable.drawable_menu_contact_us_icon),
        E_CONSULTATION(EConsultationFragment.class.getName(), R.string.econsultation_title, R.drawable.drawable_menu_contact_us_icon),
        CONSULTATION(ConsultationFragment.class.getName(), R.string.drawer_menu_consultation, R.drawable.drawable_menu_contact_us_icon),
        STORE(StoreFragment.class.getName(), R.string.store, R.drawable.drawable_menu_library_icon),
        CONTACT(null, R.string.drawer_menu_contact, R.drawable.drawable_menu_contact_us_icon),
        RATE(null, R.string.drawer_menu_rate, R.drawable.drawable_menu_rate_us_icon),
        COMMUNITY(null, R.string.drawer_menu_community, R.drawable.drawable_menu_rate_us_icon);

        private final String fragmentName;
        private final int stringRes;
        private final int iconRes;

        DrawerMenuItem(String fragmentName, int stringRes, int iconRes) {
            this.fragmentName = fragmentName;
            this.stringRes = stringRes;
            this.iconRes = iconRes;
        }

        public String getFragmentName() {
            return fragmentName;
        }

        public int getStringRes() {
            return stringRes;
        }

        public int getIconRes() {
            return iconRes;
        }
    }
}

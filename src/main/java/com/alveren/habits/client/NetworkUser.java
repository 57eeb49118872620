/*
 * Holds the user as the server reports it. It is built from id, resource URI and username, then
 * filled through setters, setEducator and setBioData. save writes the collected values to the
 * "Habits" preferences and records the id and username in the local user row, so it should be
 * called only after all fields are set.
 */
package com.alveren.habits.client;

import android.content.Context;
import android.content.SharedPreferences;

import com.alveren.habits.models.User;
import com.alveren.habits.models.enums.Gender;

import java.util.Date;

/**
 * The user as the server describes it: account, educator and profile. save stores it where the
 * app reads it: the "Habits" preferences and the local user row.
 */
public class NetworkUser {

    /**
     * Kept as a string but parsed as an integer in save, so it must hold a decimal number.
     */
    private final String id;
    private final String resourceUri;
    private final String username;
    private Date dateJoined, lastLogin, firstLogin;
    private String email, firstName, lastName, fetchMetadata;
    /**
     * Another NetworkUser, of which save uses only the id, resource URI, username and names.
     */
    private NetworkUser educator;
    private int age;
    private Gender gender;
    private Integer heightFeet;
    private Double heightInches;
    private float weight;
    private boolean enableGlucoseMonitoring;
    private String cohortName, phoneNumber, therapy, regionId;

    public NetworkUser(String id, String resourceUri, String username) {
        this.id = id;
        this.resourceUri = resourceUri;
        this.username = username;
    }

    /**
     * All profile values arrive in one call. save treats a non-null firstLogin as the sign that
     * this call was made.
     */
    public void setBioData(int age, Gender gender, Integer heightFeet, Double heightInches, float weight, Date firstLogin,
                           boolean enableGlucoseMonitoring, String cohortName, String phoneNumber, String therapy, String regionId) {
        this.age = age;
        this.gender = gender;
        this.heightFeet = heightFeet;
        this.heightInches = heightInches;
        this.weight = weight;
        this.firstLogin = firstLogin;
        this.enableGlucoseMonitoring = enableGlucoseMonitoring;
        this.cohortName = cohortName;
        this.phoneNumber = phoneNumber;
        this.therapy = therapy;
        this.regionId = regionId;
    }

    /** Keys left unset (no profile, no educator) keep their stored values. */
    public void save(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("Habits", Context.MODE_PRIVATE).edit();
        // The id is written under two keys. A null email, first or last name removes its key,
        // since putString with null acts as remove.
        editor.putString("user_server_identifier", id).putString("user_id", id).putString("user_resource_uri", resourceUri)
                .putString("user_name", username).putString("email", email).putString("firstname", firstName)
                .putString("lastname", lastName);
        if (fetchMetadata != null) editor.putString("features_metadata", fetchMetadata);
        if (educator != null) {
            editor.putString("educator_id", educator.id).putString("educator_resource_uri", educator.resourceUri)
                    .putString("educator_username", educator.username);
            // The educator's display name is built as first and last name joined by one space, and
            // only when a first name is known.
            if (educator.firstName != null) editor.putString("educator_name", educator.firstName + " " + educator.lastName);
        }
        if (firstLogin != null) {
            editor.putLong("first_login_date", firstLogin.getTime()).putString("age", String.valueOf(age))
                    .putString("gender", gender.getDisplayString()).putString("phone", phoneNumber);
            if (heightFeet != null) editor.putString("height_feet", String.valueOf(heightFeet));
            if (heightInches != null) editor.putString("height_inches", String.valueOf(heightInches));
            // A weight of zero or less counts as not given and leaves any stored weight in place.
            if (weight > 0) editor.putString("initial_weight", String.valueOf(weight));
            if (cohortName != null) editor.putString("cohort_name", cohortName);
            if (therapy != null) editor.putString("insulin_therapy_id", therapy);
        }
        // apply writes the preferences in the background, so User.save below may run before they
        // reach disk.
        editor.apply();
        // Throws NumberFormatException when id is not numeric; by then the preferences edit has
        // already been applied.
        User.save(context, Integer.parseInt(id), username);
    }

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFetchMetadata() {
        return fetchMetadata;
    }

    public void setFetchMetadata(String fetchMetadata) {
        this.fetchMetadata = fetchMetadata;
    }

    public void setDateJoined(Date dateJoined) {
        this.dateJoined = dateJoined;
    }

    public void setLastLogin(Date lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setEducator(NetworkUser educator) {
        this.educator = educator;
    }

    public int getAge() {
        return age;
    }

    public float getWeight() {
        return weight;
    }

    public int getHeightFt() {
        // A missing height reads as 0 feet.
        return heightFeet == null ? 0 : heightFeet;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRegionId() {
        return regionId;
    }
}

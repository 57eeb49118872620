/*
 * Builds an appointment request from the booking form and user profile and sends it as a mail with
 * plain-text and HTML bodies. It also serves a fixed table of locations and their doctors. The
 * static block fills this table once, and the static lookups read it. submitAppointment runs the
 * parent hook first, then picks contact details from preferences, renders both bodies, attaches
 * one image per scanned document and sends the mail.
 */
package com.alveren.habits.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.alveren.habits.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Appointment extends AppointmentBase{
    /**
     * Built once in the static block and wrapped as unmodifiable, so callers cannot add or remove
     * locations. Each value is a fixed-size list from Arrays.asList, and some doctors are listed
     * under more than one location.
     */
    private static final Map<String,List<Doctor>> locationDoctorsMap;
    /**
     * Used for the date in the subject and in both bodies. The formatter is built without a
     * locale, so the month abbreviation follows the device locale.
     */
    private static final String DATE_FORMAT = "dd MMM yyyy";
    private static final String TIME_FORMAT = "hh:mm a";

    /**
     * Written into the message only for an existing patient with a non-empty id.
     */
    private String patientId;

    private Boolean isNewPatient;

    public String getPatientId() {
        return patientId;
    }

    public Boolean getIsNewPatient() {
        return isNewPatient;
    }

    /**
     * Returns the shared fixed-size list, or null for any location that is not a key in the table,
     * for example a mistyped name.
     */
    public static List<Doctor> getDoctorsByLocation(String location) {
        return locationDoctorsMap.get(location);
    }

    /**
     * Copies the keys into a new list, so callers may change it freely. The order follows HashMap
     * iteration, not the order used in the static block.
     */
    public static List<String> getLocations() {
        List<String> locationsList = new ArrayList<>();
        locationsList.addAll(locationDoctorsMap.keySet());
        return locationsList;
    }


    public Appointment(String location, String physician, Date date, String comment, List<ScannedDocument> scannedDocuments, Boolean isNewPatient, String patientId) {
        super(location, physician, date, comment, scannedDocuments);
        this.isNewPatient = isNewPatient;
        this.patientId = patientId;
    }

    /**
     * Sends the request using whatever contact details preferences hold at call time. Missing
     * profile values fall back to the defaults below.
     */
    public void submitAppointment(Context context) {

        super.submitAppointment(context);

        SharedPreferences preferences = context.getSharedPreferences("Habits", Context.MODE_PRIVATE);

        String email = preferences.getString("email", "");
        String firstName = preferences.getString("firstname", "Habits");
        String lastName = preferences.getString("lastname", "User");
        String mobileNumber = preferences.getString("phone", "0");

        // Trial users take every contact value from the trial keys instead. Last name is blanked,
        // so the joined name keeps a trailing space, for example "Sam ".
        if(Utils.isFreeUser(context)) {
            email = preferences.getString("trial_user_email","");
            firstName = preferences.getString("trial_user_name","");
            mobileNumber = preferences.getString("trial_user_phone","");
            lastName = "";
        }

        String message = toEmailString(email, firstName + " " + lastName, mobileNumber);
        String htmlMessage = toHTML(email,firstName + " " + lastName,mobileNumber);

        List<MandrillEmailRecipient> recipients = new ArrayList<>();
        recipients.add(new MandrillEmailRecipient("desk@clinic.example", "Clinic Desk", MandrillEmailRecipient.Type.TO));
        recipients.add(new MandrillEmailRecipient("staff@company.example", "Staff Member", MandrillEmailRecipient.Type.BCC));

        List<MandrillImageAttachment> attachments = new ArrayList<>();

        // Adds one attachment per scanned document, named after its type plus ".jpg", for example
        // a type printing as REPORT gives "REPORT.jpg". Two documents of the same type therefore
        // share a file name.
        for(ScannedDocument scannedDocument : getScannedDocuments()) {
            attachments.add(new MandrillImageAttachment("image/jpg", scannedDocument.getType().toString() + ".jpg", scannedDocument.getImageUrl()));
        }


        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);
        // Subject has the form "[APPOINTMENT] Centre - <location> on <dd MMM yyyy> by <first
        // name>". The sender address is used both as the from address and as the reply address.
        MandrillEmail mandrillEmail = new MandrillEmail(htmlMessage,message,
                "[APPOINTMENT] Centre - " + getLocation() + " on " + formatter.format(getDate()) + " by " + firstName,
                email, firstName + " " + lastName, recipients, email, attachments);
        mandrillEmail.send();
    }

    /**
     * Builds the plain-text body as label and value pairs, each on its own line. The comment goes
     * last with no trailing newline.
     */
    public String toEmailString(String email,String name, String mobile) {

        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("Hi, " + "\n");

        stringBuffer.append("Requesting an appointment as per details below " + "\n");
        stringBuffer.append("Name " + "\n" + name + "\n");
        stringBuffer.append("Email " + "\n" + email + "\n");
        stringBuffer.append("Mobile Number " + "\n" +mobile +"\n");

        stringBuffer.append("Patient Type " + "\n" + (getIsNewPatient() ? "New Patient":"Existing Patient") +"\n");

        // The id line appears only when all three tests pass. A new patient, or an existing one
        // with a null or "" id, gets no id line.
        if(!getIsNewPatient() && getPatientId()!= null && getPatientId().length()>0) {
            stringBuffer.append("Patient M Id " + "\n" + getPatientId() +"\n");
        }

        stringBuffer.append("Preferred location " + "\n" + getLocation() + "\n");
        stringBuffer.append("Preferred  Appointment Date " + "\n" + formatter.format(getDate()) + "\n");
        stringBuffer.append("Comments " + "\n" + getComment());

        return stringBuffer.toString();
    }

    /**
     * Holds the same fields in the same order as toEmailString, with bold labels and <br/> breaks
     * instead of newlines. Both bodies then go into one mail.
     */
    public String toHTML(String email,String name, String mobile) {

        SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT);

        StringBuffer stringBuffer = new StringBuffer();

        stringBuffer.append("Hi, " + "<br/>");

        stringBuffer.append("Requesting an appointment as per details below " + "<br/><br/>");
        stringBuffer.append("<b>Name </b>"  + " <br/>" + name + "<br/>");
        stringBuffer.append("<b>Email </b>" + " <br/>" + email + "<br/>");
        stringBuffer.append("<b> Mobile Number </b>"  + " <br/>" + mobile + "<br/>");

        stringBuffer.append("<b> Patient Type </b> " +  " <br/>" + (getIsNewPatient() ? "New Patient":"Existing Patient") + "<br/>");

        if(!getIsNewPatient() && getPatientId()!= null && getPatientId().length()>0) {
            stringBuffer.append("<b> Patient M Id </b>"  + " <br/>" + getPatientId() + "<br/>");
        }

        stringBuffer.append("<b> Preferred location </b>"  + " <br/>" + getLocation() + "<br/>");
        stringBuffer.append("<b> Preferred  Appointment Date </b>"  + " <br/>" + formatter.format(getDate()) + "<br/>");
        stringBuffer.append("<b> Comments </b>"  + " <br/>" + getComment());

        return stringBuffer.toString();
    }

    static {
        // Keys must match the location strings chosen in the UI exactly, because
        // getDoctorsByLocation does an exact HashMap lookup.
        Map<String, List<Doctor>> map = new HashMap<>();
        map.put("Gopalapuram(Chennai)", Arrays.asList(new Doctor("Dr. Example 01",""),new Doctor("Dr. Example 02",""),
                new Doctor("Dr. Example 03",""),new Doctor("Dr. Example 04",""),
                new Doctor("Dr. Example 05",""),new Doctor("Dr. Example 06",""),
                new Doctor("Dr. Example 07",""),new Doctor("Dr. Example 08",""),
                new Doctor("Dr. Example 09",""),new Doctor("Dr. Example 10",""),
                new Doctor("Dr. Example 11","")));
        map.put("Annanagar(Chennai)", Arrays.asList(new Doctor("Dr. Example 12",""),new Doctor("Dr. Example 13","")));
        map.put("Tambaram(Chennai)", Arrays.asList(new Doctor("Dr. Example 14","") ,new Doctor("Dr. Example 15",""),new Doctor("Dr. Example 16","")));
        map.put("Vadapalani(Chennai)", Arrays.asList(new Doctor("Dr. Example 17","")));
        map.put("Adyar(Chennai)", Arrays.asList(new Doctor("Dr. Example 06",""),new Doctor("Dr. Example 18","")));
        map.put("OMR(Chennai)", Arrays.asList(new Doctor("Dr. Example 19",""),new Doctor("Dr. Example 20","")));
        map.put("Porur(Chennai)",Arrays.asList(new Doctor("Dr. Example 21","")));
        map.put("Avadi(Chennai)",Arrays.asList(new Doctor("Dr. Example 22",""),new Doctor("Dr. Example 23","")));
        map.put("Gudiyatham(Vellore)",Arrays.asList(new Doctor("Dr. Example 24","")));
        map.put("Chunampet(Kancheepuram)", Arrays.asList(new Doctor("Dr. Example 25","")));
        map.put("Coimbatore", Arrays.asList(new Doctor("Dr. Example 26",""),new Doctor("Dr. Example 27","")));
        map.put("Madurai", Arrays.asList(new Doctor("Dr. Example 28",""),new Doctor("Dr. Example 29","")));
        map.put("Puduchery", Arrays.asList(new Doctor("Dr. Example 30",""), new Doctor("Dr. Example 31","")));
        map.put("Hyderabad",Arrays.asList(new Doctor("Dr. Example 32",""),new Doctor("Dr. Example 33",""),new Doctor("Dr. Example 34",""),
                new Doctor("Dr. Example 35",""),new Doctor("Dr. Example 36","")));
        map.put("Goa (Panjim)", Arrays.asList(new Doctor("Dr. Example 37","")));
        map.put("Bhubhaneshwar", Arrays.asList(new Doctor("Dr. Example 38","")));
        map.put("Muscat", Arrays.asList(new Doctor("Dr. Example 30",""),new Doctor("Dr. Example 39",""),
                new Doctor("Dr. Example 40","")));
        locationDoctorsMap = Collections.unmodifiableMap(map);
    }
}

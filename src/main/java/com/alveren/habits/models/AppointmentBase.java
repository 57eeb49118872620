/*
 * Holds the shared booking fields (location, physician, date, comment, scanned documents) and an
 * empty submit hook that subclasses override to do the sending.
 */
package com.alveren.habits.models;

import android.content.Context;

import java.util.Date;
import java.util.List;

public abstract class AppointmentBase {

    private String location;
    private String physician;
    private Date date;
    private String comment;
    private List<ScannedDocument> scannedDocuments;

    public String getLocation() {
        return location;
    }

    public String getPhysician() {
        return physician;
    }

    public Date getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }

    public List<ScannedDocument> getScannedDocuments() {
        return scannedDocuments;
    }

    public AppointmentBase(String location, String physician, Date date, String comment, List<ScannedDocument> scannedDocuments) {
        this.location = location;
        this.physician = physician;
        this.date = date;
        this.comment = comment;
        this.scannedDocuments = scannedDocuments;
    }

    /**
     * Does nothing here. Subclasses override it and call it first, so any shared pre-submit step
     * added here runs before their own sending.
     */
    public void submitAppointment(Context context) {

    }
}

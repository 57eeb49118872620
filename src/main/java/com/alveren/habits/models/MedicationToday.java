/*
 * Represents one medication dose and reads or writes whether it was taken through
 * MedicationLogger. isMedicationTaken looks up the logger record for this dose's time and id.
 * updateMedicationStatus builds a logger entry for the same time and id, adds ContentValues, and
 * hands both to updateOrInsert. Both calls are keyed on time and uniqueId, so after setTime a dose
 * reads and writes a different record.
 */
package com.alveren.habits.models;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.alveren.habits.models.enums.DosageUnitType;
import com.alveren.habits.models.enums.InstructionsType;
import com.alveren.habits.models.enums.MedicationType;
import com.alveren.habits.models.enums.SyncStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class MedicationToday{

    private UUID uniqueId;
    private String medicationName;
    private MedicationType medicationType;
    /**
     * Dose time; together with uniqueId it selects the MedicationLogger record used by both the
     * lookup and the update.
     */
    private Date time;
    private DosageUnitType dosageUnitType;
    private int dosageValue;
    private InstructionsType instructionsType;


    public MedicationToday(UUID uniqueId, String medicationName, MedicationType medicationType, Date time, DosageUnitType dosageUnitType, int dosageValue, InstructionsType instructionType) {
        this.uniqueId = uniqueId;
        this.medicationName = medicationName;
        this.medicationType = medicationType;
        this.time = time;
        this.dosageUnitType = dosageUnitType;
        this.dosageValue = dosageValue;
        this.instructionsType = instructionType;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public MedicationType getMedicationType() {
        return medicationType;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    public DosageUnitType getDosageUnitType() {
        return dosageUnitType;
    }

    public int getDosageValue() {
        return dosageValue;
    }

    public InstructionsType getInstructionsType() {
        return instructionsType;
    }

    /**
     * Compares all seven fields, enums by identity and nullable objects with null-safe equals, the
     * same fields that hashCode folds in.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MedicationToday that = (MedicationToday) o;

        if (dosageValue != that.dosageValue) return false;
        if (uniqueId != null ? !uniqueId.equals(that.uniqueId) : that.uniqueId != null)
            return false;
        if (medicationName != null ? !medicationName.equals(that.medicationName) : that.medicationName != null)
            return false;
        if (medicationType != that.medicationType) return false;
        if (time != null ? !time.equals(that.time) : that.time != null) return false;
        if (dosageUnitType != that.dosageUnitType) return false;
        return instructionsType == that.instructionsType;

    }

    /**
     * Folds each field into the hash with the usual multiply-by-31 step, with nulls counting as 0.
     * Because setTime can change time, the hash changes too, so an instance must not be mutated
     * while it sits in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = uniqueId != null ? uniqueId.hashCode() : 0;
        result = 31 * result + (medicationName != null ? medicationName.hashCode() : 0);
        result = 31 * result + (medicationType != null ? medicationType.hashCode() : 0);
        result = 31 * result + (time != null ? time.hashCode() : 0);
        result = 31 * result + (dosageUnitType != null ? dosageUnitType.hashCode() : 0);
        result = 31 * result + dosageValue;
        result = 31 * result + (instructionsType != null ? instructionsType.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MedicationToday{" +
                "uniqueId='"+ uniqueId +
                ", medicationName='" + medicationName + '\'' +
                ", medicationType='" + medicationType +
                ", time=' " + time +
                ", dosageUnitType=" + dosageUnitType +
                ", dosageValue=" + dosageValue +
                ", instructionType=" + instructionsType +
                '}';
    }

    /**
     * Returns true only when a logger record exists for this time and id and its is-taken flag
     * equals 1; a missing record or any other flag value gives false.
     */
    public boolean isMedicationTaken(Context context){
        MedicationLogger medicationLogger = MedicationLogger.isRecordForMedicationEvent(this.time, this.uniqueId.toString(), context, false);
        boolean taken = false;

        if(medicationLogger != null) {
            if (medicationLogger.getIsTaken() == 1)
                taken = true;

        }

        Log.d("MedicationToday","isMedicationTaken: "+this.getMedicationName()+" "+taken);

        return taken;
    }

    /**
     * Writes the taken flag for the given dose. The logger entry carries 1 or 0 and empty strings
     * for its last two arguments, while the ContentValues repeat the flag as a boolean, reset
     * sync_status to NEVER_SYNCED and stamp date_updated with the current time.
     */
    public static void updateMedicationStatus(boolean medicationTaken, MedicationToday medicationToday, Context context) {
        MedicationLogger medicationLogger;
        ContentValues values;
        Log.d("MedicationToday","updateMedicationStatus: "+medicationToday.getTime().toString());
        if (medicationTaken) {
            medicationLogger = new MedicationLogger(medicationToday.getUniqueId().toString(), medicationToday.getMedicationName(), medicationToday.getTime(), 1, "", "");
        } else {
            medicationLogger = new MedicationLogger(medicationToday.getUniqueId().toString(), medicationToday.getMedicationName(), medicationToday.getTime(), 0, "", "");
        }
        values = new ContentValues();
        // Formats the update stamp in UTC with a fixed US locale, so the stored text has the same
        // layout and zone whatever the device settings are.
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat outputFormat = new SimpleDateFormat(dateFormat, Locale.US);
        outputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        values.put("sync_status", SyncStatus.NEVER_SYNCED.getCode());
        values.put("is_taken", medicationTaken);
        values.put("date_updated", outputFormat.format(new Date()));
        medicationLogger.updateOrInsert(context, true, values);
    }
}

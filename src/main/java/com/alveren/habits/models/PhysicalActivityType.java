package com.alveren.habits.models;

import android.content.Context;

import com.alveren.habits.Utils;
import com.alveren.habits.virtualcoach.Section;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model class to load physical activities from the asset JSON
 * and map them to user selected values in the physical activity reminder.
 */
public class PhysicalActivityType {

    private String physicalActivityId;
    private String physicalActivityName;
    private int physicalActivityCode;
    private int physicalActivityConversionFactor;
    private String physicalActivityImage;
    private int physicalActivityMode;

    public PhysicalActivityType( String physicalActivityId, String physicalActivityName, int physicalActivityCode, int physicalActivityConversionFactor, String physicalActivityImage, int physicalActivityMode ){
        this.physicalActivityId = physicalActivityId;
        this.physicalActivityName = physicalActivityName;
        this.physicalActivityCode = physicalActivityCode;
        this.physicalActivityConversionFactor = physicalActivityConversionFactor;
        this.physicalActivityImage = physicalActivityImage;
        this.physicalActivityMode = physicalActivityMode;
    }

    public String getPhysicalActivityId(){
        return physicalActivityId;
    }

    public String getPhysicalActivityName(){
        return physicalActivityName;
    }

    public int getPhysicalActivityCode(){
        return physicalActivityCode;
    }

    public int getPhysicalActivityConversionFactor(){
        return physicalActivityConversionFactor;
    }

    public String getPhysicalActivityImage(){
        return physicalActivityImage;
    }

    public int getPhysicalActivityMode(){
        return physicalActivityMode;
    }

    /**
     * Reads a json asset in the assets directory
     * which has details about physical activities
     * and loads into a model object.
     * @param context Application context.
     * @return list of activity types.
     */
    public static List<PhysicalActivityType> getDisplayValues( Context context ){
        List<PhysicalActivityType> physicalActivityTypes = new ArrayList<PhysicalActivityType>();
        // The asset is read and parsed on every call, and getType calls this, so every lookup
        // re-reads the file.
        String physicalActivitiesJson = Utils.loadJSONFromAsset( context, "physical_activity.json" );
        context.getSharedPreferences("Habits", Context.MODE_PRIVATE);
        // A malformed entry stops the loop, but the types parsed before it are still returned. A
        // document that cannot be parsed yields an empty list.
        try{
            JSONObject jsonObject = new JSONObject( physicalActivitiesJson );
            JSONArray jsonArray = jsonObject.getJSONArray( "physical_activities" );
            for( int i=0;i<jsonArray.length();i++ ){
                JSONObject typeObject = jsonArray.getJSONObject( i );
                physicalActivityTypes.add( new PhysicalActivityType(typeObject.getString("activityId"),typeObject.getString("activityName"),typeObject.getInt("activityCode"),typeObject.getInt("activityConversionFactor"),typeObject.getString("activityImage"),typeObject.getInt("activityMode") ));
            }
        } catch( JSONException e ){
            e.printStackTrace();
        }
        return physicalActivityTypes;
    }

    /**
     * Returns the URL of the activity image.
     * @return String
     */
    public String getIconUrl(){
        // The image name is appended directly with no separator added, so BASE_IMAGE_URL must
        // already end with one.
        return Section.BASE_IMAGE_URL+getPhysicalActivityImage();
    }

    /**
     * Fetches an activity type for an activity code.
     * @param code activity code for which type is to be fetched.
     * @param context Application context.
     * @return Activity Type
     */
    public static PhysicalActivityType getType(int code, Context context){
        // An unknown code returns the walking type from getFitPhysicalActivityType, never null.
        List<PhysicalActivityType> physicalActivityTypeList = getDisplayValues( context );
        for( PhysicalActivityType type: physicalActivityTypeList ){
            if( type.getPhysicalActivityCode() == code )
                return type;
        }
        return getFitPhysicalActivityType();
    }

    @Override
    public String toString() {
        return "name "+getPhysicalActivityName()+"mode "+getPhysicalActivityMode()+"code "+getPhysicalActivityCode()+"conversion "+getPhysicalActivityConversionFactor();
    }

    /**
     * Built in code rather than read from the asset, so it is available even when the asset yields
     * no types. Each call returns a new instance.
     */
    public static PhysicalActivityType getFitPhysicalActivityType(){
        return new PhysicalActivityType("WALKING-FIT","Walking",10000,1,"walking.png",0);
    }
}

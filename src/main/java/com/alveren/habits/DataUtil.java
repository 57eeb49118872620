package com.alveren.habits;

import android.content.Context;

import com.alveren.habits.models.FoodInfo;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

/**
 * Date and food-data helpers, and the entry points of the decoder for the encrypted food
 * catalogue. No key ships with the project: getKey returns none and getDecryptCipher gives a
 * cipher that is never initialised, so the encrypted asset and encrypted nutrition values are not
 * read. Regions whose values are stored plain (Singapore) are unaffected.
 */
public class DataUtil {

    /** True when both dates fall on the same calendar day. */
    public static boolean compareDatesDay(Date first, Date second) {
        return DateUtils.removeTime(first).equals(DateUtils.removeTime(second));
    }

    /**
     * Daily calorie and fat averages, {calories, fats}, over the days whose calorie total reaches
     * HabitsConstants.CALORIE_AVERAGE_CUTOFF; {0, 0} when no day does.
     */
    public static float[] getAverages(List<FoodInfo> foodInfos) {
        Map<Date, List<FoodInfo>> days = new HashMap<>();
        for (FoodInfo info : foodInfos) {
            Date day = DateUtils.removeTime(info.getDateRecorded());
            if (!days.containsKey(day)) days.put(day, new ArrayList<FoodInfo>());
            days.get(day).add(info);
        }
        float calories = 0, fats = 0;
        int count = 0;
        for (List<FoodInfo> day : days.values()) {
            Double[] metrics = FoodInfo.getFoodSummaryMetrics(day);
            if (metrics[0] >= HabitsConstants.CALORIE_AVERAGE_CUTOFF) {
                calories += metrics[0];
                fats += metrics[1];
                count++;
            }
        }
        return count == 0 ? new float[]{0, 0} : new float[]{calories / count, fats / count};
    }

    public static SecretKey getKey(Context context) {
        return null;
    }

    public static Cipher getDecryptCipher(SecretKey key) throws GeneralSecurityException {
        return Cipher.getInstance("AES");
    }
}

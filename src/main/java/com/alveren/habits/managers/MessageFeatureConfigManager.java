/*
 * Loads the messaging feature definition from the bundled asset "features/messaging.json" into a
 * MessagingFeature held by one shared instance. getInstance creates that instance, and its
 * constructor runs reloadConfiguration. That method reads the asset, parses it with Gson and fills
 * one configuration slot per entry, choosing the concrete plan class from each entry's data.type
 * string. getMessagingFeature returns whatever the last load produced; it may be null if the first
 * load failed or there was no context.
 */
package com.alveren.habits.managers;

import android.content.Context;

import com.google.gson.JsonObject;
import com.alveren.habits.Utils;
import com.alveren.habits.models.features.BaseFeatureConfiguration;
import com.alveren.habits.models.features.messaging.MessagingFeature;
import com.alveren.habits.models.features.messaging.MessagingFeatureAsset;
import com.alveren.habits.models.features.messaging.MessagingPlanType;
import com.alveren.habits.models.features.messaging.plans.MessagingLimitByNumber;
import com.alveren.habits.models.features.messaging.plans.MessagingLimitByPeriod;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MessageFeatureConfigManager {
    private static MessageFeatureConfigManager messageFeatureConfigManager;
    private Context context;
    private MessagingFeature messagingFeature;

    /**
     * A null context replaces the shared instance with a new one that has no context, so it loads
     * nothing and getMessagingFeature returns null. A non-null context is used only when no
     * instance exists yet; later contexts are ignored.
     */
    public static MessageFeatureConfigManager getInstance(Context context){
        if (context == null) {
            messageFeatureConfigManager = new MessageFeatureConfigManager(context);
        } else {
            if (messageFeatureConfigManager == null) {
                messageFeatureConfigManager = new MessageFeatureConfigManager(context);
            }
        }
        return messageFeatureConfigManager;
    }

    private MessageFeatureConfigManager(Context context) {
        this.context = context;
        // On a freshly built object messagingFeature is still null, so construction always
        // triggers a load.
        if (messagingFeature == null) {
            reloadConfiguration();
        }
    }

    /**
     * Does nothing without a context. Any exception is printed and swallowed, leaving
     * messagingFeature as far as it got; causes include a missing asset, malformed JSON, or an
     * entry lacking data or type. Returns this, so calls can chain, as in
     * getInstance(ctx).reloadConfiguration().getMessagingFeature().
     */
    public MessageFeatureConfigManager reloadConfiguration(){
         if (context != null) {
             try {
                 StringBuilder buf = new StringBuilder();
                 InputStream json = context.getAssets().open("features/messaging.json");
                 BufferedReader in =
                         new BufferedReader(new InputStreamReader(json));
                 try {
                     String str;
                     // readLine drops line terminators, so the lines are joined without newlines
                     // before parsing.
                     while ((str = in.readLine()) != null) {
                         buf.append(str);
                     }
                 } finally {
                     in.close();
                 }
                 JsonObject jsonObject = Utils.gson.fromJson(buf.toString(), JsonObject.class);
                  MessagingFeatureAsset messagingFeatureAsset = Utils.gson.fromJson(jsonObject, MessagingFeatureAsset.class);
                  // The array is sized to the number of asset entries. An entry whose type matches
                  // neither plan leaves a null slot at its index instead of being dropped.
                  messagingFeature = new MessagingFeature(messagingFeatureAsset.getId(), new BaseFeatureConfiguration[messagingFeatureAsset.getConfigurations().length]);
                  JsonObject[] jsonArray = messagingFeatureAsset.getConfigurations();
                  int count=0;
                  for (JsonObject jsonElement : jsonArray) {
                      // The entry's data.type string is compared with each plan's
                      // getMessagingPlanType value. The matching class is built from the whole
                      // entry, and setType then stores the enum constant on the parsed data.
                      if (jsonElement.get("data").getAsJsonObject().get("type").getAsString().equals(MessagingPlanType.LIMIT_BY_NUMBER.getMessagingPlanType())) {
                          messagingFeature.getConfigurations()[count] = Utils.gson.fromJson(jsonElement.toString(), MessagingLimitByNumber.class);
                          messagingFeature.getConfigurations()[count].getData().setType(MessagingPlanType.LIMIT_BY_NUMBER);
                      } else if (jsonElement.get("data").getAsJsonObject().get("type").getAsString().equals(MessagingPlanType.LIMIT_BY_PERIOD.getMessagingPlanType())) {
                          messagingFeature.getConfigurations()[count] = Utils.gson.fromJson(jsonElement.toString(), MessagingLimitByPeriod.class);
                          messagingFeature.getConfigurations()[count].getData().setType(MessagingPlanType.LIMIT_BY_PERIOD);
                      }
                      // count advances for every entry, matched or not, so slot indices follow the
                      // asset order.
                      count++;
                  }
             } catch (Exception e) {
                 e.printStackTrace();
             }
         }
         return this;
     }

    public MessagingFeature getMessagingFeature() {
        return messagingFeature;
    }
}

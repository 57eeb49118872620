package com.alveren.habits.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Brings the Realm schema forward from oldVersion, one version step at a time.
 */
public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // Access the Realm schema in order to create, modify or delete classes and their fields.
        RealmSchema schema = realm.getSchema();

        // Version 0 has no Prescription class. id is the primary key and, like insulinType and
        // dateCreated, can never be null, while the boxed fields accept null.
        if (oldVersion == 0) {

            // Create the Prescription class when migrating from version 0
            schema.create("Prescription")
                    .addField("id", String.class, FieldAttribute.PRIMARY_KEY, FieldAttribute.REQUIRED)
                    .addField("insulinType", String.class, FieldAttribute.REQUIRED)
                    .addField("dateCreated", Date.class, FieldAttribute.REQUIRED)
                    .addField("syncstatus", Integer.class)
                    .addField("serverId", Long.class)
                    .addField("isDeleted", Integer.class)
                    .addField("refillCount", Integer.class)
                    .addField("dateUpdated", Date.class)
                    .addField("metadata", String.class);

        }

    }

}

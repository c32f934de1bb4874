/*
 * Upgrades the stored schema step by step: each if-block adds or changes fields for one version
 * and then increments oldVersion. A database at version 0 therefore falls through all five blocks
 * in order, and one at version 3 runs only the last two. newVersion is not read.
 */
package com.android.signhabit.data;

import io.realm.DynamicRealm;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

public class RealmMigration implements io.realm.RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {

            RealmObjectSchema shFileObjectSchema = schema.get("ShFile");
            shFileObjectSchema.addField("original_duration", int.class);

            schema.create("DownloadedFile")
                    .addField("name", String.class)
                    .addField("date", Date.class)
                    .addPrimaryKey("name");

            oldVersion++;
        }

        if (oldVersion == 1) {

            RealmObjectSchema channelObjectSchema = schema.get("Channel");
            channelObjectSchema.addField("interactivity", boolean.class)
                    .addField("url", String.class)
                    .addField("timeout", int.class);

            oldVersion++;
        }
        if (oldVersion == 2) {

            RealmObjectSchema channelObjectSchema = schema.get("Channel");
            channelObjectSchema.addField("interactive_image", String.class);

            oldVersion++;
        }
        if (oldVersion == 3) {

            RealmObjectSchema shFileObjectSchema = schema.get("ShFile");
            shFileObjectSchema.addField("subChannelId", int.class);

            oldVersion++;
        }
        if (oldVersion == 4) {

            RealmObjectSchema scheduleObjectSchema = schema.get("Schedule");
            // Removing and re-adding days_of_month turns it into a list of RealmInteger objects;
            // any values held in the old field are dropped, not converted.
            scheduleObjectSchema.removeField("days_of_month").addRealmListField("days_of_month", schema.get("RealmInteger"));

            oldVersion++;
        }
    }
}

/*
 * Sets up the process-wide Realm default configuration at application start and keeps the
 * application object reachable through a static accessor, so code without a Context can still get
 * one.
 */
package com.android.signhabit;

import android.app.Application;
import android.content.Context;

import com.android.signhabit.data.RealmMigration;

import io.realm.Realm;
import io.realm.RealmConfiguration;

public class SignhabitApplication extends Application {

    /**
     * The current schema version; data.RealmMigration upgrades older stores to it.
     */
    private static final long SCHEMA_VERSION = 5;

    private static SignhabitApplication instance;

    public static Context getAppContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getAppContext returns null only before onCreate has run.
        instance = this;
        Realm.init(this);
        // Realm.getDefaultInstance uses this configuration, and a store at an older schema version
        // is upgraded by RealmMigration when opened.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .migration(new RealmMigration())
                .build());
    }
}

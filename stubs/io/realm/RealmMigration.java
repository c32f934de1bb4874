/*
 * Stand-in for Realm's RealmMigration interface (Realm is served only with Android-only native
 * code).
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

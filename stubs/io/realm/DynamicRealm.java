/*
 * Stand-in for Realm's DynamicRealm (Realm is served only with Android-only native code): gives a
 * migration the schema that it changes.
 */
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    public DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}

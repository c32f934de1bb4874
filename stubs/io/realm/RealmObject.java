/*
 * Stand-in for Realm's RealmObject (Realm is served only with Android-only native code): an
 * object of the in-memory store, valid until it is taken out of it.
 */
package io.realm;

public abstract class RealmObject {
    volatile boolean removed;

    public void deleteFromRealm() {
        Realm.remove(this);
    }

    public boolean isValid() {
        return !removed;
    }
}

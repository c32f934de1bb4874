/*
 * Realm accessor contract for the value of a wrapped String.
 */
package io.realm;

public interface RealmStringRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
}

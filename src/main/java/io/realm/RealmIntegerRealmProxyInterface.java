/*
 * Realm accessor contract for the value of a wrapped Integer.
 */
package io.realm;

public interface RealmIntegerRealmProxyInterface {
    public Integer realmGet$value();
    public void realmSet$value(Integer value);
}

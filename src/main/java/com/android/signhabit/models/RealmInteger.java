/*
 * Wraps one Integer as a Realm object so that lists of integers can be kept in a RealmList.
 */
package com.android.signhabit.models;

import io.realm.RealmIntegerRealmProxyInterface;
import io.realm.RealmObject;

public class RealmInteger extends RealmObject implements RealmIntegerRealmProxyInterface
{
    private Integer value;

    /**
     * Unboxing throws NullPointerException if no value was ever set.
     */
    public int getInteger(){
        return realmGet$value();
    }

    public void setInteger(Integer integer){
        realmSet$value(integer);
    }

    @Override
    public Integer realmGet$value(){
        return value;
    }

    @Override
    public void realmSet$value(Integer value){
        this.value = value;
    }
}

/*
 * Wraps one String as a Realm object so that lists of strings, such as playlist and file tags, can
 * be kept in a RealmList.
 */
package com.android.signhabit.models;

import io.realm.RealmObject;
import io.realm.RealmStringRealmProxyInterface;

public class RealmString extends RealmObject implements RealmStringRealmProxyInterface
{
    private String name;

    public String getString(){
        return realmGet$name();
    }

    public void setString(String str){
        realmSet$name(str);
    }

    @Override
    public String realmGet$name(){
        return name;
    }

    @Override
    public void realmSet$name(String name){
        this.name = name;
    }
}

/*
 * Realm model for one downloaded file on disk, keyed by its file name with a date beside it. The
 * public getters and setters go through the realmGet$ and realmSet$ accessors, which Realm's
 * managed proxies override to read and write the store.
 */
package com.android.signhabit.models;

import io.realm.DownloadedFileRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

/**
 * Record of a downloaded content file: its name on disk and when it was last stamped.
 */
public class DownloadedFile extends RealmObject implements DownloadedFileRealmProxyInterface
{
    /**
     * As primary key, at most one record exists per file name.
     */
    @PrimaryKey
    private String name;
    private Date date;

    public String getName(){
        return realmGet$name();
    }

    public void setName(String name){
        realmSet$name(name);
    }

    public Date getDate(){
        return realmGet$date();
    }

    public void setDate(Date date){
        realmSet$date(date);
    }

    @Override
    public String realmGet$name(){
        return name;
    }

    @Override
    public void realmSet$name(String name){
        this.name = name;
    }

    @Override
    public Date realmGet$date(){
        return date;
    }

    @Override
    public void realmSet$date(Date date){
        this.date = date;
    }
}

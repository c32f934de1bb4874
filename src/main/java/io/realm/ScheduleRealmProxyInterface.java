/*
 * Realm accessor contract for a schedule: its priority, mode, days of the week, days of the month,
 * start and end times, date range and period, and description. Each field has a matching getter
 * and setter.
 */
package io.realm;

import com.android.signhabit.models.RealmInteger;

public interface ScheduleRealmProxyInterface {
    public int realmGet$priority();
    public void realmSet$priority(int value);
    public String realmGet$mode();
    public void realmSet$mode(String value);
    public String realmGet$days_of_week();
    public void realmSet$days_of_week(String value);
    /**
     * Days of the month are held as a Realm list of RealmInteger objects, not plain ints.
     */
    public RealmList<RealmInteger> realmGet$days_of_month();
    public void realmSet$days_of_month(RealmList<RealmInteger> value);
    public String realmGet$time_start_min();
    public void realmSet$time_start_min(String value);
    public String realmGet$time_end_min();
    public void realmSet$time_end_min(String value);
    public String realmGet$date_start();
    public void realmSet$date_start(String value);
    public String realmGet$date_end();
    public void realmSet$date_end(String value);
    public String realmGet$date_period();
    public void realmSet$date_period(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
}

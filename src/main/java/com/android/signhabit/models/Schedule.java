/*
 * Parses one schedule entry from JSON into a Realm object, which ShFile adds to its schedules
 * list. Each key is read in its own try block, so a malformed value costs only that field and
 * parsing goes on with the next key. For every string field except mode, both a JSON null and the
 * text None in any letter case become a Java null. Absent keys leave the field at its default, and
 * days_of_month becomes a list of RealmInteger wrappers.
 */
package com.android.signhabit.models;

import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ScheduleRealmProxyInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Schedule extends RealmObject implements ScheduleRealmProxyInterface {
    /**
     * Stays 0 when the key is absent or its value cannot be read as an int.
     */
    public int priority;
    /**
     * Stored as given: unlike the other string fields, the text None is not mapped to null.
     */
    public String mode;
    /**
     * Kept as raw text; this class neither splits nor checks its format.
     */
    public String days_of_week;
    /**
     * Non-null after either constructor. It is empty when the key is absent or null.
     */
    public RealmList<RealmInteger> days_of_month;
    public String time_start_min;
    public String time_end_min;
    public String date_start;
    public String date_end;
    public String date_period;
    public String description;

    /**
     * Gives days_of_month an empty list so that it is never null on a new object.
     */
    public Schedule() {
        realmSet$days_of_month(new RealmList<>());
    }

    /**
     * A null scheduleJson yields priority 0, an empty days_of_month and all string fields null.
     */
    public Schedule(JSONObject scheduleJson) {
        realmSet$days_of_month(new RealmList<>());
        if (scheduleJson != null) {
            try {
                // getInt throws on a non-numeric value. The catch then logs the error and leaves
                // priority at 0.
                if (scheduleJson.has("priority")) {
                    realmSet$priority(scheduleJson.getInt("priority"));
                }
            } catch (JSONException e) {
                // This catch runs only when the key exists but its value cannot be read, because
                // has() guards the read.
                Log.i("ScheduleParser", "ScheduleParser has no priority field");
                e.printStackTrace();
            }
            try {
                if (scheduleJson.has("mode")) {
                    realmSet$mode(scheduleJson.getString("mode"));
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no mode field");
                e.printStackTrace();
            }
            try {
                if (scheduleJson.has("days_of_week")) {
                    // A JSON null and the string None in any case both clear the field. For
                    // example, "none" becomes null, while "1,3,5" is kept as "1,3,5".
                    if (!scheduleJson.isNull("days_of_week")) {
                        if (scheduleJson.getString("days_of_week").equalsIgnoreCase("None")) {
                            realmSet$days_of_week(null);
                        } else {
                            realmSet$days_of_week(scheduleJson.getString("days_of_week"));
                        }
                    } else {
                        realmSet$days_of_week(null);
                    }
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no days_of_week field");
                e.printStackTrace();
            }
            try {
                // Each element becomes a RealmInteger in array order, so [1, 15] gives 1 then 15.
                // If an element is not numeric, getInt throws: entries already added stay and the
                // rest are skipped.
                if (scheduleJson.has("days_of_month") && !scheduleJson.isNull("days_of_month")) {
                    JSONArray days = scheduleJson.getJSONArray("days_of_month");
                    for (int i = 0; i < days.length(); i++) {
                        RealmInteger day = new RealmInteger();
                        day.setInteger(days.getInt(i));
                        realmGet$days_of_month().add(day);
                    }
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no days_of_month field");
                e.printStackTrace();
            }
            try {
                if (scheduleJson.has("time_start_min")) {
                    // Same null and None handling as days_of_week. The value stays a string and is
                    // not converted to a number here.
                    if (!scheduleJson.isNull("time_start_min")) {
                        if (scheduleJson.getString("time_start_min").equalsIgnoreCase("None")) {
                            realmSet$time_start_min(null);
                        } else {
                            realmSet$time_start_min(scheduleJson.getString("time_start_min"));
                        }
                    } else {
                        realmSet$time_start_min(null);
                    }
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no time_start_min field");
                e.printStackTrace();
            }
            try {
                if (scheduleJson.has("time_end_min")) {
                    if (!scheduleJson.isNull("time_end_min")) {
                        if (scheduleJson.getString("time_end_min").equalsIgnoreCase("None")) {
                            realmSet$time_end_min(null);
                        } else {
                            realmSet$time_end_min(scheduleJson.getString("time_end_min"));
                        }
                    } else {
                        realmSet$time_end_min(null);
                    }
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no time_end_min field");
                e.printStackTrace();
            }
            try {
                if (scheduleJson.has("date_start")) {
                    // Dates are kept as the raw JSON text with no parsing, so whatever format the
                    // server sends is stored unchanged.
                    if (!scheduleJson.isNull("date_start")) {
                        if (scheduleJson.getString("date_start").equalsIgnoreCase("None")) {
                            realmSet$date_start(null);
                        } else {
                            realmSet$date_start(scheduleJson.getString("date_start"));
                        }
                    } else {
                        realmSet$date_start(null);
                    }
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no date_start field");
                e.printStackTrace();
            }
            try {
                if (scheduleJson.has("date_end")) {
                    if (!scheduleJson.isNull("date_end")) {
                        if (scheduleJson.getString("date_end").equalsIgnoreCase("None")) {
                            realmSet$date_end(null);
                        } else {
                            realmSet$date_end(scheduleJson.getString("date_end"));
                        }
                    } else {
                        realmSet$date_end(null);
                    }
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no date_end field");
                e.printStackTrace();
            }
            try {
                if (scheduleJson.has("date_period")) {
                    // Only None and a JSON null map to null; an empty string is stored as an empty
                    // string.
                    if (!scheduleJson.isNull("date_period")) {
                        if (scheduleJson.getString("date_period").equalsIgnoreCase("None")) {
                            realmSet$date_period(null);
                        } else {
                            realmSet$date_period(scheduleJson.getString("date_period"));
                        }
                    } else {
                        realmSet$date_period(null);
                    }
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no date_period field");
                e.printStackTrace();
            }
            try {
                if (scheduleJson.has("description")) {
                    // The None rule applies here too, so a description whose whole text is None in
                    // any case is stored as null.
                    if (!scheduleJson.isNull("description")) {
                        if (scheduleJson.getString("description").equalsIgnoreCase("None")) {
                            realmSet$description(null);
                        } else {
                            realmSet$description(scheduleJson.getString("description"));
                        }
                    } else {
                        realmSet$description(null);
                    }
                }
            } catch (JSONException e) {
                Log.i("ScheduleParser", "ScheduleParser has no description field");
                e.printStackTrace();
            }
        }
    }

    /**
     * The accessors below only return or assign the backing field. The JSON constructor writes
     * every field through the setters.
     */
    @Override
    public String realmGet$date_end() {
        return date_end;
    }

    @Override
    public String realmGet$date_period() {
        return date_period;
    }

    @Override
    public String realmGet$date_start() {
        return date_start;
    }

    @Override
    public RealmList<RealmInteger> realmGet$days_of_month() {
        return days_of_month;
    }

    @Override
    public String realmGet$days_of_week() {
        return days_of_week;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$mode() {
        return mode;
    }

    @Override
    public int realmGet$priority() {
        return priority;
    }

    @Override
    public String realmGet$time_end_min() {
        return time_end_min;
    }

    @Override
    public String realmGet$time_start_min() {
        return time_start_min;
    }

    @Override
    public void realmSet$date_end(String date_end) {
        this.date_end = date_end;
    }

    @Override
    public void realmSet$date_period(String date_period) {
        this.date_period = date_period;
    }

    @Override
    public void realmSet$date_start(String date_start) {
        this.date_start = date_start;
    }

    /**
     * Replaces the list reference itself. The JSON constructor sets a fresh list here before it
     * adds parsed days.
     */
    @Override
    public void realmSet$days_of_month(RealmList<RealmInteger> days_of_month) {
        this.days_of_month = days_of_month;
    }

    @Override
    public void realmSet$days_of_week(String days_of_week) {
        this.days_of_week = days_of_week;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$mode(String mode) {
        this.mode = mode;
    }

    @Override
    public void realmSet$priority(int priority) {
        this.priority = priority;
    }

    @Override
    public void realmSet$time_end_min(String time_end_min) {
        this.time_end_min = time_end_min;
    }

    @Override
    public void realmSet$time_start_min(String time_start_min) {
        this.time_start_min = time_start_min;
    }
}

/*
 * Decides whether a stored file should be displayed right now by testing its schedules against the
 * device clock. The single static method reads the current moment once, then walks the schedules
 * in list order. It returns true at the first schedule whose mode, date range, weekday or day of
 * month, and minute window all fit the present. It also returns true on reaching a schedule with
 * an unrecognized mode. A file with no schedules is always shown, and a null or invalid file never
 * is.
 */
package com.android.signhabit;

import com.android.signhabit.models.RealmInteger;
import com.android.signhabit.models.Schedule;
import com.android.signhabit.models.ShFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ScheduleHelper {  
    /**
     * Returns true when item should be visible now. A schedule that fails its tests falls through
     * to the next, and any match returns at once, so the order of schedules does not change the
     * outcome. Every failing branch leaves the flag false, so the method ends false unless the
     * list was empty or an unknown mode broke out of the loop.
     */
    public static boolean checkSchedule (ShFile item) {

        // Read only after the loop: inside it, each path that does not return either sets it false
        // or, for an unknown mode, sets it true and breaks.
        boolean show_it;

        // ---- get current day/time
        Calendar c = Calendar.getInstance();
        // Parses stored start and end dates such as "2015-10-21T00:00:00"; a value in another
        // shape throws ParseException, and the schedule is then skipped.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US); // "2015-10-21T00:00:00"

        // Formatting the current time with this date-only pattern and parsing it back strips the
        // time of day.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy", Locale.US); // "01/17/2017"
        SimpleDateFormat tf = new SimpleDateFormat("h:mm a", Locale.US); // "12:26 AM"

        String formattedDate = df.format(c.getTime());
        String formattedTime = tf.format(c.getTime());
        // Minutes since local midnight, the unit of the stored time windows: 14:35 gives 14*60+35
        // = 875, and the range is 0 to 1439.
        int currentTime_min = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        // Calendar constant from SUNDAY (1) to SATURDAY (7), used by the Workdays and Weekends
        // presets.
        int currentDayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        // Full English day name such as "Monday", fixed to Locale.US so it can match names in a
        // weekly day list whatever the device language.
        String currentDayOfWeekStr = c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);

        // ---- check that file is valid
        if ((item == null) || (!item.isValid()))
            return false;
        
        // ---- loop schedules
        ArrayList<Schedule> schedules = new ArrayList<Schedule>(item.realmGet$schedules());
        if (schedules.size() > 0) {
            show_it = false;
            // Every test in this loop uses the instant captured above, so all schedules are judged
            // against the same moment.
            for (Schedule schedule:schedules) {

                // ---- check if "always" mode
                if (schedule.realmGet$mode().equalsIgnoreCase("Always")) {
                    // An Always schedule wins immediately, whatever the dates, days or times of
                    // the other schedules.
                    return true;
                }

                // ---- check if "once" mode
                else if (schedule.realmGet$mode().equalsIgnoreCase("Once")) {
                    // Once needs both date bounds; a missing one rules this schedule out rather
                    // than leaving the range open.
                    if ((schedule.realmGet$date_start() != null) && (schedule.realmGet$date_end() != null)) {

                        // ---- pare dates
                        Date currentDate = null;
                        Date fileDateStart = null;
                        Date fileDateEnd = null;
                        try {
                            // Today at midnight: 01/17/2017 12:26 AM formats to "01/17/2017",
                            // which parses back to January 17 2017 00:00 and so equals a stored
                            // bound of "2017-01-17T00:00:00".
                            currentDate = df.parse(formattedDate);
                            fileDateStart = input.parse(schedule.realmGet$date_start());
                            fileDateEnd = input.parse(schedule.realmGet$date_end());
                        } catch (ParseException e) {
                            // After a parse failure the remaining dates stay null, and the null
                            // check below skips this schedule.
                            e.printStackTrace();
                        }

                        // ---- date and time check
                        if ((currentDate != null) && (fileDateStart != null) && (fileDateEnd != null)) {
                            // Inclusive date range: with bounds 2017-01-10 and 2017-01-20 at
                            // 00:00, both the 10th and the 20th pass and the 21st fails. A bound
                            // with another time of day shifts this: a start of 2017-01-10T08:00:00
                            // excludes the 10th itself.
                            if (currentDate.equals(fileDateStart) || currentDate.equals(fileDateEnd) || (currentDate.after(fileDateStart) && currentDate.before(fileDateEnd))) {

                                // ---- check time
                                if ((schedule.realmGet$time_start_min() != null) && (schedule.realmGet$time_end_min() != null)) {

                                    // ---- check if start and end are equal
                                    if (schedule.realmGet$time_start_min().equals(schedule.realmGet$time_end_min()))
                                        return true;

                                    // Inclusive minute window: with start 540 (09:00) and end 1020
                                    // (17:00), 17:00 gives 1020 and passes, while 17:01 gives 1021
                                    // and fails. Equal bounds, tested just above, count as the
                                    // whole day. The window lies within one day, so a start above
                                    // the end matches no minute.
                                    if ((currentTime_min >= Integer.valueOf(schedule.realmGet$time_start_min())) && (currentTime_min <= Integer.valueOf(schedule.realmGet$time_end_min())))
                                        return true;
                                    else
                                        show_it = false;
                                } else {
                                    // Without both time bounds a Once schedule never matches, even
                                    // inside its date range.
                                    show_it = false;
                                }
                            } else {
                                show_it = false;
                            }
                        }
                        else {
                            show_it = false;
                        }
                    } else {
                        show_it = false;
                    }
                }

                // ---- -check if "daily" mode
                else if (schedule.realmGet$mode().equalsIgnoreCase("Daily")) {

                    // ---- check time
                    if ((schedule.realmGet$time_start_min() != null) && (schedule.realmGet$time_end_min() != null)) {

                        // ---- check if start and end are equal
                        if (schedule.realmGet$time_start_min().equals(schedule.realmGet$time_end_min()))
                            return true;

                        // Daily ignores dates and applies only the minute window, with equal
                        // bounds again meaning all day.
                        if ((currentTime_min >= Integer.valueOf(schedule.realmGet$time_start_min())) && (currentTime_min <= Integer.valueOf(schedule.realmGet$time_end_min())))
                            return true;
                        else
                            show_it = false;
                    } else {
                        show_it = false;
                    }
                }

                // ---- check if "weekly" mode
                else if (schedule.realmGet$mode().equalsIgnoreCase("Weekly")) {
                    // Weekly requires a non-empty day specification and then the same inclusive
                    // date range as Once before it looks at the weekday.
                    if ((schedule.realmGet$days_of_week() != null) && (!schedule.realmGet$days_of_week().equals(""))) {
                        if ((schedule.realmGet$date_start() != null) && (schedule.realmGet$date_end() != null)) {

                            // ---- pare dates
                            Date currentDate = null;
                            Date fileDateStart = null;
                            Date fileDateEnd = null;
                            try {
                                currentDate = df.parse(formattedDate);
                                fileDateStart = input.parse(schedule.realmGet$date_start());
                                fileDateEnd = input.parse(schedule.realmGet$date_end());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                            // ---- date and time check
                            if ((currentDate != null) && (fileDateStart != null) && (fileDateEnd != null)) {
                                if (currentDate.equals(fileDateStart) || currentDate.equals(fileDateEnd) || (currentDate.after(fileDateStart) && currentDate.before(fileDateEnd))) {

                                    // The day specification is first matched, ignoring case,
                                    // against the presets All, Workdays or Weekdays, and Weekends;
                                    // anything else is read as a comma-separated list of day
                                    // names.
                                    if (schedule.realmGet$days_of_week().equalsIgnoreCase("All")) {
                                        if ((schedule.realmGet$time_start_min() != null) && (schedule.realmGet$time_end_min() != null)) {

                                            // ---- check if start and end are equal
                                            if (schedule.realmGet$time_start_min().equals(schedule.realmGet$time_end_min()))
                                                return true;

                                            if ((currentTime_min >= Integer.valueOf(schedule.realmGet$time_start_min())) && (currentTime_min <= Integer.valueOf(schedule.realmGet$time_end_min())))
                                                return true;
                                            else
                                                show_it = false;
                                        } else {
                                            show_it = false;
                                        }
                                    }

                                    else if ((schedule.realmGet$days_of_week().equalsIgnoreCase("Workdays")) || (schedule.realmGet$days_of_week().equalsIgnoreCase("Weekdays"))) {
                                        // Monday to Friday, tested by Calendar constant and so
                                        // independent of locale.
                                        if ((currentDayOfWeek == Calendar.MONDAY) || (currentDayOfWeek == Calendar.TUESDAY) || (currentDayOfWeek == Calendar.WEDNESDAY) || (currentDayOfWeek == Calendar.THURSDAY) || (currentDayOfWeek == Calendar.FRIDAY)) {
                                            if ((schedule.realmGet$time_start_min() != null) && (schedule.realmGet$time_end_min() != null)) {

                                                // ---- check if start and end are equal
                                                if (schedule.realmGet$time_start_min().equals(schedule.realmGet$time_end_min()))
                                                    return true;

                                                if ((currentTime_min >= Integer.valueOf(schedule.realmGet$time_start_min())) && (currentTime_min <= Integer.valueOf(schedule.realmGet$time_end_min())))
                                                    return true;
                                                else
                                                    show_it = false;
                                            } else {
                                                show_it = false;
                                            }
                                        } else {
                                            show_it = false;
                                        }
                                    }

                                    else if (schedule.realmGet$days_of_week().equalsIgnoreCase("Weekends")) {
                                        if ((currentDayOfWeek == Calendar.SATURDAY) || (currentDayOfWeek == Calendar.SUNDAY)) {
                                            if ((schedule.realmGet$time_start_min() != null) && (schedule.realmGet$time_end_min() != null)) {

                                                // ---- check if start and end are equal
                                                if (schedule.realmGet$time_start_min().equals(schedule.realmGet$time_end_min()))
                                                    return true;

                                                if ((currentTime_min >= Integer.valueOf(schedule.realmGet$time_start_min())) && (currentTime_min <= Integer.valueOf(schedule.realmGet$time_end_min())))
                                                    return true;
                                                else
                                                    show_it = false;
                                            } else {
                                                show_it = false;
                                            }
                                        } else {
                                            show_it = false;
                                        }
                                    }

                                    else {
                                        // Custom list such as "Monday,Friday", split on commas
                                        // without trimming, so "Monday, Friday" yields " Friday",
                                        // which never equals a day name.
                                        ArrayList<String> daysOfWeek = new ArrayList<String>(Arrays.asList(schedule.realmGet$days_of_week().split(",")));
                                        if (daysOfWeek.size() > 0) {
                                            show_it = false;
                                            // Scans every entry: a matching day whose time window
                                            // fails leaves the flag false and the scan goes on, so
                                            // a duplicate entry only repeats the same test.
                                            for (String day: daysOfWeek) {

                                                // ---- check day of week
                                                if (day.equalsIgnoreCase(currentDayOfWeekStr)) {
                                                    if ((schedule.realmGet$time_start_min() != null) && (schedule.realmGet$time_end_min() != null)) {

                                                        // ---- check if start and end are equal
                                                        if (schedule.realmGet$time_start_min().equals(schedule.realmGet$time_end_min()))
                                                            return true;

                                                        if ((currentTime_min >= Integer.valueOf(schedule.realmGet$time_start_min())) && (currentTime_min <= Integer.valueOf(schedule.realmGet$time_end_min())))
                                                            return true;
                                                        else
                                                            show_it = false;
                                                    } else {
                                                        show_it = false;
                                                    }
                                                }
                                                else {
                                                    show_it = false;
                                                }
                                            }
                                        } else {
                                            show_it = false;
                                        }
                                    }

                                } else {
                                    show_it = false;
                                }
                            }
                            else {
                                show_it = false;
                            }
                        } else {
                            show_it = false;
                        }
                    } else {
                        show_it = false;
                    }
                }

                // ---- check if "monthly" mode
                else if (schedule.realmGet$mode().equalsIgnoreCase("Monthly")) {
                    // Monthly needs at least one day of month; the RealmInteger entries are copied
                    // out as plain integers first.
                    if ((schedule.realmGet$days_of_month() != null) && (schedule.realmGet$days_of_month().size() > 0)) {
                        ArrayList<Integer> days = new ArrayList<Integer>();
                        for (RealmInteger i:schedule.realmGet$days_of_month()) {
                            days.add(i.getInteger());
                        }

                        if (days.size() > 0) {
                            show_it = false;
                            // Only an entry equal to today's day of month goes on to the date and
                            // time checks; days [1, 15] match on the 15th, and a day such as 31
                            // never matches in shorter months.
                            for (int day: days) {

                                // ---- check day of month
                                if (dayOfMonth == day) {
                                    // Unlike Daily, Monthly also requires both date bounds.
                                    if ((schedule.realmGet$date_start() != null) && (schedule.realmGet$date_end() != null)) {

                                        // ---- pare dates
                                        Date currentDate = null;
                                        Date fileDateStart = null;
                                        Date fileDateEnd = null;
                                        try {
                                            currentDate = df.parse(formattedDate);
                                            fileDateStart = input.parse(schedule.realmGet$date_start());
                                            fileDateEnd = input.parse(schedule.realmGet$date_end());
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }

                                        // ---- date and time check
                                        if ((currentDate != null) && (fileDateStart != null) && (fileDateEnd != null)) {
                                            if (currentDate.equals(fileDateStart) || currentDate.equals(fileDateEnd) || (currentDate.after(fileDateStart) && currentDate.before(fileDateEnd))) {

                                                // ---- check time
                                                if ((schedule.realmGet$time_start_min() != null) && (schedule.realmGet$time_end_min() != null)) {

                                                    // ---- check if start and end are equal
                                                    if (schedule.realmGet$time_start_min().equals(schedule.realmGet$time_end_min()))
                                                        return true;

                                                    if ((currentTime_min >= Integer.valueOf(schedule.realmGet$time_start_min())) && (currentTime_min <= Integer.valueOf(schedule.realmGet$time_end_min())))
                                                        return true;
                                                    else
                                                        show_it = false;
                                                } else {
                                                    show_it = false;
                                                }
                                            } else {
                                                show_it = false;
                                            }
                                        }
                                        else {
                                            show_it = false;
                                        }
                                    } else {
                                        show_it = false;
                                    }
                                } else {
                                    show_it = false;
                                }
                            }
                        } else {
                            show_it = false;
                        }
                    } else {
                        show_it = false;
                    }
                } else {
                    // A mode other than Always, Once, Daily, Weekly or Monthly makes the file
                    // visible; break skips the remaining schedules.
                    show_it = true;
                    break;
                }
            }
        }  else {
            // No schedules means no restriction.
            show_it = true;
        }
        // False here means that every schedule was examined and none matched.
        return show_it;
    }
}

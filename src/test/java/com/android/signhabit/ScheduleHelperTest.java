/*
 * Exercises ScheduleHelper.checkSchedule with ShFile objects built from JSON that holds one
 * schedule. Each schedule's dates and minute windows are placed around the moment the class loads,
 * so the same assertions apply on any day. Helpers turn day offsets into ISO midnight strings and
 * weekday names, and shown wraps a file valid from yesterday to tomorrow. The tests cover Always,
 * Once, Daily, Weekly and Monthly, an unknown mode, a file with no schedules, and a file removed
 * from the store.
 */
package com.android.signhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.signhabit.data.DataController;
import com.android.signhabit.models.ShFile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of ScheduleHelper, with schedules built around the current date and time.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleHelperTest {
    /**
     * Captured once at class load. MINUTE is its minutes since midnight, e.g. 14:30 gives 14*60+30
     * = 870, the same unit as time_start_min and time_end_min.
     */
    private static final Calendar NOW = Calendar.getInstance();
    private static final int MINUTE = NOW.get(Calendar.HOUR_OF_DAY) * 60 + NOW.get(Calendar.MINUTE);

    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        // Gives the shifted date at midnight in the ISO form the schedule dates use, e.g. offset
        // -1 gives yesterday followed by T00:00:00.
        return new SimpleDateFormat("yyyy-MM-dd'T'00:00:00", Locale.US).format(c.getTime());
    }

    private static String dayName(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        // The US locale keeps names in English, e.g. Monday, to match the days_of_week strings put
        // in the schedule.
        return c.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
    }

    /** A file with one schedule; start and end are minutes of the day, null for none. */
    private static ShFile file(String mode, Integer start, Integer end, String dateStart, String dateEnd, String extra) throws Exception {
        // extra holds raw JSON members without braces, such as a days_of_week entry, and is
        // wrapped into the object first; the put calls below therefore override any of these keys
        // it repeats.
        JSONObject schedule = new JSONObject("{" + extra + "}");
        schedule.put("mode", mode);
        // Minutes go in as strings and a missing bound as JSON null, the forms the schedule JSON
        // is fed here.
        schedule.put("time_start_min", start == null ? JSONObject.NULL : String.valueOf(start));
        schedule.put("time_end_min", end == null ? JSONObject.NULL : String.valueOf(end));
        schedule.put("date_start", dateStart == null ? JSONObject.NULL : dateStart);
        schedule.put("date_end", dateEnd == null ? JSONObject.NULL : dateEnd);
        return new ShFile(new JSONObject().put("id", 1).put("Schedules", new org.json.JSONArray().put(schedule)));
    }

    private static boolean shown(String mode, Integer start, Integer end, String extra) throws Exception {
        return ScheduleHelper.checkSchedule(file(mode, start, end, day(-1), day(1), extra));
    }

    @Test
    public void alwaysAndNoSchedulesShowAndAnUnknownModeShows() throws Exception {
        assertTrue(shown("Always", null, null, ""));
        // A file with no Schedules key at all counts as shown.
        assertTrue(ScheduleHelper.checkSchedule(new ShFile(new JSONObject("{\"id\":1}"))));
        // An unknown mode is shown even though its window only starts an hour from now.
        assertTrue(shown("Sometimes", MINUTE + 60, MINUTE + 120, ""));
    }

    @Test
    public void onceShowsInsideItsDatesAndWindowOnly() throws Exception {
        assertTrue(shown("Once", MINUTE - 60, MINUTE + 60, ""));
        // Start and end both 0 on a range that begins and ends today still shows, so equal bounds
        // are read as the whole day.
        assertTrue(ScheduleHelper.checkSchedule(file("Once", 0, 0, day(0), day(0), "")));
        assertFalse(ScheduleHelper.checkSchedule(file("Once", 0, 0, day(-3), day(-1), "")));
        assertFalse(shown("Once", MINUTE + 60, MINUTE + 120, ""));
        // A null start date, or one that cannot be parsed as a date, hides a Once file.
        assertFalse(ScheduleHelper.checkSchedule(file("Once", 0, 0, null, day(1), "")));
        assertFalse(ScheduleHelper.checkSchedule(file("Once", 0, 0, "yesterday", day(1), "")));
    }

    @Test
    public void dailyFollowsItsWindowWithEqualEndsMeaningAllDay() throws Exception {
        assertTrue(shown("Daily", MINUTE - 60, MINUTE + 60, ""));
        assertTrue(shown("Daily", MINUTE, MINUTE, ""));
        // Equal bounds five hours ahead still show, so the all-day reading holds wherever the
        // equal bounds fall. The % 1440 keeps the value within one day, e.g. MINUTE 1200 gives
        // (1200+300) % 1440 = 60.
        assertTrue(shown("Daily", (MINUTE + 300) % 1440, (MINUTE + 300) % 1440, ""));
        assertFalse(shown("Daily", MINUTE + 60, MINUTE + 120, ""));
        // A missing start with a set end hides a Daily file.
        assertFalse(shown("Daily", null, MINUTE + 120, ""));
    }

    @Test
    public void weeklyMatchesDayNamesAndTheNamedGroups() throws Exception {
        int weekday = NOW.get(Calendar.DAY_OF_WEEK);
        boolean weekend = weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY;
        // Names are comma separated, and this list holds the day after tomorrow and then today, so
        // today must be found in second place.
        assertTrue(shown("Weekly", 0, 0, "\"days_of_week\":\"" + dayName(2) + "," + dayName(0) + "\""));
        assertFalse(shown("Weekly", 0, 0, "\"days_of_week\":\"" + dayName(1) + "\""));
        assertFalse(shown("Weekly", 0, 0, "\"days_of_week\":\"None\""));
        assertTrue(shown("Weekly", MINUTE - 1, MINUTE + 1, "\"days_of_week\":\"All\""));
        assertFalse(shown("Weekly", MINUTE + 60, MINUTE + 120, "\"days_of_week\":\"All\""));
        // Workdays and Weekends are named groups, so the expected result turns on today's weekday,
        // with Saturday and Sunday as the weekend.
        assertEquals(!weekend, shown("Weekly", 0, 0, "\"days_of_week\":\"Workdays\""));
        assertEquals(weekend, shown("Weekly", 0, 0, "\"days_of_week\":\"Weekends\""));
        // A date range that ended two days ago hides the file even when every day is allowed.
        assertFalse(ScheduleHelper.checkSchedule(file("Weekly", 0, 0, day(-3), day(-2), "\"days_of_week\":\"All\"")));
    }

    @Test
    public void monthlyShowsOnItsDaysOnly() throws Exception {
        int today = NOW.get(Calendar.DAY_OF_MONTH);
        // today % 28 + 1 always gives a different day in 1..28 (today 10 gives 11, 28 gives 1, 31
        // gives 4), so only the second entry can match today.
        assertTrue(shown("Monthly", 0, 0, "\"days_of_month\":[" + (today % 28 + 1) + "," + today + "]"));
        assertFalse(shown("Monthly", 0, 0, "\"days_of_month\":[" + (today % 28 + 1) + "]"));
        assertFalse(shown("Monthly", 0, 0, "\"days_of_month\":[]"));
    }

    @Test
    public void aFileTakenOutOfTheStoreIsNotShown() throws Exception {
        ShFile file = file("Always", null, null, null, null, "");
        // The file is stored through DataController and then deleted from Realm, so checkSchedule
        // is expected to reject a managed object that is no longer valid, and null as well.
        DataController.with((Application) RuntimeEnvironment.getApplication()).setShFile(file);
        file.deleteFromRealm();

        assertFalse(ScheduleHelper.checkSchedule(file));
        assertFalse(ScheduleHelper.checkSchedule(null));
    }
}

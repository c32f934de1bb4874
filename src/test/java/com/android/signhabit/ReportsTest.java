/*
 * Checks that ShCrashlytics.logException and ShAnswers.logEvent end up in the Android log under
 * the Crashlytics and Answers tags, as ShadowLog captures them, and that a null event adds
 * nothing.
 */
package com.android.signhabit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.crashlytics.android.answers.CustomEvent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void setUp() {
        // ShadowLog keeps its entries across tests, so it is emptied first to let the counts below
        // start at zero.
        ShadowLog.clear();
    }

    @Test
    public void exceptionsAndEventsReachTheReportingService() {
        Throwable thrown = new Throwable("ChannelsAsyncTask: 401");
        ShCrashlytics.logException(thrown);
        ShAnswers.logEvent(new CustomEvent("maker model").putCustomAttribute("Change orientation event start", " to portrait"));
        // A null event must neither throw nor add a log entry; the single Answers entry asserted
        // below depends on it.
        ShAnswers.logEvent(null);

        List<ShadowLog.LogItem> crashes = ShadowLog.getLogsForTag("Crashlytics");
        assertEquals(1, crashes.size());
        assertEquals(thrown, crashes.get(0).throwable);
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("Answers");
        assertEquals(1, events.size());
        assertTrue(events.get(0).msg.contains("Change orientation event start"));
    }
}

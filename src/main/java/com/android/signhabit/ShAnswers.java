/*
 * Forwards custom analytics events to the Crashlytics Answers singleton and drops null events.
 */
package com.android.signhabit;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

public class ShAnswers {

    public static void logEvent (CustomEvent customEvent) {
        if (customEvent != null) {
            Answers answers = Answers.getInstance();
            answers.logCustom(customEvent);
        }
    }

}

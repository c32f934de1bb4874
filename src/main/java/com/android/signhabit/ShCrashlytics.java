/*
 * Passes a throwable straight to Crashlytics as a non-fatal exception report.
 */
package com.android.signhabit;

import com.crashlytics.android.Crashlytics;

public class ShCrashlytics {

    public static void logException (Throwable throwable) {
        Crashlytics.logException(throwable);
    }

}

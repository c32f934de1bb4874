package com.android.signhabit;

import android.os.Environment;

/**
 * Helper class to check if card is inserted
 */

public class CheckForSDCard {

    /**
     * True only for MEDIA_MOUNTED, so a read-only mount counts as absent.
     */
    public boolean isSDCardPresent() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}

/*
 * Checks the dialog that InfoDialog.showDialog opens on a started MainActivity. Set values appear
 * in their rows, with an ISO date-time rewritten as month/day/year. A row is hidden when its value
 * is null, empty or the literal text "null", or when the date is not in the ISO form.
 */
package com.android.signhabit;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.android.signhabit.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InfoDialogTest {

    /**
     * Builds and resumes a real MainActivity and shows the dialog on it. It then idles the main
     * looper so that any work showDialog posted to the main thread has run before ShadowDialog
     * hands back the most recently shown dialog.
     */
    private static Dialog show(String name, String expires, String description) {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new InfoDialog().showDialog(activity, name, expires, description);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    private static int visibility(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheSetValuesWithTheDateAsMonthDayYear() {
        Dialog dialog = show("Lobby screen", "2027-01-31T10:00:00", "Ground floor");

        assertEquals("Lobby screen", ((TextView) dialog.findViewById(R.id.name)).getText().toString());
        assertEquals("01/31/2027", ((TextView) dialog.findViewById(R.id.expires)).getText().toString());
        assertEquals("Ground floor", ((TextView) dialog.findViewById(R.id.description)).getText().toString());
        assertEquals(View.VISIBLE, visibility(dialog, R.id.expires_container));
    }

    @Test
    public void hidesRowsForNullEmptyNullTextAndBadDates() {
        // A day-first date such as 31/01/2027 is expected to hide the expiry row, just as null and
        // "null" hide theirs. The second dialog shown below checks that an empty name hides its
        // row the same way null does.
        Dialog dialog = show(null, "31/01/2027", "null");

        assertEquals(View.GONE, visibility(dialog, R.id.name_container));
        assertEquals(View.GONE, visibility(dialog, R.id.expires_container));
        assertEquals(View.GONE, visibility(dialog, R.id.description_container));
        assertEquals(View.GONE, visibility(show("", "", "x"), R.id.name_container));
    }
}

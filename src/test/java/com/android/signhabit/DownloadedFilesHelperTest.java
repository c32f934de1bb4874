/*
 * Checks, under Robolectric, that cleaning downloaded files removes only those both unused and
 * recorded seven or more days ago, together with their records, and that a failed download leaves
 * an existing copy of a file untouched.
 */
package com.android.signhabit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;

import com.android.signhabit.data.DataController;
import com.android.signhabit.models.ShFile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesHelperTest {

    /**
     * Creates a one-byte file in the directory the app downloads into (external files when an SD
     * card is reported, internal otherwise) and records it as downloaded daysAgo days back.
     */
    private static File downloaded(String name, int daysAgo) throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        File file = new File(new CheckForSDCard().isSDCardPresent() ? app.getExternalFilesDir(null) : app.getFilesDir(), name);
        Files.write(file.toPath(), new byte[]{1});
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, -daysAgo);
        DataController.with(app).updateDownloadedFile(name, date.getTime());
        return file;
    }

    /**
     * File names are id_name, so 7_a.png belongs to the used ShFile with id 7 and survives at 30
     * days; 8_b.png at exactly 7 days goes, and 9_c.png at 6 days stays.
     */
    @Test
    public void unusedFilesGoAfterSevenDaysWithTheirRecords() throws Exception {
        Host.reset();
        DataController data = DataController.with((Application) RuntimeEnvironment.getApplication());
        ShFile used = new ShFile(new JSONObject("{\"id\":7,\"name\":\"a.png\"}"));
        data.setShFile(used);
        File usedFile = downloaded("7_a.png", 30);
        File oldFile = downloaded("8_b.png", 7);
        File newFile = downloaded("9_c.png", 6);

        DownloadedFilesHelper.cleanNotUsedDownloadedFiles(new ArrayList<>(Arrays.asList(used.realmGet$id())));
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs its tasks one at a time in order, so once this countdown runs,
        // the cleanup work queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        assertTrue(usedFile.exists());
        assertNotNull(data.getDownloadedFile("7_a.png"));
        assertFalse(oldFile.exists());
        assertNull(data.getDownloadedFile("8_b.png"));
        assertTrue(newFile.exists());
        assertNotNull(data.getDownloadedFile("9_c.png"));
    }

    @Test
    public void aDownloadThatTheServerRefusesKeepsTheStoredCopy() throws Exception {
        Host host = new Host();
        File stored = downloaded("5_d.png", 0);
        // The URL names a file the server does not hold, while the target name matches the file
        // already on disk.
        new com.android.signhabit.tasks.DownloadTask(RuntimeEnvironment.getApplication(), stored.getParentFile(),
                Host.server().fileUrl("missing.png"), "5_d.png", true);

        // Waits up to ten seconds for the task's failure log, then checks that the stored file
        // still holds its single original byte.
        assertTrue(host.runUntil(() -> org.robolectric.shadows.ShadowLog.getLogsForTag("Download Task").stream()
                .anyMatch(log -> log.msg.equals("Download Failed")), 10000));
        assertTrue(Arrays.equals(new byte[]{1}, Files.readAllBytes(stored.toPath())));
        host.close();
    }
}

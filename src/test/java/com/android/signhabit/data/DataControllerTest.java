/*
 * Drives DataController, built on the Robolectric application, and checks what its storage calls
 * give back: files looked up by local id, a second channel replacing the first, downloaded-file
 * records keyed by name, clearAll removing records and the file on disk, and the migration in the
 * default Realm configuration. The channel helper fixes local file ids so lookups can be asserted
 * by number.
 */
package com.android.signhabit.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.signhabit.CheckForSDCard;
import com.android.signhabit.Host;
import com.android.signhabit.models.Channel;
import com.android.signhabit.models.ShFile;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataControllerTest {
    private DataController data;

    @Before
    public void setUp() {
        Host.reset();
        data = DataController.with((Application) RuntimeEnvironment.getApplication());
    }

    /**
     * Builds a Channel from a server-style answer whose data.files holds one entry per fileId;
     * channel(1, 7, 8) parses {"id":7,"name":"f7"},{"id":8,"name":"f8"}.
     */
    private static Channel channel(int id, int... fileIds) throws Exception {
        StringBuilder files = new StringBuilder();
        for (int fileId : fileIds) {
            files.append(files.length() == 0 ? "" : ",").append("{\"id\":").append(fileId).append(",\"name\":\"f").append(fileId).append("\"}");
        }
        Channel channel = new Channel(id, new JSONObject("{\"status_code\":200,\"data\":{\"files\":[" + files + "]}}"));
        // local ids are drawn at random; fixed ones keep the test from depending on the draw
        for (int i = 0; i < channel.files.size(); i++) {
            // Local ids become 100 * channel id + position, so channel 1 with files 7, 8, 9 gets
            // keys 100, 101, 102.
            channel.files.get(i).realmSet$id(100 * id + i);
        }
        return channel;
    }

    @Test
    public void setChannelStoresItsFilesForLookUpInInputOrder() throws Exception {
        data.setChannel(channel(1, 7, 8, 9));

        // 102 and 100 are the local keys of files 9 and 7 and 555 matches nothing, so the result
        // skips the miss and keeps the order asked for: 9, then 7.
        ArrayList<ShFile> files = data.getShFilesByIds(new Integer[]{102, 555, 100});

        assertEquals(2, files.size());
        assertEquals(9, files.get(0).realmGet$file_id());
        assertEquals(7, files.get(1).realmGet$file_id());
        assertEquals(3, data.getChannel(1).realmGet$files().size());
    }

    @Test
    public void secondSetChannelReplacesChannelsAndFiles() throws Exception {
        Channel first = channel(1, 7);
        data.setChannel(first);
        data.setChannel(channel(2, 8));

        // After the second call channel 1 and file 7 are gone, and the objects first handed in
        // report themselves invalid, so the old records were deleted, not only hidden.
        assertNull(data.getChannel(1));
        assertEquals(1, data.getAllShFiles().size());
        assertEquals(8, data.getAllShFiles().get(0).realmGet$file_id());
        assertFalse(first.files.get(0).isValid());
        assertFalse(first.isValid());
    }

    @Test
    public void downloadedFilesAreKeyedByName() {
        data.updateDownloadedFile("7_a.png", new Date(1000));
        // A second update with the same name overwrites the record, so two records remain and
        // 7_a.png holds the later date, 2000 ms.
        data.updateDownloadedFile("7_a.png", new Date(2000));
        data.updateDownloadedFile("8_b.png", new Date(3000));

        assertEquals(2, data.getAllDownloadedFiles().size());
        assertEquals(new Date(2000), data.getDownloadedFile("7_a.png").getDate());

        // A fresh object carrying only the name deletes the stored record, so deletion matches by
        // name, not by object identity.
        com.android.signhabit.models.DownloadedFile copy = new com.android.signhabit.models.DownloadedFile();
        copy.setName("7_a.png");
        data.deleteDownloadedFile(copy);

        assertNull(data.getDownloadedFile("7_a.png"));
        assertEquals(1, data.getAllDownloadedFiles().size());
    }

    @Test
    public void clearAllDeletesDownloadedFilesAndEveryRecord() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // External files when an SD card is reported, internal files otherwise, so the file sits
        // where clearAll is expected to look for it.
        File storage = new CheckForSDCard().isSDCardPresent() ? app.getExternalFilesDir(null) : app.getFilesDir();
        File onDisk = new File(storage, "7_a.png");
        Files.write(onDisk.toPath(), new byte[]{1, 2, 3});
        data.updateDownloadedFile("7_a.png", new Date());
        data.setChannel(channel(1, 7));

        data.clearAll();

        assertFalse(onDisk.exists());
        assertTrue(data.getAllDownloadedFiles().isEmpty());
        assertTrue(data.getAllChannels().isEmpty());
        assertTrue(data.getAllShFiles().isEmpty());
    }

    @Test
    public void applicationRegistersTheMigrationThatUpgradesAVersionZeroSchema() {
        // Builds a version-zero schema of four classes by hand and runs the migration that the
        // default configuration holds, from 0 up to the configured version.
        RealmConfiguration configuration = Realm.getDefaultConfiguration();
        RealmSchema schema = new RealmSchema();
        schema.create("RealmInteger").addField("value", Integer.class);
        schema.create("ShFile").addField("id", int.class).addField("name", String.class);
        schema.create("Channel").addField("id", int.class).addField("name", String.class);
        schema.create("Schedule").addField("mode", String.class).addField("days_of_month", String.class);

        configuration.getMigration().migrate(new io.realm.DynamicRealm(schema), 0, configuration.getSchemaVersion());

        assertEquals(5, configuration.getSchemaVersion());
        RealmObjectSchema shFile = schema.get("ShFile");
        assertTrue(shFile.hasField("original_duration") && shFile.hasField("subChannelId"));
        // The migration creates DownloadedFile with name as its primary key, which the by-name
        // lookups above rely on.
        assertEquals("name", schema.get("DownloadedFile").getPrimaryKey());
        RealmObjectSchema channel = schema.get("Channel");
        assertTrue(channel.hasField("interactivity") && channel.hasField("url") && channel.hasField("timeout")
                && channel.hasField("interactive_image"));
        // getFieldType gives the element schema for a list field, so this shows days_of_month
        // turned from a String into a list of RealmInteger.
        assertEquals(schema.get("RealmInteger"), schema.get("Schedule").getFieldType("days_of_month"));
    }
}

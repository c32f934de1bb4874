/*
 * Runs MainActivity through Host against the local test server that Host.server starts, covering
 * licence activation errors and how a stored token leads to the player Intent. setUp resets Host,
 * starts the server, serves a 5-byte media file and registers channels 5 and 6 for one device
 * token, so each test starts from the same data. The tests read and write the app's
 * SinghabitPreferences directly to seed or check the token and the channel id.
 */
package com.android.signhabit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.signhabit.Host;
import com.android.signhabit.R;
import com.android.signhabit.data.DataController;
import com.android.signhabit.models.ShFile;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Activation, the channel list and a channel's media through the launcher, as the app joins
 * them, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The token registered with the server in setUp; a token it has not registered leads to a
     * licence error, as the last test checks.
     */
    private static final String TOKEN = "device-token-1";
    private final Host host = new Host();
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.server();
        // This is the app's own preferences file; the tests put token and deviceChannelId in it
        // before launching.
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("SinghabitPreferences", Context.MODE_PRIVATE);
        // Five bytes, so the stored file size asserted later is 5.
        String image = Host.mediaFile("a.png", new byte[]{1, 2, 3, 4, 5});
        Host.device(TOKEN, channel(5, "Lobby", "Landscape", image, 11, 12), channel(6, "Hall", "Portrait", image, 13));
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Builds a channel in the JSON shape the server returns. The id doubles as the timeout and the
     * end of the URL, and each file id becomes an Image file in playlist 3 that points at the
     * given image.
     */
    private static JsonObject channel(int id, String name, String orientation, String image, int... fileIds) {
        StringBuilder files = new StringBuilder();
        for (int fileId : fileIds) {
            // A comma goes before every entry except the first, e.g. ids 11 and 12 give two
            // objects joined by one comma.
            files.append(files.length() == 0 ? "" : ",").append("{\"id\":").append(fileId).append(",\"playlist_id\":3,")
                    .append("\"name\":\"a.png\",\"category\":\"Image\",\"duration\":5,\"location\":\"").append(image).append("\"}");
        }
        return Host.json("{\"id\":" + id + ",\"name\":\"" + name + "\",\"media\":{\"channel\":{\"default_image\":\"" + image
                + "\",\"orientation\":\"" + orientation + "\",\"interactivity\":true,\"url\":\"http://example.com/" + id
                + "\",\"timeout\":" + id + ",\"interactive_image\":\"" + image + "\"},\"files\":[" + files + "]}}");
    }

    /**
     * Launches the app, types the key into the form and presses Activate, the same steps a user
     * takes.
     */
    private void activate(String key) {
        host.launch();
        ((EditText) host.activity.findViewById(R.id.license_key)).setText(key);
        host.activity.findViewById(R.id.activate).performClick();
    }

    @Test
    public void aTypedKeyIsRefused() {
        activate("ANY-KEY");

        // runUntil keeps the app running until the condition holds or 10 s pass. The refusal shows
        // up as a toast, and no token is saved.
        assertTrue(host.runUntil(() -> !host.toasts.isEmpty(), 10000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_license_error), host.toasts.get(0));
        assertFalse(preferences.contains("token"));
    }

    @Test
    public void withTheStandInDownActivationIsARequestError() throws Exception {
        // The server is switched off for this test only; the finally block turns it back on even
        // if the wait fails, so later tests still find it up.
        Host.serverUp(false);
        try {
            activate("ANY-KEY");
            assertTrue(host.runUntil(() -> !host.toasts.isEmpty(), 10000));
        } finally {
            Host.serverUp(true);
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.request_error), host.toasts.get(0));
    }

    @Test
    public void aStoredTokenOpensThePlayerWithTheFirstChannelsFiles() {
        preferences.edit().putString("token", TOKEN).apply();
        host.launch();

        // With a token already stored, the activity skips the form and starts the player, and the
        // test waits for the player Intent that Host records.
        assertTrue(host.runUntil(() -> host.playerIntent != null, 10000));
        Intent intent = host.playerIntent;
        ArrayList<Integer> ids = intent.getIntegerArrayListExtra(AllPlaylistsPlayerActivityDownload.FILES_IDS);
        // The Intent carries only file ids; the files themselves are read back from the app's
        // store in the channel's order.
        ArrayList<ShFile> files = DataController.with((Application) RuntimeEnvironment.getApplication())
                .getShFilesByIds(ids.toArray(new Integer[0]));
        assertEquals(2, files.size());
        assertEquals(11, files.get(0).realmGet$file_id());
        assertEquals(12, files.get(1).realmGet$file_id());
        // The size is the byte count of the served image, 5 as seeded in setUp.
        assertEquals(5, files.get(0).realmGet$size());
        assertEquals("Landscape", intent.getStringExtra(AllPlaylistsPlayerActivityDownload.ORIENTATION));
        assertTrue(intent.getBooleanExtra(AllPlaylistsPlayerActivityDownload.INTERACTIVITY, false));
        assertEquals("http://example.com/5", intent.getStringExtra(AllPlaylistsPlayerActivityDownload.URL));
        // Channel 5 has timeout 5 and a URL ending in /5, because channel() derives both from the
        // id.
        assertEquals(5, intent.getIntExtra(AllPlaylistsPlayerActivityDownload.TIMEOUT, 0));
        assertTrue(intent.getStringExtra(AllPlaylistsPlayerActivityDownload.CHANNEL_DEFAULT_IMAGE).endsWith("/a.png"));
        assertTrue(intent.getStringExtra(AllPlaylistsPlayerActivityDownload.INTERACTIVE_IMAGE).endsWith("/a.png"));
    }

    @Test
    public void aStoredDeviceChannelIdPicksItsChannel() {
        // Without deviceChannelId the first channel, 5, plays; storing 6 selects the Portrait
        // channel, which has one file.
        preferences.edit().putString("token", TOKEN).putInt("deviceChannelId", 6).apply();
        host.launch();

        assertTrue(host.runUntil(() -> host.playerIntent != null, 10000));
        assertEquals("Portrait", host.playerIntent.getStringExtra(AllPlaylistsPlayerActivityDownload.ORIENTATION));
        assertEquals(1, host.playerIntent.getIntegerArrayListExtra(AllPlaylistsPlayerActivityDownload.FILES_IDS).size());
    }

    @Test
    public void aTokenTheServiceDoesNotKnowIsALicenceError() {
        preferences.edit().putString("token", "unknown-token").apply();
        host.launch();

        assertTrue(host.runUntil(() -> !host.toasts.isEmpty(), 10000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.device_license_error), host.toasts.get(0));
    }
}

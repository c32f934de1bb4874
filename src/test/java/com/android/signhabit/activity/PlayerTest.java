/*
 * Exercises AllPlaylistsPlayerActivityDownload as the app reaches it, through MainActivity
 * launched with a stored token against the local SignageServer. Host advances time, switches the
 * network and records shown images, loaded pages, video playback and the hub service. Each test
 * seeds one channel through play, then checks the screen, the stored files, the posts and hub
 * invocations that reached the server, and how hub messages change playback. The server's post and
 * invocation lists carry over between tests, so postsBefore and invocationsBefore mark where this
 * test's entries begin, and posts, invocations and playedFileIds read only from there.
 */
package com.android.signhabit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.signhabit.CheckForSDCard;
import com.android.signhabit.Host;
import com.android.signhabit.R;
import com.android.signhabit.data.DataController;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.SignageServer;
import standin.SignageServer.Post;

/**
 * The player's jobs, run as the app opens it (MainActivity with a token behind the licence
 * check) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * The only token registered for the player; posts and invocations are filtered by it.
     */
    private static final String TOKEN = "device-token-7";
    private final Host host = new Host();
    /** What the stand-in had kept before this test: only what comes after counts. */
    private int postsBefore;
    /**
     * Both offsets are set in play just before launch, so everything the app sends while starting
     * counts.
     */
    private int invocationsBefore;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        Host.server();
    }

    @After
    public void tearDown() {
        host.close();
    }

    /** A file of the stand-in's data; location is a media file's name or a URL. */
    private static String file(int id, String category, String location, int duration, String extra) {
        // The name is the location after its last slash, e.g. a URL ending in /first.png gives
        // first.png, and text without a slash stays as it is. Every file is in playlist 3 and
        // subchannel 4, which the media_event body later echoes.
        return "{\"id\":" + id + ",\"playlist_id\":3,\"subchannel_id\":4,\"name\":\"" + location.replaceAll(".*/", "")
                + "\",\"category\":\"" + category + "\",\"duration\":" + duration + ",\"location\":\"" + location + "\"" + extra + "}";
    }

    /** Opens the player on one channel with the given files and media.channel fields. */
    private void play(String channelFields, String... files) throws Exception {
        // Gives the device channel 5 only, holding the given files, and stores the token so that
        // launching goes straight past the licence form.
        Host.device(TOKEN, Host.json("{\"id\":5,\"name\":\"Lobby\",\"media\":{\"channel\":{" + channelFields + "},\"files\":["
                + String.join(",", files) + "]}}"));
        SharedPreferences preferences = RuntimeEnvironment.getApplication().getSharedPreferences("SinghabitPreferences", Context.MODE_PRIVATE);
        preferences.edit().putString("token", TOKEN).apply();
        postsBefore = Host.server().posts().size();
        invocationsBefore = Host.server().invocations().size();
        host.launch();
        // play returns only once Host's current activity is the player, so each test begins at the
        // channel's first file.
        assertTrue(host.runUntil(() -> host.activity instanceof AllPlaylistsPlayerActivityDownload, 10000));
    }

    private static File stored(String name) {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Looks for a download in the external files dir when CheckForSDCard reports a card, or
        // the internal one otherwise; names take the form fileId_name, e.g. 11_first.png.
        return new File(new CheckForSDCard().isSDCardPresent() ? app.getExternalFilesDir(null) : app.getFilesDir(), name);
    }

    @Test
    public void imagesShowFromTheirUrlThenFromTheStoredCopyEachForItsDuration() throws Exception {
        Host.mediaFile("first.png", Host.png(10, 10));
        Host.mediaFile("second.png", Host.png(20, 20));
        // File 11 lasts 2 s and file 12 has duration 0. The later skips show that 0 is treated as
        // 10 s: the second image still shows at 9.8 s and gives way by 10.2 s.
        play("", file(11, "Image", Host.server().fileUrl("first.png"), 2, ""), file(12, "Image", Host.server().fileUrl("second.png"), 0, ""));

        // The first showing comes from the URL while the copy downloads; the stored length must
        // then equal the served PNG.
        assertTrue(host.runUntil(() -> "10x10".equals(host.image(R.id.imageView)), 10000));
        DataController data = DataController.with((Application) RuntimeEnvironment.getApplication());
        assertTrue(host.runUntil(() -> data.getDownloadedFile("11_first.png") != null, 10000));
        assertEquals(Host.png(10, 10).length, stored("11_first.png").length());

        // 1.8 s into a 2 s duration the image stays; 0.4 s more passes 2 s and the next file
        // shows.
        host.skip(1800);
        assertEquals("10x10", host.image(R.id.imageView));
        host.skip(400);
        assertTrue(host.runUntil(() -> "20x20".equals(host.image(R.id.imageView)), 10000));
        assertTrue(host.runUntil(() -> data.getDownloadedFile("12_second.png") != null, 10000));

        // Resetting the download date to 0 and seeing it above 0 after file 11 shows again proves
        // that the stored copy's date is refreshed when the copy is used.
        data.updateDownloadedFile("11_first.png", new java.util.Date(0));
        host.skip(9800);
        assertEquals("20x20", host.image(R.id.imageView));
        host.skip(400);
        assertTrue(host.runUntil(() -> "10x10".equals(host.image(R.id.imageView)), 10000));
        assertTrue(data.getDownloadedFile("11_first.png").getDate().getTime() > 0);
    }

    @Test
    public void videosPlayFromTheirUrlThenTheStoredCopyCutAtTheirDurationAndMoveOn() throws Exception {
        // The bytes are zeros; the lengths in Host's videoLengths, not the content, decide how
        // long each video plays.
        String url = Host.mediaFile("long.mp4", new byte[3000]);
        String shortUrl = Host.mediaFile("short.mp4", new byte[2000]);
        host.videoLengths.put("long.mp4", 30000);
        host.videoLengths.put("short.mp4", 1000);
        // File 21 starts 1 s in (video_time_start 1) and is cut at its 2 s duration although it is
        // 30 s long. File 22 points at a file the server does not serve and is expected to be
        // passed over. File 23 ends on its own after 1 s, before its 5 s duration.
        play("", file(21, "Video", url, 2, ",\"video_time_start\":1"),
                file(22, "Video", url.replace("long", "missing"), 5, ""), file(23, "Video", shortUrl, 5, ""));

        assertEquals(url, host.playing);
        assertEquals(1000, host.startedAt);
        assertTrue(host.runUntil(() -> stored("21_long.mp4").length() == 3000, 10000));

        assertTrue(host.runUntil(() -> shortUrl.equals(host.playing), 10000));
        assertTrue(((android.widget.VideoView) host.activity.findViewById(R.id.videoView)).isPlaying());
        // When the loop comes back to file 21, it plays from the stored copy's path rather than
        // from the URL.
        assertTrue(host.runUntil(() -> stored("21_long.mp4").getPath().equals(host.playing), 10000));
    }

    @Test
    public void linksLoadAndMoveOnTheirDurationAfterThePageFinishedSkippingInvalidOnes() throws Exception {
        String image = Host.mediaFile("first.png", Host.png(10, 10));
        // File 32 is not a valid link and is skipped, so after the page's 2 s the image plays, and
        // only one page was ever loaded.
        play("", file(31, "Link", "http://example.com/page", 2, ""), file(32, "Link", "not a link", 2, ""),
                file(33, "Image", image, 1, ""));

        assertTrue(host.visible(R.id.webViewLayout));
        assertEquals("http://example.com/page", host.loaded.get(0));
        // The duration runs from the page finishing: at 1.8 s the page still shows, and past 2 s
        // the image follows.
        host.skip(1800);
        assertTrue(host.visible(R.id.webViewLayout));
        host.skip(400);
        assertTrue(host.runUntil(() -> "10x10".equals(host.image(R.id.imageView)), 10000));
        assertEquals(1, host.loaded.size());
    }

    @Test
    public void aLoneInvalidLinkShowsTheDefaultContentWithoutAnImage() throws Exception {
        // With nothing playable the default content shows, but the channel sets no default_image,
        // so that view stays hidden.
        play("", file(32, "Link", "not a link", 2, ""));

        assertTrue(host.visible(R.id.empty_content));
        assertTrue(!host.visible(R.id.channelDefaultImage));
        assertTrue(host.loaded.isEmpty());
    }

    @Test
    public void aLoneFileOfACategoryThatCannotPlayShowsTheDefaultContent() throws Exception {
        // Audio is not a category the player plays, so the lone file falls back to the default
        // content, as a bad link does.
        play("", file(33, "Audio", "song.mp3", 2, ""));

        assertTrue(host.visible(R.id.empty_content));
    }

    /**
     * A Daily window from minute 1500 to 1600 lies beyond the 1440 minutes of a day; the tests
     * rely on a file carrying it never being in schedule.
     */
    private static final String LATER = ",\"Schedules\":[{\"mode\":\"Daily\",\"time_start_min\":\"1500\",\"time_end_min\":\"1600\"}]";

    @Test
    public void filesOutOfTheirScheduleAreSkipped() throws Exception {
        String later = Host.mediaFile("first.png", Host.png(10, 10));
        String now = Host.mediaFile("second.png", Host.png(20, 20));
        play("", file(41, "Image", later, 1, LATER), file(42, "Image", now, 1, ""));

        // Three rounds of the 1 s duration show only the second image, and every
        // currentPlayingItem report names 42, so file 41 never played.
        for (int i = 0; i < 3; i++) {
            assertTrue(host.runUntil(() -> "20x20".equals(host.image(R.id.imageView)), 10000));
            host.skip(1100);
        }
        for (com.google.gson.JsonElement played : playedFileIds()) {
            assertEquals(42, played.getAsInt());
        }
    }

    private List<com.google.gson.JsonElement> playedFileIds() {
        List<com.google.gson.JsonElement> ids = new ArrayList<>();
        for (SignageServer.Invocation invocation : invocations()) {
            // The third argument of currentPlayingItem is the file id, after the token and the
            // playlist id, as the asserted call [token,3,11] shows.
            if (invocation.method.equals("currentPlayingItem") && invocation.args.get(0).getAsString().equals(TOKEN)) {
                ids.add(invocation.args.get(2));
            }
        }
        return ids;
    }

    @Test
    public void withNothingInScheduleTheDefaultImageShowsFromItsCopyAndTheCheckRunsAgainIn20s() throws Exception {
        String later = Host.mediaFile("first.png", Host.png(10, 10));
        String defaultImage = Host.mediaFile("default.png", Host.png(30, 30));
        // The only file is out of schedule, so the default content shows with the channel's
        // default image, which is also kept on the device as default_image_default.png.
        play("\"default_image\":\"" + defaultImage + "\"", file(41, "Image", later, 1, LATER));

        assertTrue(host.visible(R.id.empty_content));
        assertTrue(host.runUntil(() -> "30x30".equals(host.image(R.id.channelDefaultImage)), 10000));
        assertTrue(host.runUntil(() -> com.android.signhabit.ChannelDefaultImagesHelper.getDefaultImage(host.activity, defaultImage) != null, 10000));
        assertEquals("default_image_default.png", com.android.signhabit.ChannelDefaultImagesHelper.getDefaultImage(host.activity, defaultImage).getName());

        // With the server down, the image can only come back from the kept copy when the check
        // repeats after 20 s.
        Host.serverUp(false);
        try {
            // Clearing Picasso's singleton drops its in-memory cache, so the image has to be
            // loaded again rather than served from memory.
            org.robolectric.util.ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
            ((android.widget.ImageView) host.activity.findViewById(R.id.channelDefaultImage)).setImageDrawable(null);
            host.skip(20100);
            assertTrue(host.runUntil(() -> "30x30".equals(host.image(R.id.channelDefaultImage)), 10000));
        } finally {
            Host.serverUp(true);
        }
        ((com.android.signhabit.models.Schedule) DataController.with((Application) RuntimeEnvironment.getApplication())
                .getAllShFiles().get(0).realmGet$schedules().get(0)).realmSet$mode("Always");
        // With the stored schedule switched to Always, the next 20 s check plays file 41.
        host.skip(20100);
        assertTrue(host.runUntil(() -> "10x10".equals(host.image(R.id.imageView)), 10000));
    }

    private List<Post> posts(String path) {
        List<Post> found = new ArrayList<>();
        List<Post> all = Host.server().posts();
        // Reads only posts made after postsBefore with this device's token, matched by the end of
        // the path, e.g. media_event or log.
        for (Post post : all.subList(postsBefore, all.size())) {
            if (post.path.endsWith(path) && TOKEN.equals(post.token)) {
                found.add(post);
            }
        }
        return found;
    }

    private List<SignageServer.Invocation> invocations() {
        List<SignageServer.Invocation> all = Host.server().invocations();
        // Invocations from before this test are skipped by the same kind of offset.
        return all.subList(invocationsBefore, all.size());
    }

    private boolean invoked(String method, String args) {
        for (SignageServer.Invocation invocation : invocations()) {
            // Arguments are compared as their JSON array text, e.g. [true] or ["token",3,11].
            if (invocation.method.equals(method) && invocation.args.toString().equals(args)) {
                return true;
            }
        }
        return false;
    }

    private void hub(String method, String argument) throws Exception {
        // Pushes a hub message to the app as the server would, parsing the argument text as JSON.
        Host.server().send(method, JsonParser.parseString(argument));
    }

    private void connected() throws Exception {
        SignageServer server = Host.server();
        // Waits until the app's hub connection has registered this token with the server, so hub
        // messages sent afterwards can reach it.
        assertTrue(host.runUntil(() -> server.connectedTokens().contains(TOKEN), 10000));
    }

    @Test
    public void aClickIsReportedAndOpensTheClickUrlAboveThePausedContentUntilItsTimeout() throws Exception {
        String first = Host.mediaFile("first.png", Host.png(10, 10));
        String second = Host.mediaFile("second.png", Host.png(20, 20));
        String interactive = Host.mediaFile("interactive.png", Host.png(40, 40));
        // Timeout 0 is expected to mean 10 s, as the 9.8 s and 10.2 s skips below show.
        play("\"interactivity\":true,\"url\":\"http://example.com/click\",\"timeout\":0,\"interactive_image\":\"" + interactive + "\"",
                file(11, "Image", first, 2, ""), file(12, "Image", second, 2, ""));
        connected();
        assertTrue(host.runUntil(() -> "10x10".equals(host.image(R.id.imageView)), 10000));

        // Clicking the image reports a media_event with the current file's ids and opens the click
        // URL over the paused image.
        host.activity.findViewById(R.id.image).performClick();

        assertTrue(host.runUntil(() -> !posts("media_event").isEmpty(), 10000));
        assertEquals("{\"file_id\":11,\"playlist_id\":3,\"subchannel_id\":4}", posts("media_event").get(0).body.toString());
        assertTrue(host.visible(R.id.clickWebViewLayout));
        assertTrue(host.loaded.contains("http://example.com/click"));
        // isUrlTriggered is invoked with true when the click page opens and with false once it
        // closes.
        assertTrue(host.runUntil(() -> invoked("isUrlTriggered", "[true]"), 10000));
        host.skip(9800);
        assertTrue(host.visible(R.id.clickWebViewLayout));
        // Content stayed paused under the click page: file 11 still shows although its 2 s ran out
        // long ago.
        assertEquals("10x10", host.image(R.id.imageView));
        host.skip(400);
        assertTrue(!host.visible(R.id.clickWebViewLayout));
        assertTrue(host.runUntil(() -> "20x20".equals(host.image(R.id.imageView)), 10000));
        assertTrue(host.runUntil(() -> invoked("isUrlTriggered", "[false]"), 10000));

        // Offline, a click shows the interactive image instead of the page, and no second
        // media_event is posted.
        host.network(false);
        host.activity.findViewById(R.id.image).performClick();
        assertTrue(host.runUntil(() -> "40x40".equals(host.image(R.id.clickImageView)), 10000));
        assertTrue(host.visible(R.id.clickImageLayout));
        assertEquals(1, posts("media_event").size());
    }

    @Test
    public void hubCommandsPauseResumeAndSetTheDevice() throws Exception {
        String first = Host.mediaFile("first.png", Host.png(10, 10));
        String second = Host.mediaFile("second.png", Host.png(20, 20));
        play("", file(11, "Image", first, 2, ""), file(12, "Image", second, 2, ""));
        connected();
        assertTrue(host.runUntil(() -> "10x10".equals(host.image(R.id.imageView)), 10000));
        assertTrue(host.runUntil(() -> invoked("currentPlayingItem", "[\"" + TOKEN + "\",3,11]"), 10000));

        // The command for another token must be ignored; only the second Stop pauses playback, so
        // file 11 still shows 5 s later.
        hub("commandChanged", "{\"token\":\"another\",\"command\":\"Stop\"}");
        hub("commandChanged", "{\"token\":\"" + TOKEN + "\",\"command\":\"Stop\"}");
        // run gives the app time to handle the hub message before skip moves the clock forward.
        host.run(500);
        host.skip(5000);
        assertEquals("10x10", host.image(R.id.imageView));
        hub("commandChanged", "{\"token\":\"" + TOKEN + "\",\"command\":\"Play\"}");
        host.run(500);
        host.skip(2100);
        assertTrue(host.runUntil(() -> "20x20".equals(host.image(R.id.imageView)), 10000));

        // loading true is saved as the showProgress preference, and displayPreRegisteredName opens
        // a dialog that shows the given name.
        hub("deviceLoadIndicatorChanged", "{\"token\":\"" + TOKEN + "\",\"loading\":true}");
        hub("displayPreRegisteredName", "{\"name\":\"Lobby screen\",\"expires\":null,\"description\":\"Ground floor\"}");
        SharedPreferences preferences = host.activity.getSharedPreferences("SinghabitPreferences", Context.MODE_PRIVATE);
        assertTrue(host.runUntil(() -> preferences.getBoolean("showProgress", false) && ShadowDialog.getLatestDialog() != null, 10000));
        assertEquals("Lobby screen", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.name)).getText().toString());

        // A ping reaches the server as a ping invocation with no arguments, and the connection
        // stays Connected.
        host.signalR.get().pingConnection();
        assertTrue(invoked("ping", "[]"));
        assertEquals("Connected", host.signalR.get().getConnectionState());
    }

    @Test
    public void hubChannelMessagesChangeAndUpdateTheChannel() throws Exception {
        String first = Host.mediaFile("first.png", Host.png(10, 10));
        String second = Host.mediaFile("second.png", Host.png(20, 20));
        String third = Host.mediaFile("third.png", Host.png(30, 30));
        JsonObject five = Host.json("{\"id\":5,\"media\":{\"files\":[" + file(11, "Image", first, 2, "") + "]}}");
        JsonObject six = Host.json("{\"id\":6,\"media\":{\"files\":[" + file(12, "Image", second, 2, "") + "]}}");
        play("", file(11, "Image", first, 2, ""));
        // Registered after play, so the player starts with channel 5 and channel 6 becomes
        // available for the hub messages below.
        Host.device(TOKEN, five, six);
        connected();

        // channelChanged moves playback to channel 6 and stores its id as deviceChannelId.
        hub("channelChanged", "{\"token\":\"" + TOKEN + "\",\"channelid\":6}");
        assertTrue(host.runUntil(() -> "20x20".equals(host.image(R.id.imageView)), 10000));
        assertEquals(6, host.activity.getSharedPreferences("SinghabitPreferences", Context.MODE_PRIVATE).getInt("deviceChannelId", 0));

        // Channel 6 now holds file 13 instead of 12; after channelContentUpdated and the current
        // file's 2 s, file 13 shows.
        six.getAsJsonObject("media").add("files", JsonParser.parseString("[" + file(13, "Image", third, 2, "") + "]"));
        hub("channelContentUpdated", "{\"token\":\"" + TOKEN + "\",\"channelid\":6}");
        host.run(1000);
        host.skip(2100);
        assertTrue(host.runUntil(() -> "30x30".equals(host.image(R.id.imageView)), 10000));

        // deviceTagModeChanged moves the player back to channel 5.
        hub("deviceTagModeChanged", "{\"token\":\"" + TOKEN + "\",\"channelid\":5}");
        assertTrue(host.runUntil(() -> "10x10".equals(host.image(R.id.imageView)), 10000));

        // an update of a channel that the device does not have fails, and play resumes
        int shown = playedFileIds().size();
        hub("channelContentUpdated", "{\"token\":\"" + TOKEN + "\",\"channelid\":9}");
        host.run(1000);
        host.skip(2100);
        assertTrue(host.runUntil(() -> playedFileIds().size() > shown, 10000));
    }

    @Test
    public void theHubRestartsTheConnectionAndAnExpiredLicenceStopsThePlayer() throws Exception {
        String later = Host.mediaFile("first.png", Host.png(10, 10));
        play("", file(41, "Image", later, 1, LATER));
        connected();
        host.skip(20100);
        // With the only file out of schedule, the player reports null for the playlist and file
        // ids after the 20 s check.
        assertTrue(host.runUntil(() -> invoked("currentPlayingItem", "[\"" + TOKEN + "\",null,null]"), 10000));

        // serverIsRestarted drops the connection, and the app connects again without being asked.
        hub("serverIsRestarted", "{}");
        SignageServer server = Host.server();
        assertTrue(host.runUntil(() -> server.connectedTokens().isEmpty(), 10000));
        connected();
        // Started as well as bound: the new connection replaces the old one.
        host.signalR.get().onStartCommand(new Intent(), 0, 1);
        host.run(3000);
        assertEquals(1, server.connectedTokens().size());

        // deviceLicenseExpired disconnects the device; neither later time nor the 20 s check
        // reconnects it or brings back any content view.
        hub("deviceLicenseExpired", "{}");
        assertTrue(host.runUntil(() -> server.connectedTokens().isEmpty(), 10000));
        host.run(6000);
        host.skip(20100);
        assertTrue(server.connectedTokens().isEmpty());
        for (int id : new int[]{R.id.video, R.id.image, R.id.webViewLayout, R.id.empty_content, R.id.clickWebViewLayout, R.id.clickImageLayout}) {
            assertTrue(!host.visible(id));
        }
    }

    private int logs(String message) {
        int count = 0;
        for (Post post : posts("log")) {
            // Counts this test's log posts whose message matches exactly.
            count += post.body.get("message").getAsString().equals(message) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aClosedPlayerNeitherReconnectsNorChecksTheScheduleAgain() throws Exception {
        play("", file(41, "Image", Host.mediaFile("first.png", Host.png(10, 10)), 1, LATER));
        connected();
        SignageServer server = Host.server();
        hub("serverIsRestarted", "{}");
        assertTrue(host.runUntil(() -> server.connectedTokens().isEmpty(), 10000));

        // Takes the player through pause, stop and destroy while it is disconnected. Afterwards
        // neither a reconnect nor the 20 s schedule check may run, judged by an empty server and
        // an unchanged showDefaultContent log count.
        host.player.pause().stop().destroy();
        host.run(1500);
        // Counted after a 1.5 s wait, so that logs already under way are included.
        int shown = logs("showDefaultContent");
        host.run(5000);
        host.skip(20100);
        host.run(1500);
        assertTrue(server.connectedTokens().isEmpty());
        assertEquals(shown, logs("showDefaultContent"));
    }

    @Test
    public void analyticsReachTheStandInOnlyWithANetwork() throws Exception {
        play("", file(32, "Link", "not a link", 2, ""));

        // Starting the player posts device_info with the platform name and the device, model,
        // system version and screen fields.
        assertTrue(host.runUntil(() -> !posts("device_info").isEmpty(), 10000));
        JsonObject info = posts("device_info").get(0).body;
        assertEquals("android", info.get("system_name").getAsString());
        assertTrue(info.has("name") && info.has("model_name") && info.has("system_version") && info.has("screen_resolution"));
        assertTrue(host.runUntil(() -> {
            for (Post post : posts("log")) {
                if (post.body.get("message").getAsString().equals("showDefaultContent")) {
                    // additional_data carries the connection type, hub status and app version in
                    // bracketed parts, each after a leading space.
                    return post.body.get("additional_data").getAsString().equals(
                            " [Connection type: WIFI] [SignalR status: disconnected] [Version: 1.0.34]");
                }
            }
            return false;
        }, 10000));

        host.network(false);
        host.run(500);
        org.robolectric.shadows.ShadowApplication application = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Clearing the started services lets the check below see only what this call starts;
        // offline, log must start no service.
        application.clearStartedServices();
        new com.android.signhabit.ShDeviceAnalytics().log(host.activity, "INFO", "offline", "", null);
        assertEquals(null, application.peekNextStartedService());
    }

    @Test
    public void theNetworkComingBackRestartsTheFilesFromTheFirst() throws Exception {
        String first = Host.mediaFile("first.png", Host.png(10, 10));
        String second = Host.mediaFile("second.png", Host.png(20, 20));
        play("", file(11, "Image", first, 1, ""), file(12, "Image", second, 1, ""));
        DataController data = DataController.with((Application) RuntimeEnvironment.getApplication());
        assertTrue(host.runUntil(() -> data.getDownloadedFile("11_first.png") != null && "10x10".equals(host.image(R.id.imageView)), 10000));
        // Deleting the stored copy leaves file 11 reachable only through its URL once the network
        // returns.
        assertTrue(stored("11_first.png").delete());

        host.network(false);
        host.skip(1100);
        // Offline, after the 1 s duration, the player falls back to the default content.
        assertTrue(host.visible(R.id.empty_content));

        host.network(true);
        // A connectivity broadcast with the network back restarts playback from file 11, the first
        // file, which shows again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(host.runUntil(() -> "10x10".equals(host.image(R.id.imageView)), 10000));
    }
}

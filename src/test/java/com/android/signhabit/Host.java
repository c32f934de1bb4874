package com.android.signhabit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.signhabit.activity.AllPlaylistsPlayerActivityDownload;
import com.android.signhabit.activity.MainActivity;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import standin.SignageServer;

/**
 * Does the host's part of running the app under Robolectric, for the start and the tests: the
 * stand-in server on loopback with GlobalSettings pointed at it, the activities and services that
 * the app starts, the bound SignalRService, media played and pages loaded as a device would, and
 * the main looper kept running while the app's threads work. It prints what the screen shows each
 * time that changes.
 */
public class Host {
    private static final long TICK = 50;

    private static SignageServer server;
    private static File media;

    /** Video lengths in ms by the end of their source, as a device reads them from the media. */
    public final Map<String, Integer> videoLengths = new HashMap<>();
    public final List<String> toasts = new ArrayList<>();
    public Activity activity;
    /** The intent that last opened the player. */
    public Intent playerIntent;
    public ServiceController<SignalRService> signalR;
    public ActivityController<AllPlaylistsPlayerActivityDownload> player;
    private final ExecutorService services = Executors.newCachedThreadPool();
    private int toastCount;
    private String screen = "";

    /** The device is on Wi-Fi. */
    public Host() {
        network(true);
    }

    public void network(boolean connected) {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(manager).setActiveNetworkInfo(connected ? wifi : null);
    }

    /** Starts the stand-in once per class loader and points GlobalSettings at it. */
    public static SignageServer server() {
        if (server == null) {
            try {
                media = Files.createTempDirectory("stand-in-media").toFile();
                server = new SignageServer(0, 0, media);
            } catch (java.io.IOException e) {
                throw new java.io.UncheckedIOException(e);
            }
            server.start();
            System.setProperty("signhabit.api", server.apiUrl());
            System.setProperty("signhabit.admin", server.hubUrl());
        }
        return server;
    }

    /** Stops the stand-in, or starts it again on the same ports. */
    public static void serverUp(boolean up) throws Exception {
        int api = Integer.parseInt(server().apiUrl().replaceAll(".*:", ""));
        int hub = Integer.parseInt(server.hubUrl().replaceAll(".*:", ""));
        server.stop();
        if (up) {
            server = new SignageServer(api, hub, media);
            server.start();
        }
    }

    /** Writes a file into the stand-in's media folder and returns where it is served. */
    public static String mediaFile(String name, byte[] bytes) throws Exception {
        server();
        Files.write(new File(media, name).toPath(), bytes);
        return server.fileUrl(name);
    }

    public static JsonObject json(String text) {
        return com.google.gson.JsonParser.parseString(text).getAsJsonObject();
    }

    /** A PNG image of the given size, so what an image view shows can be told by its size. */
    public static byte[] png(int width, int height) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** The size of the image that an image view shows, as "WxH", or null. */
    public String image(int id) {
        android.graphics.drawable.Drawable drawable = ((android.widget.ImageView) activity.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
    }

    /** Gives the stand-in one device: its token with its channels. */
    public static void device(String token, JsonObject... channels) throws Exception {
        JsonObject data = new JsonObject();
        com.google.gson.JsonArray list = new com.google.gson.JsonArray();
        for (JsonObject channel : channels) {
            list.add(channel);
        }
        data.add(token, list);
        server().setData(data);
    }

    /** Clears the stores that outlive a test: the Realm stand-in and Picasso's singleton. */
    public static void reset() {
        Realm.getDefaultInstance().deleteAll();
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
    }

    public Activity launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tick();
        return activity;
    }

    /** Opens the player with an intent, as MainActivity opens it. */
    public Activity launchPlayer(Intent intent) {
        playerIntent = intent;
        bindSignalR();
        player = Robolectric.buildActivity(AllPlaylistsPlayerActivityDownload.class, intent).setup();
        activity = player.get();
        tick();
        return activity;
    }

    /** Ends what the run left going: the SignalR connection and the services' threads. */
    public void close() {
        if (signalR != null) {
            signalR.destroy();
            signalR = null;
        }
        services.shutdownNow();
    }

    /** Runs the host in real time for the given milliseconds. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step(TICK);
        }
    }

    /** Runs the host in real time until the condition holds; false if it did not within the time. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step(TICK);
        }
        return true;
    }

    /** Moves the app's clock on without waiting, a tick at a time. */
    public void skip(long millis) {
        for (long done = 0; done < millis; done += TICK) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TICK));
            tick();
        }
    }

    private void step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        tick();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void tick() {
        Application application = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApplication = shadowOf(application);
        Intent started;
        while ((started = shadowApplication.getNextStartedActivity()) != null) {
            if (started.getComponent().getClassName().equals(AllPlaylistsPlayerActivityDownload.class.getName())) {
                launchPlayer(started);
            }
        }
        while ((started = shadowApplication.getNextStartedService()) != null) {
            runService(started);
        }
        if (signalR != null && !shadowApplication.getUnboundServiceConnections().isEmpty()) {
            shadowApplication.getUnboundServiceConnections().clear();
            signalR.destroy();
            signalR = null;
        }
        if (activity instanceof AllPlaylistsPlayerActivityDownload) {
            playVideo((VideoView) activity.findViewById(R.id.videoView));
            loadPage((WebView) activity.findViewById(R.id.web_view));
            loadPage((WebView) activity.findViewById(R.id.click_web_view));
        }
        while (toastCount < ShadowToast.shownToastCount()) {
            toastCount++;
            toasts.add(ShadowToast.getTextOfLatestToast());
            System.out.println("[screen] toast: " + ShadowToast.getTextOfLatestToast());
        }
        String now = describe();
        if (!now.equals(screen)) {
            screen = now;
            System.out.println("[screen] " + now);
        }
    }

    /** Creates SignalRService and hands its binder to the application, as Android binds it. */
    private void bindSignalR() {
        if (signalR == null) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SignalRService.class);
            signalR = Robolectric.buildService(SignalRService.class, intent).create();
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), SignalRService.class), signalR.get().onBind(intent));
        }
    }

    private void runService(final Intent intent) {
        try {
            Class<?> started = Class.forName(intent.getComponent().getClassName());
            if (!IntentService.class.isAssignableFrom(started)) {
                return; // SignalRService, bound by bindSignalR
            }
            Class<? extends IntentService> type = started.asSubclass(IntentService.class);
            final IntentService service = Robolectric.buildIntentService(type, intent).get();
            final Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            services.submit(() -> handle.invoke(service, intent));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void playVideo(VideoView videoView) {
        ShadowVideoView shadow = shadowOf(videoView);
        String source = shadow.getVideoPath() != null ? shadow.getVideoPath() : shadow.getVideoURIString();
        if (source != null && ((View) videoView.getParent()).getVisibility() == View.VISIBLE) {
            // A new source: the device reads it and prepares it, or fails.
            ReflectionHelpers.setField(shadow, "path", null);
            ReflectionHelpers.setField(shadow, "uri", null);
            ReflectionHelpers.setField(shadow, "currentPosition", 0);
            playing = source;
            if (!readable(source)) {
                shadow.getOnErrorListener().onError(null, 1, 0);
                return;
            }
            shadow.setDuration(videoLengths.getOrDefault(source.replaceAll(".*/", ""), 30000));
            shadow.getOnPreparedListener().onPrepared(null);
            startedAt = videoView.getCurrentPosition();
        } else if (playing != null && videoView.isPlaying()) {
            int position = videoView.getCurrentPosition() + (int) TICK;
            if (position >= videoView.getDuration()) {
                playing = null;
                ReflectionHelpers.setField(shadow, "currentState", ShadowVideoView.STOP);
                shadow.getOnCompletionListener().onCompletion(null);
            } else {
                ReflectionHelpers.setField(shadow, "currentPosition", position);
            }
        }
    }

    /** The source that the video view was last given, while it plays, and where it started. */
    public String playing;
    public int startedAt;

    private static boolean readable(String source) {
        if (!source.startsWith("http")) {
            return new File(source).isFile();
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            boolean found = connection.getResponseCode() == 200;
            connection.disconnect();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    private void loadPage(WebView webView) {
        ShadowWebView shadow = shadowOf(webView);
        String url = shadow.getLastLoadedUrl();
        if (url != null && !url.equals("about:blank") && shadow.getWebViewClient() != null) {
            ReflectionHelpers.setField(shadow, "lastUrl", null);
            loaded.add(url);
            shadow.getWebViewClient().onPageStarted(webView, url, null);
            shadow.getWebViewClient().onPageFinished(webView, url);
        }
    }

    /** Every page loaded, in order. */
    public final List<String> loaded = new ArrayList<>();

    /** What the screen shows, in a line. */
    public String describe() {
        if (activity == null) {
            return "nothing";
        }
        if (activity instanceof MainActivity) {
            View key = activity.findViewById(R.id.license_key);
            return key == null ? "launcher, loading" : "launcher form: licence key [" + ((TextView) key).getText() + "] and Activate";
        }
        StringBuilder shown = new StringBuilder("player:");
        if (visible(R.id.video)) {
            shown.append(" video ").append(playing);
        }
        if (visible(R.id.image)) {
            shown.append(" image ").append(image(R.id.imageView));
        }
        if (visible(R.id.webViewLayout)) {
            shown.append(" link ").append(((WebView) activity.findViewById(R.id.web_view)).getOriginalUrl());
        }
        if (visible(R.id.empty_content)) {
            shown.append(" default content").append(visible(R.id.channelDefaultImage) ? " with image " + image(R.id.channelDefaultImage) : "");
        }
        if (visible(R.id.clickWebViewLayout)) {
            shown.append(" + click URL ").append(((WebView) activity.findViewById(R.id.click_web_view)).getOriginalUrl());
        }
        if (visible(R.id.clickImageLayout)) {
            shown.append(" + interactive image ").append(image(R.id.clickImageView));
        }
        if (visible(R.id.progress)) {
            shown.append(" + progress");
        }
        return shown.toString();
    }

    public boolean visible(int id) {
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}

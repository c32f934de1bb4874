/*
 * Plays a channel's list of files on a fullscreen player in a loop, showing each image, video or
 * web link for its set time before moving to the next. File ids from the launching intent are
 * turned into ShFile records; showFile(index) checks the schedule and connectivity, hands the file
 * to startPlayingImage, startPlayingVideo or startPlayingLink, and a count-down timer, the video's
 * end or an error calls showNext, which wraps the index. A bound SignalRService sends remote
 * commands (pause, play, channel change or update, orientation, license expiry) through
 * OnPlayerStateListener and is told which file is playing. Remote pause (isPause) and lifecycle
 * pause (isOnPause) are separate flags; every timer start checks both. Tapping content opens an
 * interactive URL or, offline, a stored interactive image as an overlay with its own timer, then
 * resumes the content.
 */
package com.android.signhabit.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.signhabit.ChannelDefaultImagesHelper;
import com.android.signhabit.CheckForSDCard;
import com.android.signhabit.DownloadedFilesHelper;
import com.android.signhabit.GlobalSettings;
import com.android.signhabit.INetworkStateChanged;
import com.android.signhabit.InfoDialog;
import com.android.signhabit.NetHelper;
import com.android.signhabit.R;
import com.android.signhabit.ScheduleHelper;
import com.android.signhabit.ShAnswers;
import com.android.signhabit.ShDeviceAnalytics;
import com.android.signhabit.ShNetworkStateReceiver;
import com.android.signhabit.SignalRService;
import com.android.signhabit.data.DataController;
import com.android.signhabit.listeners.OnFilesRequestListener;
import com.android.signhabit.listeners.OnPlayerStateListener;
import com.android.signhabit.models.Channel;
import com.android.signhabit.models.ShFile;
import com.android.signhabit.tasks.DeviceClickService;
import com.android.signhabit.tasks.DeviceInfoService;
import com.android.signhabit.tasks.DownloadTask;
import com.android.signhabit.tasks.FilesAsyncTask;
import com.crashlytics.android.answers.CustomEvent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import com.github.signalr4j.client.Platform;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;

/**
 * Also receives connectivity changes through networkStateChanged, called by the
 * ShNetworkStateReceiver registered in onCreate and onStart, so that playback can restart from the
 * default screen once the network returns.
 */
public class AllPlaylistsPlayerActivityDownload extends BaseActivity implements INetworkStateChanged {

    /**
     * Keys of the intent extras read in onCreate; each one is read only when present, so a missing
     * extra leaves its field at the default declared below.
     */
    public static final String SHOW_HOME = "show_home";
    public static final String FILES_IDS = "files_ids";
    public static final String CHANNEL_DEFAULT_IMAGE = "channel_default_image";
    public static final String ORIENTATION = "orientation";
    public static final String INTERACTIVITY = "interactivity";
    public static final String URL = "url";
    public static final String TIMEOUT = "timeout";
    public static final String INTERACTIVE_IMAGE = "interactive_image";
    /**
     * Ids from the FILES_IDS extra; they pick the ShFile records loaded in onCreate and are also
     * passed to DownloadedFilesHelper.cleanNotUsedDownloadedFiles.
     */
    public ArrayList<Integer> filesIds = new ArrayList<>();
    /**
     * Playlist cycled by showNext; resetFiles and updateFiles replace it with the list of a
     * reloaded channel.
     */
    public ArrayList<ShFile> shFiles = new ArrayList<>();
    /**
     * Position in shFiles of the file being shown; showNext advances it modulo the list size, and
     * it is set back to 0 on channel reset and whenever playback restarts from the default screen.
     */
    private int file_index = 0;
    private SignalRService mService;
    private String channelDefaultImage;
    private String interactiveImageUrl;
    /**
     * Video position in milliseconds, saved from getCurrentPosition on pause and passed to seekTo
     * when play resumes.
     */
    private int videoPosition = 0;
    /**
     * Display time in seconds for images and links, taken from the file; a value of 0 is replaced
     * by 10 before use.
     */
    private int duration = 10;
    /**
     * Video play cap in seconds; 0 from the file becomes 10 in playVideo, and onPrepared
     * multiplies it by 1000 to compare with millisecond positions.
     */
    private int video_duration = 10;
    /**
     * Start offset in seconds taken from the file; it is multiplied by 1000 before seekTo.
     */
    private int video_time_start = 0;
    /**
     * Set by the remote pause command and cleared by play(); isOnPause below tracks the activity
     * lifecycle instead, and a timer only starts when both are false.
     */
    private boolean isPause = false;
    private boolean isOnPause = false;
    /**
     * True while mConnection is bound, so onPause and licenseExpired call unbindService only once
     * per bind.
     */
    private boolean mBound = false;
    /**
     * Scratch flag of showFile: it records whether any playable file is in schedule and is reset
     * within the same call.
     */
    private boolean isShowFile = false;
    /**
     * Becomes true when the link page has finished loading; touches on the page and play/resume
     * only restart the link timer after that.
     */
    private boolean isFinishedPage = false;
    /**
     * Remaining time of the image or link timer in milliseconds, refreshed on each tick so
     * createCountDownTimer(true) can resume from it; e.g. a 15 s image paused after six ticks
     * keeps about 9000.
     */
    private long millisUntilFinishedTimer = 10 * 1000;
    /**
     * Same role as isFinishedPage, for the page in the interactive click overlay.
     */
    private boolean isFinishLoadingClickPage = false;
    private boolean interactivity = false;
    /**
     * Remaining time of the overlay timer in milliseconds, kept across pause so
     * startClickUrlCountDownTimer(true) can continue from it.
     */
    private long millisUntilFinishedClickUrlTimer = 10 * 1000;
    /**
     * Overlay display time in seconds, copied from click_url_timeout with 0 replaced by 10.
     */
    private int clickUrlDuration = 10;
    /**
     * Interactive overlay settings, first from intent extras and later from the channel in
     * changeChannel or updateChannel.
     */
    private String click_url;
    private int click_url_timeout;
    private String orientation;
    /**
     * File currently on screen, set by showUrl, playVideo and showImage; the click handlers and
     * onServiceConnected read it to report this file.
     */
    private ShFile shFile;
    private ShNetworkStateReceiver connectionChangeReceiver;
    /**
     * Timer of the image or link on screen; its onFinish calls showNext.
     */
    private CountDownTimer countDownTimer;
    /**
     * Timer of the interactive overlay; its onFinish closes the overlay and resumes content.
     */
    private CountDownTimer countDownTimerUrl;
    private VideoView videoView;
    private ProgressBar progress;
    private RelativeLayout player_container;
    private RelativeLayout videoLayout;
    private RelativeLayout imageLayout;
    private ImageView imageView;
    private RelativeLayout interactiveImageLayout;
    private WebView webView;
    private RelativeLayout webViewLayout;
    private RelativeLayout clickWebViewLayout;
    private LinearLayout emptyLayout;
    private ImageView defaultImageView;
    /**
     * Both executors are created in onResume and shut down in onPause, so they run only while the
     * activity is in the foreground.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledExecutorService schedulerPingConnection;
    /**
     * Set by licenseExpired; once true, onResume no longer rebinds the service and
     * networkStateChanged no longer restarts playback, and no shown code sets it back.
     */
    private boolean isLicenseExpired = false;
    private InfoDialog infoDialog;

    /**
     * Service connection
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        // Runs once the bindService call from onCreate or onResume completes, which is after
        // showFile may already have started a file.
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to SignalRService, cast the IBinder and get SignalRService instance
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            // The LocalBinder gives the service object of this process directly, so its methods
            // are called without IPC.
            mService = binder.getService();

            // Registering the listener here is what routes remote commands to this activity;
            // reconnect is re-enabled because onPause and licenseExpired turn it off before
            // unbinding.
            if (mService != null) {
                mService.setListener(onPlayerStateListener);
                mBound = true;
                mService.setReconnect(true);
                // A file shown before the bind finished could not be reported then, so it is
                // reported now.
                if (shFile != null && shFile.isValid()) {
                    mService.sendPlayerInfo(shFile.realmGet$playlistId(), shFile.realmGet$file_id());
                }
            }
            // Logged after mService is set so the log entry carries the connection state.
            sendDeviceLog("SignalR service connected", "");
            if (shFile != null && shFile.isValid()) {
                sendDeviceLog("Playing file", shFile.realmGet$name());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            sendDeviceLog("SignalR service disconnected", "");
            // Clearing mService makes every mService null check in this class skip server calls
            // until the next bind.
            mBound = false;
            mService = null;
        }
    };

    /**
     * Listener for commands received from SignalR service
     */
    OnPlayerStateListener onPlayerStateListener;

    /**
     * Video player listeners
     * On completion or error show next
     * When prepared, start video from video time start and
     * show next when the video duration is reached
     */
    MediaPlayer.OnCompletionListener videoViewCompletionListener = new MediaPlayer.OnCompletionListener() {
        // A video that reaches its natural end moves on to the next file.
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            showNext();
        }
    };
    /**
     * Decides how long the prepared video plays, using video_duration in seconds against
     * getDuration in milliseconds.
     */
    MediaPlayer.OnPreparedListener videoViewPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            hideProgress();
            // Nothing starts while the player is remotely paused or when another layout has
            // replaced the video during preparation.
            if (!isPause && videoLayout.getVisibility() == View.VISIBLE) {
                if (video_duration != 0) {
                    // A cap longer than the clip lets the clip play to its end, where the
                    // completion listener advances; e.g. cap 10 s against a 8000 ms clip gives
                    // 10000 > 8000, so it plays fully.
                    if (video_duration * 1000 > videoView.getDuration()) {
                        if (video_time_start != 0 && video_time_start < videoView.getDuration()) {
                            videoView.seekTo(video_time_start * 1000);
                        }
                        videoView.start();
                    } else {
                        if (video_time_start != 0 && video_time_start < video_duration) {
                            videoView.seekTo(video_time_start * 1000);
                        }
                        videoView.start();

                        // The Handler is bound to the looper of the thread running onPrepared, so
                        // the polling runnable runs on that same thread.
                        final Handler mHandler = new Handler();

                        Runnable mRunnable = new Runnable() {

                            @Override
                            public void run() {

                                int currentPosition = videoView.getCurrentPosition();

                                // Polls every 250 ms; while the video is paused its position stays
                                // under the cap, so polling continues until playback resumes and
                                // crosses it.
                                if (currentPosition < video_duration * 1000 && currentPosition != videoView.getDuration()) {
                                    mHandler.postDelayed(this, 250);
                                } else {
                                    // Playback is stopped before advancing so the clip does not
                                    // keep running while the next file loads.
                                    videoView.stopPlayback();
                                    mHandler.removeCallbacks(this);
                                    showNext();
                                }
                            }
                        };
                        // Start Handler/Runnable.
                        mHandler.post(mRunnable);
                    }
                } else {
                    if (video_time_start != 0 && video_time_start < videoView.getDuration()) {
                        videoView.seekTo(video_time_start * 1000);
                    }
                    videoView.start();
                }
            }
        }
    };
    /**
     * Returning true marks the error as handled, so the MediaPlayer does not also call the
     * completion listener and showNext runs once.
     */
    MediaPlayer.OnErrorListener videoViewErrorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
            showNext();
            return true;
        }
    };
    /**
     * Handler for updating player content
     */
    private Handler mScheduleHandler;
    /**
     * Runnable task for updating player content
     */
    private Runnable runnable;

    /**
     * onCreate activity
     * bind signalr service
     * set content view
     * set toolbar
     * init view
     * register broadcast receiver
     * init onPlayerStateListener
     * init countdown timer
     * init video view listeners
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // Registers the Android platform component with the SignalR client library before the
        // service is bound further down.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        infoDialog = new InfoDialog();
        player_container = findViewById(R.id.player_container);
        videoView = findViewById(R.id.videoView);
        progress = findViewById(R.id.progress);
        videoLayout = findViewById(R.id.video);
        imageLayout = findViewById(R.id.image);
        imageView = findViewById(R.id.imageView);
        emptyLayout = findViewById(R.id.empty_content);
        webViewLayout = findViewById(R.id.webViewLayout);
        webView = findViewById(R.id.web_view);
        defaultImageView = findViewById(R.id.channelDefaultImage);
        clickWebViewLayout = findViewById(R.id.clickWebViewLayout);
        interactiveImageLayout = findViewById(R.id.clickImageLayout);
        // Each extra is copied only when present; SHOW_HOME only enables the up button, which is
        // hidden again later with the action bar.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra(SHOW_HOME, false)) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setDisplayShowHomeEnabled(true);
                }
            }
            if (getIntent().hasExtra(FILES_IDS))
                filesIds = getIntent().getIntegerArrayListExtra(FILES_IDS);

            if (getIntent().hasExtra(CHANNEL_DEFAULT_IMAGE)) {
                channelDefaultImage = getIntent().getStringExtra(CHANNEL_DEFAULT_IMAGE);
            }

            if (getIntent().hasExtra(ORIENTATION)) {
                orientation = getIntent().getStringExtra(ORIENTATION);
            }
            if (getIntent().hasExtra(INTERACTIVITY)) {
                interactivity = getIntent().getBooleanExtra(INTERACTIVITY, false);
            }
            if (getIntent().hasExtra(URL)) {
                click_url = getIntent().getStringExtra(URL);
            }
            if (getIntent().hasExtra(TIMEOUT)) {
                click_url_timeout = getIntent().getIntExtra(TIMEOUT, 0);
            }
            if (getIntent().hasExtra(INTERACTIVE_IMAGE)) {
                interactiveImageUrl = getIntent().getStringExtra(INTERACTIVE_IMAGE);
            }
        }
        // Created on the main thread, so the retry posted from showFile runs there; the runnable
        // re-enters showFile with the current index.
        mScheduleHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                //Try to show files again after interval
                if (isShowFile) {
                    mScheduleHandler.removeCallbacks(this);
                } else {
                    showFile(file_index);
                }
            }
        };

        // DataController takes an Integer array, so the id list is copied; the result replaces
        // shFiles only when non-empty, otherwise showFile falls to default content.
        if (filesIds.size() > 0) {
            Integer[] ids = new Integer[filesIds.size()];

            for (int i = 0; i < ids.length; i++) {
                ids[i] = filesIds.get(i);
            }

            if (DataController.with(this).getShFilesByIds(ids) != null && DataController.with(this).getShFilesByIds(ids).size() > 0) {
                shFiles = new ArrayList<ShFile>(DataController.with(this).getShFilesByIds(ids));
            }
        }
        sendDeviceLog("Opening player activity", "[Channel orientation: " + orientation + "]");


        // Only the exact strings Portrait and Landscape change orientation; null, the text null,
        // an empty string or any other value leave the system orientation in place.
        if (orientation != null && !orientation.equals("null") && !orientation.equals("")) {
            if (orientation.equals("Portrait")) {
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (orientation.equals("Landscape")) {
                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        // The player runs fullscreen with the toolbar hidden.
        if (getSupportActionBar() != null) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getSupportActionBar().hide();
        }

        // Binding is asynchronous: mService stays null until onServiceConnected, so calls made
        // meanwhile skip the server.
        Intent intent = new Intent();
        intent.setClass(this, SignalRService.class);
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // The receiver calls networkStateChanged on connectivity broadcasts.
        connectionChangeReceiver = new ShNetworkStateReceiver();
        connectionChangeReceiver.setNetworkStateListener(this);

        if (connectionChangeReceiver != null)
            registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // This placeholder timer exists so the unguarded countDownTimer.cancel() calls in
        // showUrl() never hit null. createCountDownTimer() replaces it before every real start.
        countDownTimer = new CountDownTimer(duration * 1000, duration * 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {

                showNext();
            }
        };

        // Maps each remote command from the service to a method of this activity; a device tag
        // mode change reloads content the same way a channel change does.
        onPlayerStateListener = new OnPlayerStateListener() {
            @Override
            public void onPausePlayer() {
                pause();
            }

            @Override
            public void onPlay() {
                play();
            }

            @Override
            public void onOrientationChanged(int orientation) {
                changeOrientation(orientation);
            }

            @Override
            public void onChannelChanged(int id) {
                changeChannel(id);
            }

            @Override
            public void onChannelUpdated(int id) {
                updateChannel(id);
            }

            @Override
            public void onShowDialog(String name, String expires, String description) {

                infoDialog.showDialog(AllPlaylistsPlayerActivityDownload.this, name, expires, description);
                sendDeviceLog("Showing info dialog ", "");
            }

            @Override
            public void onDeviceTagModeChanged(int id) {
                changeChannel(id);
            }

            @Override
            public void onDeviceLoadIndicatorChanged(boolean isEnabled) {
                //Change load indicator state to switch on/off progress bar
                SharedPreferences sharedPreferences = getSharedPreferences(GlobalSettings.PREFERENCES, Context.MODE_PRIVATE);
                // The stored flag is read by showProgress every time, so the change applies from
                // the next progress display on.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("showProgress", isEnabled);
                editor.apply();
                sendDeviceLog("Device Loading indicator changed: " + isEnabled, "");
            }

            @Override
            public void onDeviceLicenseExpired() {
                licenseExpired();
            }
        };
        // Completion and error both call showNext; prepared decides playback length.
        videoView.setOnCompletionListener(videoViewCompletionListener);
        videoView.setOnPreparedListener(videoViewPreparedListener);
        videoView.setOnErrorListener(videoViewErrorListener);
        // Gives the video view initial focus.
        videoView.requestFocus(0);

        //Delete unused files
        DownloadedFilesHelper.cleanNotUsedDownloadedFiles(filesIds);
        // Stored so that getDefaultImage in showDefaultImage and getInteractiveImage in
        // showClickUrl can find a file; when the lookup returns null the default image loads its
        // URL instead and the offline overlay is skipped.
        ChannelDefaultImagesHelper.saveDefaultImage(this, channelDefaultImage);
        ChannelDefaultImagesHelper.saveInteractiveImage(this, interactiveImageUrl);
        // Playback starts with the first file of the list.
        showFile(file_index);
    }

    @Override
    protected void onStart() {
        // Paired with the unregisterReceiver call in onStop.
        super.onStart();
        if (connectionChangeReceiver != null)
            registerReceiver(connectionChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * With isContinue false the timer gets the full duration, e.g. duration 15 gives 15000 ms;
     * with true it reuses millisUntilFinishedTimer. The timer is only created here; callers start
     * it.
     */
    private void createCountDownTimer(boolean isContinue) {
        if (!isContinue) {
            millisUntilFinishedTimer = duration * 1000;
        }
        // runOnUiThread runs at once when already on the UI thread, so in that case countDownTimer
        // is replaced before the caller's start() call.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer(millisUntilFinishedTimer, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        millisUntilFinishedTimer = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        showNext();
                    }

                };

            }
        });
    }

    /**
     * Shows the channel's default image on the empty layout, preferring the stored local file and
     * falling back to the URL; progress is hidden on success or failure.
     */
    private void showDefaultImage() {

        if (channelDefaultImage != null && !channelDefaultImage.isEmpty()) {

            showProgress();
            defaultImageView.setVisibility(View.VISIBLE);

            File defaultImageFile = ChannelDefaultImagesHelper.getDefaultImage(this, channelDefaultImage);

            if (defaultImageFile != null) {
                Picasso.with(this).load(defaultImageFile).into(defaultImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        hideProgress();
                    }

                    @Override
                    public void onError() {
                        hideProgress();
                    }
                });

            } else {

                Picasso.with(this).load(channelDefaultImage).into(defaultImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        hideProgress();
                    }

                    @Override
                    public void onError() {
                        hideProgress();
                    }
                });
            }

        } else {

            // With no default image set the view is cleared and hidden, leaving only the empty
            // layout.
            hideProgress();
            defaultImageView.setImageResource(android.R.color.transparent);
            defaultImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks if offline  content is exist
     * Returns true if there is valid offline files
     * If not return false
     *
     * @return
     */
    private boolean isExistOfflineContent() {
        // True when at least one file has a local copy named file_id_name in the storage folder,
        // is in schedule, and matches its recorded size; e.g. id 7 and name a.mp4 gives 7_a.mp4.
        if (shFiles.size() > 0) {

            for (int i = 0; i < shFiles.size(); i++) {

                ShFile shFile = shFiles.get(i);
                if (shFile != null) {
                    File outputFile = new File(getFilesStorage(), shFile.realmGet$file_id() + "_" + shFile.realmGet$name());

                    // A size different from the recorded one marks a partial copy, which does not
                    // count as offline content.
                    if (outputFile.exists() && ScheduleHelper.checkSchedule(shFile) && outputFile.length() == shFile.realmGet$size()) {
                        //There is content
                        return true;
                    }
                }
            }
        }
        //There is no content
        return false;
    }

    /**
     * Start player
     *
     * @param index play/show next file on current channel
     */
    private void showFile(int index) {

        // Removing a pending retry keeps at most one check queued.
        if (mScheduleHandler != null && runnable != null) {
            mScheduleHandler.removeCallbacks(runnable);
        }

        // isShowFile only carries the result of this scan and is reset straight after, so each
        // call starts from a fresh check. The retry runnable therefore always calls showFile()
        // again. Only a file of a category that can be played counts, since the others are skipped
        // and skipping them alone would go round the list without end.
        if (shFiles.size() > 0) {
            // Only Image, Video and Link files that are in schedule count as playable.
            for (int i = 0; i < shFiles.size(); i++) {

                if (ScheduleHelper.checkSchedule(shFiles.get(i)) && Arrays.asList("Image", "Video", "Link").contains(shFiles.get(i).realmGet$category())) {
                    //show file
                    isShowFile = true;
                    break;
                }
            }
            if (isShowFile) {
                isShowFile = false;
                // Without network the list is still played when a valid local copy exists; files
                // without one are skipped later in the start methods.
                if (NetHelper.haveNetworkConnection(this) || isExistOfflineContent()) {
                    //There is connection or offline content, show files
                    if (index >= 0 && index < shFiles.size()) {
                        //Make sure that index point to existing file
                        ShFile shFile = shFiles.get(index);
                        if (shFile != null) {

                            // An unscheduled file is skipped; the scan above made sure at least
                            // one playable file is in schedule.
                            if (ScheduleHelper.checkSchedule(shFile)) {
                                //If file is scheduled

                                webViewLayout.setVisibility(View.GONE);
                                // Dispatch on the category string; any other value shows default
                                // content, a toast, and moves on.
                                if (shFile.realmGet$category() != null) {
                                    if (shFile.realmGet$category().equals("Image")) {
                                        //Show image file
                                        startPlayingImage(shFile);
                                    } else if (shFile.realmGet$category().equals("Video")) {
                                        //Play video file
                                        startPlayingVideo(shFile);
                                    } else if (shFile.realmGet$category().equals("Link")) {
                                        //Show web link
                                        startPlayingLink(shFile);
                                    } else {
                                        //Cant find type
                                        showDefaultContent();
                                        Toast.makeText(this, "This file type is not supported", Toast.LENGTH_LONG).show();
                                        showNext();
                                    }
                                } else {
                                    //Category is empty
                                    showNext();
                                    System.out.println("File category is empty");
                                }
                            } else {
                                //It is not scheduled
                                showNext();
                            }
                        } else {
                            //Unable to get file from shFile list by index
                            Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        //Wrong index
                        Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
                    }
                } else {
                    //Don't have internet or offline content, so show default content
                    showDefaultContent();
                }
            } else {
                //Don't show files, wait for schedule
                showDefaultContent();
                // Nothing in the list that can be played is in its schedule right now, so the check
                // is repeated after 20 * 1000 = 20000 ms on the handler created in onCreate.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //Check again after 20 seconds
                        mScheduleHandler.postDelayed(runnable, 20 * 1000);
                    }
                });
            }
        } else {
            //Didn't have files to play
            showDefaultContent();
        }
    }

    /**
     * Shows an image file, from its local copy when complete, otherwise from its URL while a
     * DownloadTask is constructed for the same file name; with no copy and no network it skips to
     * the next file.
     */
    private void startPlayingImage(ShFile shFile) {
        emptyLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        webViewLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.VISIBLE);
        File outputFile = new File(getFilesStorage(), shFile.realmGet$file_id() + "_" + shFile.realmGet$name());

        // Same name and size check as isExistOfflineContent, so a partial download is not shown
        // from disk.
        if (outputFile.exists() && outputFile.length() == shFile.realmGet$size()) {
            //Downloaded file is exist, show file from storage
            System.out.println("File exist");
            DownloadedFilesHelper.updateDownloadedFiles(shFile.realmGet$file_id() + "_" + shFile.realmGet$name());
            //Show image
            showImage(shFile, outputFile);

        } else {
            //Downloaded image not exist, download file and show from url
            showProgress();
            System.out.println("File not exist");
            if (NetHelper.haveNetworkConnection(this)) {
                //Show image
                showImage(shFile, null);
                // The DownloadTask gets the storage folder, source location and local name, so a
                // later pass of the loop can find the copy by the check above.
                new DownloadTask(this, getFilesStorage(), shFile.realmGet$location(), shFile.realmGet$file_id() + "_" + shFile.realmGet$name(), true);
            } else {
                showNext();
            }
        }
    }

    /**
     * Same flow as startPlayingImage for video: local copy when complete, otherwise stream the URL
     * while a DownloadTask is constructed, or skip when offline.
     */
    private void startPlayingVideo(ShFile shFile) {
        emptyLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        webViewLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        File outputFile = new File(getFilesStorage(), shFile.realmGet$file_id() + "_" + shFile.realmGet$name());

        if (outputFile.exists() && outputFile.length() == shFile.realmGet$size()) {
            //Downloaded file is exist, show file from storage
            System.out.println("File  exist");
            DownloadedFilesHelper.updateDownloadedFiles(shFile.realmGet$file_id() + "_" + shFile.realmGet$name());
            //Show video file from storage
            playVideo(shFile, outputFile);

        } else {
            //Downloaded file not exist, download file and show video from url
            showProgress();
            System.out.println("File not exist");
            if (NetHelper.haveNetworkConnection(this)) {
                //Show video
                playVideo(shFile, null);
                new DownloadTask(this, getFilesStorage(), shFile.realmGet$location(), shFile.realmGet$file_id() + "_" + shFile.realmGet$name(), true);
            } else {
                showNext();
            }
        }
    }

    /**
     * Links always load from the network; showUrl itself checks connectivity and the URL format.
     */
    private void startPlayingLink(ShFile shFile) {
        emptyLayout.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        webViewLayout.setVisibility(View.VISIBLE);
        showProgress();
        showUrl(shFile);
    }

    /**
     * Hides all content, shows the empty layout with the default image, and reports ids 0 and 0 to
     * the service while no file plays.
     */
    private void showDefaultContent() {
        sendDeviceLog("showDefaultContent", "");
        //Hide layouts
        videoLayout.setVisibility(View.GONE);
        imageLayout.setVisibility(View.GONE);
        webViewLayout.setVisibility(View.GONE);
        /**
         * Shows layout and checks the default type
         */
        emptyLayout.setVisibility(View.VISIBLE);
        showDefaultImage();
        if (mService != null) {
            mService.sendPlayerInfo(0, 0);
        }
    }

    /**
     * Link display time only starts counting once the page has finished loading, so loading time
     * does not use it up; e.g. a duration of 0 becomes 10, giving 10000 ms.
     */
    private void showUrl(final ShFile value) {
        isFinishedPage = false;
        shFile = value;
        if (shFile != null) {

            // The location must be non-null and match Patterns.WEB_URL, and the device must be
            // online.
            if (NetHelper.haveNetworkConnection(this) && (shFile.realmGet$location() != null) && (Patterns.WEB_URL.matcher(shFile.realmGet$location()).matches())) {
                duration = shFile.realmGet$duration();
                if (duration == 0)
                    duration = 10;
                millisUntilFinishedTimer = duration * 1000;

                setWebViewSettings(webView);
                // Each touch after loading restarts the full duration, so a viewer interacting
                // with the page keeps it on screen; returning false lets the WebView still handle
                // the touch.
                webView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isFinishedPage && !isPause && !isOnPause) {
                            countDownTimer.cancel();
                            createCountDownTimer(false);
                            if (countDownTimer != null) {
                                countDownTimer.start();
                            }
                        }
                        return false;
                    }
                });
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        isFinishedPage = false;
                        countDownTimer.cancel();
                        showProgress();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        hideProgress();
                        isFinishedPage = true;
                        // Not started while paused; play() and onResume start it later from the
                        // stored remaining time.
                        if (!isPause && !isOnPause) {
                            countDownTimer.cancel();
                            createCountDownTimer(false);
                            countDownTimer.start();
                        }
                    }

                    // Both overloads load every navigation inside this WebView instead of passing
                    // it to another app; the WebResourceRequest form is used from API 24 on, the
                    // String form before.
                    @Override
                    @TargetApi(Build.VERSION_CODES.N)
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        view.loadUrl(request.getUrl().toString());
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // about:blank is loaded first so the previous page is not left showing while the
                // new one loads.
                webView.loadUrl("about:blank");
                webView.loadUrl(shFile.realmGet$location());

                if (mService != null) {
                    mService.sendPlayerInfo(shFile.realmGet$playlistId(), shFile.realmGet$file_id());
                }

                if (shFile != null && shFile.isValid()) {
                    sendDeviceLog("Playing file", shFile.realmGet$name());
                } else {
                    sendDeviceLog("Playing file", "");
                }

            } else {
                //Don't have connection or link is not valid
                if (shFiles.size() == 1) {
                    showDefaultContent();
                } else {
                    showNext();
                }
            }

        }
    }

    /**
     * isContinue false restarts from clickUrlDuration seconds, e.g. 10 gives 10000 ms; true
     * resumes from millisUntilFinishedClickUrlTimer. The timer is created and started on the UI
     * thread.
     */
    private void startClickUrlCountDownTimer(boolean isContinue) {
        if (!isContinue) {
            millisUntilFinishedClickUrlTimer = clickUrlDuration * 1000;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDownTimerUrl = new CountDownTimer(millisUntilFinishedClickUrlTimer, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        millisUntilFinishedClickUrlTimer = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // When the overlay expires it is hidden, and content resumes only if
                        // neither pause flag is set; otherwise it stays paused until play() or
                        // onResume.
                        cancel();
                        clickWebViewLayout.setVisibility(View.GONE);
                        interactiveImageLayout.setVisibility(View.GONE);
                        if (!isPause && !isOnPause) {
                            play();
                            if (mService != null) {
                                // Tells the service the overlay is gone, the counterpart of
                                // isUrlTriggered(true) in showClickUrl.
                                mService.isUrlTriggered(false);

                                if (mService != null && shFile != null && shFile.isValid()) {
                                    mService.sendPlayerInfo(shFile.realmGet$playlistId(), shFile.realmGet$file_id());
                                }
                                if (shFile != null && shFile.isValid()) {
                                    sendDeviceLog("Playing file", shFile.realmGet$name());
                                } else {
                                    sendDeviceLog("Playing file", "");
                                }
                            }
                        }

                    }
                };
                countDownTimerUrl.start();
            }
        });
    }

    /**
     * Safe for the first call, when no overlay timer exists yet.
     */
    private void cancelClickUrlCountDownTimer() {
        //cancel timer
        if (countDownTimerUrl != null) {
            countDownTimerUrl.cancel();
        }
    }

    /**
     * Online with interactivity on and a valid URL, the content is paused and the URL opens over
     * it; offline, the stored interactive image is shown instead. Either overlay closes itself
     * through startClickUrlCountDownTimer.
     */
    private void showClickUrl() {

        if (NetHelper.haveNetworkConnection(this)) {
            if (interactivity && click_url != null && (Patterns.WEB_URL.matcher(click_url).matches())) {
                sendDeviceLog("showing interactivity url", click_url);

                // The video position is stored so play() can seekTo it after the overlay closes;
                // for images and links only the timer is cancelled, its remaining time being kept
                // by the ticks.
                if (videoLayout.getVisibility() == View.VISIBLE) {
                    if (videoView != null) {
                        if (videoView.isPlaying()) {
                            videoView.pause();
                            //storing video position
                            videoPosition = videoView.getCurrentPosition();
                        }
                    }
                } else if (imageLayout.getVisibility() == View.VISIBLE || webViewLayout.getVisibility() == View.VISIBLE) {

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                }

                // A timeout of 0 falls back to 10 seconds.
                clickUrlDuration = click_url_timeout;
                if (clickUrlDuration == 0)
                    clickUrlDuration = 10;
                millisUntilFinishedClickUrlTimer = clickUrlDuration * 1000;

                WebView click_web_view = findViewById(R.id.click_web_view);

                setWebViewSettings(click_web_view);

                click_web_view.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        // Touches restart the overlay timer only once its page has loaded and the
                        // player is not paused.
                        if (isFinishLoadingClickPage && !isPause && !isOnPause) {

                            cancelClickUrlCountDownTimer();

                            startClickUrlCountDownTimer(false);
                        }
                        return false;
                    }
                });
                click_web_view.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        isFinishLoadingClickPage = false;
                        cancelClickUrlCountDownTimer();
                        showProgress();
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        isFinishLoadingClickPage = true;
                        hideProgress();
                        if (!isPause && !isOnPause) {
                            cancelClickUrlCountDownTimer();

                            startClickUrlCountDownTimer(false);
                        }
                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.N)
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        view.loadUrl(request.getUrl().toString());
                        return true;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });

                // The overlay is made visible before loading, and about:blank clears any page left
                // from a previous tap.
                clickWebViewLayout.setVisibility(View.VISIBLE);
                click_web_view.loadUrl("about:blank");
                click_web_view.loadUrl(click_url);

                if (mService != null) {
                    mService.isUrlTriggered(true);
                }
            }
        } else {
            // The offline overlay needs a stored interactive image file; without one the tap does
            // nothing.
            if (interactivity && interactiveImageUrl != null) {
                File interactiveImageFile = ChannelDefaultImagesHelper.getInteractiveImage(this, interactiveImageUrl);
                if (interactiveImageFile != null) {
                    if (videoLayout.getVisibility() == View.VISIBLE) {
                        if (videoView != null) {
                            if (videoView.isPlaying()) {
                                videoView.pause();
                                //storing video position
                                videoPosition = videoView.getCurrentPosition();
                            }
                        }
                    } else if (imageLayout.getVisibility() == View.VISIBLE || webViewLayout.getVisibility() == View.VISIBLE) {

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }
                    showProgress();

                    clickUrlDuration = click_url_timeout;
                    if (clickUrlDuration == 0)
                        clickUrlDuration = 10;
                    millisUntilFinishedClickUrlTimer = clickUrlDuration * 1000;

                    ImageView clickImageView = findViewById(R.id.clickImageView);

                    interactiveImageLayout.setVisibility(View.VISIBLE);

                    // The overlay timer starts even when the image fails to load, so a failed
                    // overlay still closes after its timeout; on success it waits for both pause
                    // flags to be clear.
                    Callback callback = new Callback() {
                        @Override
                        public void onSuccess() {
                            hideProgress();
                            if (!isPause && !isOnPause) {
                                startClickUrlCountDownTimer(false);
                            }
                        }

                        @Override
                        public void onError() {
                            hideProgress();
                            startClickUrlCountDownTimer(false);
                        }
                    };
                    Picasso.with(this).load(interactiveImageFile).into(clickImageView, callback);

                    if (mService != null) {
                        mService.isUrlTriggered(true);
                    }
                }
            }
        }
    }

    /**
     * Sets the video source, a local path when given or the file's URL otherwise; playback itself
     * starts in videoViewPreparedListener once the player is prepared.
     */
    private void playVideo(final ShFile value, File file) {
        //Start play video
        shFile = value;

        if (shFile != null) {
            video_duration = shFile.realmGet$duration();
            video_time_start = shFile.realmGet$video_time_start();

            /**
             * Check if video duration is 0 so set video duration as default value 10 sec
             */
            if (video_duration == 0)
                video_duration = 10;

            if (file != null) {
                //Set path for video file from the storage
                videoView.setVideoPath(file.getPath());
            } else {
                //Set uri for video file from the url
                videoView.setVideoURI(Uri.parse(shFile.realmGet$location()));
            }

            videoView.getHolder().setFormat(PixelFormat.TRANSPARENT);
            videoView.getHolder().setFormat(PixelFormat.OPAQUE);

            // A tap reports the click through itemClicked and then opens the interactive overlay
            // unless paused.
            videoLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (shFile != null && shFile.isValid()) {
                        itemClicked(shFile);
                    }
                    if (!isPause && !isOnPause)
                        showClickUrl();
                }
            });

            //if service is bound, inform the server that player started to show file
            if (mService != null) {
                mService.sendPlayerInfo(shFile.realmGet$playlistId(), shFile.realmGet$file_id());
            }

            if (shFile != null && shFile.isValid()) {
                sendDeviceLog("Playing file", shFile.realmGet$name());
            } else {
                sendDeviceLog("Playing file", "");
            }
        } else {
            Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the image into the view; the timer is created and started only after Picasso reports
     * success, so loading time does not count, and a load error moves straight to the next file.
     */
    private void showImage(final ShFile value, File file) {
        shFile = value;
        if (shFile != null) {

            duration = shFile.realmGet$duration();
            if (duration == 0)
                duration = 10;
            millisUntilFinishedTimer = duration * 1000;

            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    hideProgress();
                    if (!isPause && !isOnPause) {
                        createCountDownTimer(false);
                        countDownTimer.start();
                    }
                }

                @Override
                public void onError() {
                    hideProgress();
                    showNext();
                }
            };

            // A non-null file means a complete local copy; otherwise the image loads from its URL.
            if (file != null) {

                Picasso.with(this).load(file).into(imageView, callback);
            } else {

                Picasso.with(this).load(shFile.realmGet$location()).into(imageView, callback);
            }

            // A tap reports the click and opens the interactive overlay, as for video.
            imageLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (shFile != null && shFile.isValid()) {
                        itemClicked(shFile);
                    }
                    if (!isPause && !isOnPause) {
                        showClickUrl();
                    }
                }
            });

            //if service is bound, inform the server that player started to show file
            if (mService != null) {
                mService.sendPlayerInfo(shFile.realmGet$playlistId(), shFile.realmGet$file_id());
            }
            if (shFile != null && shFile.isValid()) {
                sendDeviceLog("Playing file", shFile.realmGet$name());
            } else {
                sendDeviceLog("Playing file", "");
            }
        } else {
            Toast.makeText(this, "File not found", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Set first so that callbacks arriving while paused, such as onPageFinished or a Picasso
        // success, do not start timers.
        isOnPause = true;
        if (videoLayout.getVisibility() == View.VISIBLE) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoPosition = videoView.getCurrentPosition();
                    videoView.pause();
                }
            }
        } else if (imageLayout.getVisibility() == View.VISIBLE || webViewLayout.getVisibility() == View.VISIBLE) {
            //cancel timer
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
        // An open overlay keeps its remaining time in millisUntilFinishedClickUrlTimer for
        // onResume.
        if (clickWebViewLayout.getVisibility() == View.VISIBLE || interactiveImageLayout.getVisibility() == View.VISIBLE) {

            cancelClickUrlCountDownTimer();

        }
        // Reconnect is turned off before unbinding; mBound guards the call, since unbinding a
        // connection that is not bound throws IllegalArgumentException.
        if (mBound) {
            mService.setReconnect(false);

            unbindService(mConnection);

            mBound = false;
        }

        sendDeviceLog("onPause()", "");

        // Stopping both executors halts the periodic device info and ping tasks while in the
        // background.
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }

        if (schedulerPingConnection != null) {
            schedulerPingConnection.shutdownNow();
            schedulerPingConnection = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume work happens only after a real onPause, not on the first onResume after onCreate.
        if (isOnPause) {
            if (!isPause) {
                //Player is not paused
                if (clickWebViewLayout.getVisibility() == View.VISIBLE) {

                    if (isFinishLoadingClickPage) {
                        startClickUrlCountDownTimer(true);
                    }
                } else if (interactiveImageLayout.getVisibility() == View.VISIBLE) {
                    startClickUrlCountDownTimer(true);
                } else if (videoLayout.getVisibility() == View.VISIBLE) {
                    if (videoView != null) {
                        if (!videoView.isPlaying()) {
                            videoView.seekTo(videoPosition);
                            videoView.start();
                        }
                    }
                } else if (imageLayout.getVisibility() == View.VISIBLE) {

                    createCountDownTimer(true);
                    if (countDownTimer != null) {
                        countDownTimer.start();
                    }
                } else if (webViewLayout.getVisibility() == View.VISIBLE) {
                    if (isFinishedPage) {
                        createCountDownTimer(true);
                        if (countDownTimer != null) {
                            countDownTimer.start();
                        }
                    }
                } else {
                    // On default content with files and network, playback restarts from the first
                    // file.
                    if (shFiles.size() > 0) {
                        if (emptyLayout.getVisibility() == View.VISIBLE) {
                            if (NetHelper.haveNetworkConnection(this)) {
                                file_index = 0;
                                showFile(file_index);
                            }
                        }
                    }
                }
            } else {
                //Player is paused
                if (videoLayout.getVisibility() == View.VISIBLE) {
                    if (videoView != null) {
                        if (!videoView.isPlaying()) {
                            videoView.seekTo(videoPosition);
                        }
                    }
                }
            }

            // After license expiry the service is not rebound and isOnPause stays true, which
            // keeps timers and network restarts from starting.
            if (!isLicenseExpired) {
                Intent intent = new Intent();
                intent.setClass(this, SignalRService.class);
                bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

                isOnPause = false;
            }

            sendDeviceLog("onResume()", "");
        }
        // Any executor still present is stopped before creating new ones, so only one of each
        // runs.
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
        if (schedulerPingConnection != null) {
            schedulerPingConnection.shutdownNow();
            schedulerPingConnection = null;
        }

        // Starts DeviceInfoService at once and then every 300 seconds while online; the task runs
        // on the executor's thread.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (NetHelper.haveNetworkConnection(AllPlaylistsPlayerActivityDownload.this)) {
                    Intent intent = new Intent(AllPlaylistsPlayerActivityDownload.this, DeviceInfoService.class);
                    startService(intent);
                }
            }
        }, 0, 300, TimeUnit.SECONDS);

        // Pings the service connection every 30 seconds after a first delay of 30 seconds.
        schedulerPingConnection = Executors.newSingleThreadScheduledExecutor();
        schedulerPingConnection.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (mService != null) {
                    mService.pingConnection();
                }
            }
        }, 30, 30, TimeUnit.SECONDS);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up button closes the player.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when files are changed
     * Play from first element from list
     *
     * @param values new files
     */
    private void resetFiles(ArrayList<ShFile> values) {
        // Restarts the loop at the first file of the new list: index and video position go to 0,
        // the running video and timer stop. A null list leaves shFiles empty, which shows default
        // content.
        file_index = 0;
        videoPosition = 0;
        shFiles.clear();
        if (values != null) {
            shFiles = values;
        }

        if (videoView != null) {
            videoView.stopPlayback();
        }

        if (countDownTimer != null)
            countDownTimer.cancel();
        showFile(file_index);
    }

    /**
     * Show next file's content
     */
    private void showNext() {
        // Wraps to the start after the last file; e.g. with three files, index 2 becomes (2 + 1) %
        // 3 = 0. An empty list goes to showFile(0), which shows default content.
        if (shFiles.size() > 0) {
            file_index = (file_index + 1) % shFiles.size();

            showFile(file_index);
        } else {
            file_index = 0;
            videoPosition = 0;
            showFile(file_index);
        }
    }

    /**
     * Pause content
     * Callback for onPausePlayer
     * Packet is received from SignalR service
     */
    private void pause() {
        // The remaining times are kept in the tick fields and videoPosition, so play() can
        // continue from the same point.
        isPause = true;
        if (videoLayout.getVisibility() == View.VISIBLE) {
            if (videoView != null) {
                if (videoView.isPlaying()) {
                    videoPosition = videoView.getCurrentPosition();
                    videoView.pause();
                }
            }
        } else if (imageLayout.getVisibility() == View.VISIBLE || webViewLayout.getVisibility() == View.VISIBLE) {
            //cancel timer
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }

        if (clickWebViewLayout.getVisibility() == View.VISIBLE || interactiveImageLayout.getVisibility() == View.VISIBLE) {

            cancelClickUrlCountDownTimer();
        }

        sendDeviceLog("Pause content", "");
    }

    /**
     * Change the screen orientation
     * Callback for onOrientationChanged
     * Packet is received from SignalR service
     *
     * @param orientation
     */
    private void changeOrientation(int orientation) {
        // Only portrait and landscape get a name for the logs; any other value is still passed to
        // setRequestedOrientation. Start, completion and any exception are logged as Answers
        // events named by device maker and model.
        String orientationName = "";
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            orientationName = "portrait";
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            orientationName = "landscape";
        }

        Log.w("Orientation start", " to " + orientationName);
        CustomEvent event = new CustomEvent(Build.MANUFACTURER + " " + Build.MODEL);
        event.putCustomAttribute("Change orientation event start", " to " + orientationName);
        ShAnswers.logEvent(event);
        // Exceptions from setRequestedOrientation are caught and logged, so a rejected value does
        // not end the activity.
        try {
            setRequestedOrientation(orientation);
            sendDeviceLog("Changed orientation to " + orientationName, "");
            CustomEvent completeEvent = new CustomEvent(Build.MANUFACTURER + " " + Build.MODEL);
            completeEvent.putCustomAttribute("Change orientation event complete", " to " + orientationName);
            ShAnswers.logEvent(completeEvent);

            Log.w("Orientation complete", " to " + orientationName);
        } catch (Exception e) {
            sendDeviceLog("EXCEPTION Changed orientation to " + orientationName, e.toString());
            CustomEvent exceptionEvent = new CustomEvent(Build.MANUFACTURER + " " + Build.MODEL);
            exceptionEvent.putCustomAttribute("Change orientation event exception", e.toString());
            ShAnswers.logEvent(exceptionEvent);

            Log.w("Orientation exception", e.toString());
        }
    }

    /**
     * Resume content
     * Callback for onPlay
     * Packet is received from SignalR service
     */
    private void play() {
        // Same order of checks as onResume: overlays first, then video, image, link, and finally
        // the default screen.
        isPause = false;
        if (clickWebViewLayout.getVisibility() == View.VISIBLE) {

            // If the overlay page is still loading, its timer starts later in onPageFinished.
            if (isFinishLoadingClickPage) {
                startClickUrlCountDownTimer(true);
            }
        } else if (interactiveImageLayout.getVisibility() == View.VISIBLE) {
            startClickUrlCountDownTimer(true);
        } else if (videoLayout.getVisibility() == View.VISIBLE) {
            if (videoView != null) {
                if (!videoView.isPlaying()) {
                    videoView.seekTo(videoPosition);
                    videoView.start();
                }
            }
        } else if (imageLayout.getVisibility() == View.VISIBLE) {

            createCountDownTimer(true);
            if (countDownTimer != null) {
                countDownTimer.start();
            }
        } else if (webViewLayout.getVisibility() == View.VISIBLE) {
            if (isFinishedPage) {
                createCountDownTimer(true);
                if (countDownTimer != null) {
                    countDownTimer.start();
                }
            }
        } else {
            // On the default screen with files and network, playback restarts from the first file.
            if (shFiles.size() > 0) {
                if (emptyLayout.getVisibility() == View.VISIBLE) {
                    if (NetHelper.haveNetworkConnection(this)) {
                        file_index = 0;
                        showFile(file_index);
                    }
                }
            }
        }
        sendDeviceLog("Play content", "");
    }

    /**
     * Changing channel  content
     * Callback for onChannelChanged
     * Packet is received from SignalR service
     *
     * @param id the ID of the channel to  change
     */
    private void changeChannel(int id) {

        // An id of 0 is ignored. The new id is stored in preferences, then the channel is fetched
        // and its settings replace the current ones before resetFiles restarts playback at the
        // first file.
        if (id != 0) {
            SharedPreferences sharedPreferences = getSharedPreferences(GlobalSettings.PREFERENCES, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("deviceChannelId", id);
            editor.apply();

            FilesAsyncTask filesAsyncTask = new FilesAsyncTask(this, id, new OnFilesRequestListener() {
                @Override
                public void OnFilesRequestComplete(Channel channel) {
                    if (channel != null) {
                        //Update parameters
                        channelDefaultImage = channel.realmGet$defaultImage();
                        interactivity = channel.realmGet$interactivity();
                        click_url = channel.realmGet$url();
                        click_url_timeout = channel.realmGet$timeout();
                        orientation = channel.realmGet$orientation();
                        interactiveImageUrl = channel.realmGet$interactive_image();

                        ChannelDefaultImagesHelper.saveDefaultImage(AllPlaylistsPlayerActivityDownload.this, channelDefaultImage);
                        ChannelDefaultImagesHelper.saveInteractiveImage(AllPlaylistsPlayerActivityDownload.this, interactiveImageUrl);

                        if (orientation != null && !orientation.equals("null") && !orientation.equals("")) {
                            if (orientation.equals("Portrait")) {
                                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else if (orientation.equals("Landscape")) {
                                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        }
                        // The channel's file collection is copied into a new ArrayList before it
                        // becomes shFiles.
                        resetFiles(new ArrayList<ShFile>(channel.realmGet$files()));

                        sendDeviceLog("Channel changed successful", "[Orientation: " + orientation + "]");

                    }
                }

                @Override
                public void OnFilesRequestError(String error) {
                    sendDeviceLog("Channel changed failed", error);
                    hideProgress();
                    play();
                }
            });
            filesAsyncTask.execute();
        }
    }

    /**
     * Update channel  content
     * Callback for onChannelUpdated
     * Packet is received from SignalR service
     *
     * @param id the ID of the channel to update
     */
    private void updateChannel(int id) {
        // Content is paused and progress shown while the channel loads; on success updateFiles
        // resumes the current content instead of restarting it.
        pause();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress();
            }
        });

        if (id != 0) {
            FilesAsyncTask filesAsyncTask = new FilesAsyncTask(this, id, new OnFilesRequestListener() {
                @Override
                public void OnFilesRequestComplete(Channel channel) {
                    if (channel != null) {
                        //Update parameters
                        channelDefaultImage = channel.realmGet$defaultImage();
                        interactivity = channel.realmGet$interactivity();
                        click_url = channel.realmGet$url();
                        click_url_timeout = channel.realmGet$timeout();
                        orientation = channel.realmGet$orientation();
                        interactiveImageUrl = channel.realmGet$interactive_image();

                        ChannelDefaultImagesHelper.saveDefaultImage(AllPlaylistsPlayerActivityDownload.this, channelDefaultImage);
                        ChannelDefaultImagesHelper.saveInteractiveImage(AllPlaylistsPlayerActivityDownload.this, interactiveImageUrl);

                        if (orientation != null && !orientation.equals("null") && !orientation.equals("")) {
                            if (orientation.equals("Portrait")) {
                                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            } else if (orientation.equals("Landscape")) {
                                changeOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }
                        }

                        // Unlike changeChannel, this keeps the current file playing and only swaps
                        // the list.
                        updateFiles(new ArrayList<ShFile>(channel.realmGet$files()));
                        sendDeviceLog("Channel updated successful", "[Orientation: " + orientation + "]");
                    }
                }

                @Override
                public void OnFilesRequestError(String error) {
                    sendDeviceLog("Channel updated failed", error);
                    hideProgress();
                    play();


                }
            });
            filesAsyncTask.execute();
        }
    }

    /**
     * Updating  files from the response
     *
     * @param values
     */
    private void updateFiles(ArrayList<ShFile> values) {
        // Both branches act the same: clear progress, resume with play(), and start from the first
        // file only when default content is on screen. file_index is kept, so showNext continues
        // modulo the new size; e.g. index 4 in a list of 3 goes to (4 + 1) % 3 = 2.
        hideProgress();
        shFiles.clear();
        shFiles = values;
        if (shFiles.size() > 0) {
            play();

            if (emptyLayout.getVisibility() == View.VISIBLE) {
                file_index = 0;
                showFile(file_index);
            }
        } else {
            play();

            if (emptyLayout.getVisibility() == View.VISIBLE) {
                file_index = 0;
                showFile(file_index);
            }
        }
    }

    /**
     * The spinner appears only when the showProgress preference, set by
     * onDeviceLoadIndicatorChanged, is true; it defaults to false.
     */
    private void showProgress() {

        SharedPreferences sharedPreferences = getSharedPreferences(GlobalSettings.PREFERENCES, Context.MODE_PRIVATE);

        if (progress != null && sharedPreferences.getBoolean("showProgress", false)) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * Shared by the link view and the click overlay: pages fit the screen width, pinch zoom works
     * without on-screen controls, JavaScript and DOM storage are on, and an application cache
     * lives in the app cache folder.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setWebViewSettings(WebView webView) {
        // Enable zooming in web view
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        // 5 * 1024 * 1024 = 5242880 bytes.
        webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
        webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

    }

    private void licenseExpired() {
        // pause() cancels every running timer and the video before the screen is cleared.
        isLicenseExpired = true;
        pause();
        // The schedule retry would show the default content again.
        mScheduleHandler.removeCallbacks(runnable);
        //Update ui - clear all contents
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All layouts are hidden, the empty layout too, leaving a blank screen.
                emptyLayout.setVisibility(View.GONE);
                videoLayout.setVisibility(View.GONE);
                webViewLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.GONE);
                clickWebViewLayout.setVisibility(View.GONE);
                interactiveImageLayout.setVisibility(View.GONE);
            }
        });
        // Unbinding with reconnect off ends remote commands; onResume does not rebind while
        // isLicenseExpired is set.
        if (mBound) {
            mService.setReconnect(false);
            unbindService(mConnection);
            mBound = false;
        }
        sendDeviceLog("License expired", "");
    }

    @Override
    protected void onStop() {
        sendDeviceLog("onStop()", "");

        // Counterpart of the registration in onStart.
        if (connectionChangeReceiver != null) {
            unregisterReceiver(connectionChangeReceiver);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        sendDeviceLog("onDestroy()", "");
        // A pending schedule retry would keep showing files on the closed player.
        mScheduleHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void networkStateChanged(boolean isAvailable) {
        // Only restarts playback when the default screen is up; content already playing is left
        // alone.
        if (isAvailable && !isLicenseExpired) {
            if (!isPause && !isOnPause) {
                if (shFiles.size() > 0) {
                    if (emptyLayout.getVisibility() == View.VISIBLE) {
                        file_index = 0;
                        showFile(file_index);
                    }
                }
            }
        }
    }

    /**
     * This logic is for sending information about clicked file to the server
     * If there is valid clicked item and if there is connection
     * start DeviceClickService for sending packet to the server that file item is clicked
     *
     * @param file
     */
    private void itemClicked(ShFile file) {
        // The click is reported only for a valid file and while online; DeviceClickService
        // receives the file, playlist and sub-channel ids.
        if (file != null && file.isValid()) {
            if (NetHelper.haveNetworkConnection(this)) {
                Intent intent = new Intent(this, DeviceClickService.class);
                intent.putExtra(DeviceClickService.EXTRA_FILE_ID, file.realmGet$file_id());
                intent.putExtra(DeviceClickService.EXTRA_PLAYLIST_ID, file.realmGet$playlistId());
                intent.putExtra(DeviceClickService.EXTRA_SUBCHANNEL_ID, file.realmGet$subChannelId());
                startService(intent);
            }
        }
    }

    /**
     * Uses the app's external files folder when CheckForSDCard reports a card, otherwise internal
     * storage; the same folder is used for the existence checks and for downloads.
     */
    private File getFilesStorage() {
        CheckForSDCard checkForSDCard = new CheckForSDCard();

        return checkForSDCard.isSDCardPresent() ? getExternalFilesDir(null) : getFilesDir();
    }

    /**
     * Logs at INFO level, including the service's connection state when bound and null otherwise.
     */
    private void sendDeviceLog(String status, String statusInfo) {
        if (mService == null) {
            ShDeviceAnalytics shDeviceAnalytics = new ShDeviceAnalytics();
            shDeviceAnalytics.log(this, Level.INFO.getName(), status, statusInfo, null);
        } else {
            ShDeviceAnalytics shDeviceAnalytics = new ShDeviceAnalytics();
            shDeviceAnalytics.log(this, Level.INFO.getName(), status, statusInfo, mService.getConnectionState());
        }
    }
}

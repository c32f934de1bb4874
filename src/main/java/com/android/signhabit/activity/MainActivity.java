/*
 * Launches the device flow as a chain of asynchronous requests, each started from the previous
 * one's success callback: activation stores the returned token in the app's private preferences,
 * then the channel list picks one channel, then that channel's files are fetched and their ids and
 * the channel's display settings go into the intent that opens the player. Any failure along the
 * chain shows its message as a long toast and stops there, leaving the launcher open.
 */
package com.android.signhabit.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.signhabit.GlobalSettings;
import com.android.signhabit.R;
import com.android.signhabit.listeners.OnChannelsRequestListener;
import com.android.signhabit.listeners.OnDeviceActivateRequestListener;
import com.android.signhabit.listeners.OnFilesRequestListener;
import com.android.signhabit.models.Channel;
import com.android.signhabit.models.ShFile;
import com.android.signhabit.tasks.ChannelsAsyncTask;
import com.android.signhabit.tasks.DeviceActivateAsyncTask;
import com.android.signhabit.tasks.FilesAsyncTask;

import java.util.ArrayList;

/**
 * Launcher: without a stored token it shows the activation form; with one it loads the device's
 * channels, takes the stored "deviceChannelId" (else the first), loads its files and opens the
 * player.
 */
public class MainActivity extends BaseActivity {

    /**
     * Assigned in onCreate before any request starts, so every callback below can read and write
     * it.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = getSharedPreferences(GlobalSettings.PREFERENCES, Context.MODE_PRIVATE);

        // Either a missing token or a stored empty string means the device is not activated yet.
        if (preferences.getString("token", "").equals("")) {
            setContentView(R.layout.activity_main);
            final EditText licenseKey = findViewById(R.id.license_key);
            findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The key is read when Activate is tapped, not when the form is built.
                    new DeviceActivateAsyncTask(MainActivity.this, licenseKey.getText().toString(), onDeviceActivateRequestListener).execute();
                }
            });
        } else {
            loadChannels();
        }
    }

    /**
     * A field initializer runs before onCreate, but its callbacks only touch preferences after a
     * request returns, by which time onCreate has set it.
     */
    private final OnDeviceActivateRequestListener onDeviceActivateRequestListener = new OnDeviceActivateRequestListener() {
        @Override
        public void OnDeviceActivateRequestComplete(String token, String name, String expires, String description) {
            // Once this token is saved, later launches go straight to loadChannels without showing
            // the form.
            preferences.edit().putString("token", token).apply();
            loadChannels();
        }

        @Override
        public void OnDeviceActivateRequestEmptyContent(String message) {
            showMessage(message);
        }

        @Override
        public void OnDeviceActivateRequestLicenseError(String message) {
            showMessage(message);
        }

        @Override
        public void OnDeviceActivateRequestError(String error) {
            showMessage(error);
        }
    };

    private void loadChannels() {
        new ChannelsAsyncTask(this, new OnChannelsRequestListener() {
            @Override
            public void OnChannelsRequestComplete(ArrayList<Channel> channelList) {
                // With no channels there is nothing to play, so the chain ends here with a
                // message.
                if (channelList.isEmpty()) {
                    showMessage(getString(R.string.device_license_empty_content));
                    return;
                }
                Channel channel = channelList.get(0);
                // The stored id defaults to 0 and the first channel is kept unless one matches;
                // the loop does not break, so with duplicate ids the last match wins. Example: ids
                // [3, 5] with stored 5 picks channel 5, and with stored 9 keeps channel 3.
                int deviceChannelId = preferences.getInt("deviceChannelId", 0);
                for (Channel item : channelList) {
                    if (item.realmGet$id() == deviceChannelId) {
                        channel = item;
                    }
                }
                loadFiles(channel.realmGet$id());
            }

            @Override
            public void OnChannelsRequestError(String error) {
                showMessage(error);
            }

            @Override
            public void OnChannelsRequestLicenseError() {
                showMessage(getString(R.string.device_license_error));
            }
        }).execute();
    }

    private void loadFiles(int channelId) {
        new FilesAsyncTask(this, channelId, new OnFilesRequestListener() {
            @Override
            public void OnFilesRequestComplete(Channel channel) {
                // Ids keep the order of the channel's file list.
                ArrayList<Integer> filesIds = new ArrayList<>();
                for (ShFile file : channel.realmGet$files()) {
                    filesIds.add(file.realmGet$id());
                }
                Intent intent = new Intent(MainActivity.this, AllPlaylistsPlayerActivityDownload.class);
                intent.putIntegerArrayListExtra(AllPlaylistsPlayerActivityDownload.FILES_IDS, filesIds);
                intent.putExtra(AllPlaylistsPlayerActivityDownload.CHANNEL_DEFAULT_IMAGE, channel.realmGet$defaultImage());
                intent.putExtra(AllPlaylistsPlayerActivityDownload.ORIENTATION, channel.realmGet$orientation());
                intent.putExtra(AllPlaylistsPlayerActivityDownload.INTERACTIVITY, channel.realmGet$interactivity());
                intent.putExtra(AllPlaylistsPlayerActivityDownload.URL, channel.realmGet$url());
                intent.putExtra(AllPlaylistsPlayerActivityDownload.TIMEOUT, channel.realmGet$timeout());
                intent.putExtra(AllPlaylistsPlayerActivityDownload.INTERACTIVE_IMAGE, channel.realmGet$interactive_image());
                startActivity(intent);
                // Finishing removes the launcher, so Back from the player does not return to it.
                finish();
            }

            @Override
            public void OnFilesRequestError(String error) {
                showMessage(error);
            }
        }).execute();
    }

    private void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}

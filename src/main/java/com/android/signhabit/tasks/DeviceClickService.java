/*
 * Sends one click on a file as JSON, through the analytics service's post, to the click endpoint;
 * the file, playlist and sub-channel ids come from int extras.
 */
package com.android.signhabit.tasks;

import android.app.IntentService;
import android.content.Intent;

import com.android.signhabit.GlobalSettings;
import com.android.signhabit.ShCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts a click on a file (its file, playlist and sub-channel ids) to the media event API.
 */
public class DeviceClickService extends IntentService {

    public static final String EXTRA_FILE_ID = "com.android.signhabit.extra.FILE_ID";
    public static final String EXTRA_PLAYLIST_ID = "com.android.signhabit.extra.PLAYLIST_ID";
    public static final String EXTRA_SUBCHANNEL_ID = "com.android.signhabit.extra.SUBCHANNEL_ID";

    public DeviceClickService() {
        super("DeviceClickService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            try {
                JSONObject jsonParam = new JSONObject();
                // Any id the intent lacks is sent as 0.
                jsonParam.put("file_id", intent.getIntExtra(EXTRA_FILE_ID, 0));
                jsonParam.put("playlist_id", intent.getIntExtra(EXTRA_PLAYLIST_ID, 0));
                jsonParam.put("subchannel_id", intent.getIntExtra(EXTRA_SUBCHANNEL_ID, 0));
                // Sharing post gives clicks the same token-suffixed URL and the same logging on
                // failure.
                DeviceAnalyticsService.post(this, GlobalSettings.DEVICE_CLICK, jsonParam);
            } catch (JSONException e) {
                ShCrashlytics.logException(e);
            }
        }
    }
}

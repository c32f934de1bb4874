/*
 * Runs on the IntentService worker thread, builds a JSON log entry from the intent's string extras
 * and sends it; its static post is also the shared sender that the click and device-info services
 * use, appending the stored token to the URL.
 */
package com.android.signhabit.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.signhabit.GlobalSettings;
import com.android.signhabit.ShCrashlytics;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts one log entry (level, message, additional data) to the analytics API.
 */
public class DeviceAnalyticsService extends IntentService {

    public static final String EXTRA_LEVEL = "com.android.signhabit.extra.LEVEL";
    public static final String EXTRA_MESSAGE = "com.android.signhabit.extra.MESSAGE";
    public static final String EXTRA_ADDITIONAL_DATA = "com.android.signhabit.extra.ADDITIONAL_DATA";

    public DeviceAnalyticsService() {
        super("DeviceAnalyticsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An IntentService may be handed a null intent, which is skipped.
        if (intent != null) {
            try {
                JSONObject jsonParam = new JSONObject();
                // In org.json, putting a null value removes the key, so any extra the caller left
                // out is absent from the body.
                jsonParam.put("level", intent.getStringExtra(EXTRA_LEVEL));
                jsonParam.put("message", intent.getStringExtra(EXTRA_MESSAGE));
                jsonParam.put("additional_data", intent.getStringExtra(EXTRA_ADDITIONAL_DATA));
                post(this, GlobalSettings.DEVICE_ANALYTICS, jsonParam);
            } catch (JSONException e) {
                ShCrashlytics.logException(e);
            }
        }
    }

    /**
     * Posts the JSON object to url followed by the stored token.
     */
    static void post(Context context, String url, JSONObject jsonParam) {
        // Without activation the token is empty and the request goes to the bare url.
        SharedPreferences preferences = context.getSharedPreferences(GlobalSettings.PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");
        HttpURLConnection connection = null;

        try {
            // The token is joined directly to url with no separator, so url must already end where
            // the token belongs.
            connection = (HttpURLConnection) new URL(url + token).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            connection.setUseCaches(false);

            DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            // Bytes are encoded as UTF-8 to match the charset declared in Content-Type.
            writer.write(jsonParam.toString().getBytes("UTF-8"));
            writer.flush();
            writer.close();

            // Reading the response code makes the request complete; the code itself is not used.
            connection.getResponseCode();
        } catch (IOException ex) {
            // Network failures are logged twice and not retried, so that entry is dropped.
            Logger.getLogger(DeviceAnalyticsService.class.getName()).log(Level.SEVERE, null, ex);
            ShCrashlytics.logException(ex);
        } finally {
            // Disconnect runs on success and failure alike, releasing the connection.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

/*
 * Fetches one channel's JSON over HTTP off the main thread, turns it into a Channel and hands it
 * to a listener. The constructor builds the request URL from the channel id and the token saved in
 * shared preferences. doInBackground runs getJSON, which returns the response body or null.
 * onPostExecute then parses that body on the UI thread. On success it stores the channel through
 * DataController and calls OnFilesRequestComplete; on failure it calls OnFilesRequestError with
 * the localized request_error string.
 */
package com.android.signhabit.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.signhabit.GlobalSettings;
import com.android.signhabit.R;
import com.android.signhabit.ShCrashlytics;
import com.android.signhabit.data.DataController;
import com.android.signhabit.listeners.OnFilesRequestListener;
import com.android.signhabit.models.Channel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String result is the raw response body, or null when the request did not return HTTP 200.
 */
public class FilesAsyncTask extends AsyncTask<Void, Void, String> {

    private String url;
    private Activity activity;
    private int channelId;
    OnFilesRequestListener onFilesRequestListener;

    public FilesAsyncTask(Activity activity, int channelId, OnFilesRequestListener listener) {
        onFilesRequestListener = listener;
        SharedPreferences prefs = activity.getSharedPreferences(GlobalSettings.PREFERENCES, Context.MODE_PRIVATE);
        this.activity = activity;
        // With no saved token the default is an empty string, so the URL then ends with
        // CHANNEL_URL_END.
        String token = prefs.getString("token", "");
        this.channelId = channelId;
        // For channel 7 with token abc, this is CHANNEL_URL_START + "7" + CHANNEL_URL_END + "abc".
        this.url = GlobalSettings.CHANNEL_URL_START + channelId + GlobalSettings.CHANNEL_URL_END + token;
    }

    @Override
    protected String doInBackground(Void... params) {
        return getJSON(url);
    }


    @Override
    protected void onPostExecute(String result) {
        // A null or empty body both mean the request failed, so they share the error path at the
        // bottom.
        if (result != null && !result.equals("")) {
            // try parse the string to a JSON object
            try {
                JSONObject jsonObj = new JSONObject(result);

                // The body may carry its own status_code. Only a non-200 value there counts as an
                // error; a missing or null value is handled at 73 as plain channel data.
                if(jsonObj.has("status_code") && !jsonObj.isNull("status_code")) {
                    if(jsonObj.getInt("status_code") == HttpURLConnection.HTTP_OK) {
                        ShCrashlytics.logException(new Throwable("FilesAsyncTask: "+ 200));
                        Channel channel = new Channel(channelId, jsonObj);
                        if (onFilesRequestListener != null) {
                            // The channel is stored, and the callback made, only when a listener
                            // is set. The store is skipped if activity is null, but the callback
                            // still runs.
                            if (activity != null)
                                DataController.with(activity).setChannel(channel);
                            onFilesRequestListener.OnFilesRequestComplete(channel);
                        }
                    } else {
                        if (onFilesRequestListener!=null) {
                            onFilesRequestListener.OnFilesRequestError(activity.getResources().getString(R.string.request_error));   // Si se produjo un error mostrarlo
                            ShCrashlytics.logException(new Throwable("FilesAsyncTask: "+ jsonObj.getInt("status_code")));
                        }
                    }
                } else {
                    Channel channel = new Channel(channelId, jsonObj);
                    if (onFilesRequestListener != null) {
                        if (activity != null)
                            DataController.with(activity).setChannel(channel);
                        onFilesRequestListener.OnFilesRequestComplete(channel);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (onFilesRequestListener != null)
                    onFilesRequestListener.OnFilesRequestError(activity.getResources().getString(R.string.request_error));
            }
        } else {
            // Only the next line depends on the listener check, so the empty-body exception at 89
            // is logged even when no listener is set.
            if (onFilesRequestListener!=null)
                onFilesRequestListener.OnFilesRequestError(activity.getResources().getString(R.string.request_error));
                ShCrashlytics.logException(new Throwable("FilesAsyncTask: empty json"));
        }
    }

    /**
     * Returns the body only for HTTP 200, with "\n" after each line read. Any other status, such
     * as 404, matches no case and falls through to return null. A bad URL or an I/O failure is
     * logged and also ends in null.
     */
    public String getJSON(String url){
        HttpURLConnection con = null;
        URL u = null;
        try {
            u = new URL(url);
            con = (HttpURLConnection) u.openConnection();
            con.setRequestMethod("GET");
            con.setRequestProperty("Accept", "application/json");
            con.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            con.setUseCaches(false);
            con.setAllowUserInteraction(false);
            con.connect();
            int status = con.getResponseCode();
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    // With no charset given, InputStreamReader decodes the bytes using the
                    // platform default charset.
                    BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = br.readLine()) != null) {
                        sb.append(line+"\n");
                    }
                    br.close();
                    return sb.toString();
            }
        } catch (MalformedURLException e) {
            ShCrashlytics.logException(e);
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
        } catch (IOException e) {
            Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
            ShCrashlytics.logException(e);
        } finally {
            // This finally block also runs after the return at 115, so the connection is released
            // on success as well.
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    ShCrashlytics.logException(e);
                    Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, e);
                }
            }
        }
        return null;
    }
}

/*
 * Fetches the channel list for the saved token with an HTTP GET on a background thread, then
 * reports the parsed channels, a license error or a generic error to a listener on the UI thread.
 * The constructor builds the request URL once from the preferences, and doInBackground passes it
 * to getJSON. getJSON reduces the response to a map with "statusCode" and "body" keys, or to null,
 * and onPostExecute turns that into at most one listener call. Each outcome is also recorded
 * through ShCrashlytics as a logged exception.
 */
package com.android.signhabit.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.signhabit.GlobalSettings;
import com.android.signhabit.R;
import com.android.signhabit.ShCrashlytics;
import com.android.signhabit.listeners.OnChannelsRequestListener;
import com.android.signhabit.models.Channel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelsAsyncTask extends AsyncTask<Void, Void, HashMap<String, String>> {

    /**
     * Built once in the constructor, so a token saved after this task is created is not used.
     */
    private String url;

    private Activity activity;

    /**
     * May be null; every callback site checks it first.
     */
    OnChannelsRequestListener onChannelsRequestListener;

    public ChannelsAsyncTask(Activity activity, OnChannelsRequestListener onChannelsRequestListener) {
        this.onChannelsRequestListener = onChannelsRequestListener;

        SharedPreferences preferences = activity.getSharedPreferences(GlobalSettings.PREFERENCES, Context.MODE_PRIVATE);
        // With no stored token the default "" appends nothing, and the bare CHANNELS_URL is
        // requested.
        String token = preferences.getString("token", "");
        url = GlobalSettings.CHANNELS_URL.concat(token);

        // Kept so onPostExecute can load the request_error string.
        this.activity = activity;
    }

    @Override
    protected HashMap<String, String> doInBackground(Void... params) {
        // Runs on the worker thread; onPostExecute receives this value on the UI thread.
        return getJSON(url);
    }

    @Override
    protected void onPostExecute(HashMap<String, String> result) {

        ArrayList<Channel> channels = new ArrayList<>();

        // getJSON returns null for any HTTP status other than 200 or 401, and for URL or I/O
        // failures.
        if (result == null) {
            if (onChannelsRequestListener != null) {
                onChannelsRequestListener.OnChannelsRequestError(this.activity.getResources().getString(R.string.request_error));
            }
            ShCrashlytics.logException(new Throwable("ChannelsAsyncTask: empty json "));
        } else if(result.get("statusCode").equals("401")) {
            if (onChannelsRequestListener != null) {
                onChannelsRequestListener.OnChannelsRequestLicenseError();
            }

            ShCrashlytics.logException(new Throwable("ChannelsAsyncTask: 401 "));
        } else if(result.get("statusCode").equals("200") && result.get("body") != null && !result.get("body").equals("")) {
            // Success is also sent through logException, as every other outcome is.
            ShCrashlytics.logException(new Throwable("ChannelsAsyncTask: 200 "));

            try {
                // The body must be a top-level JSON array; each element is turned into a Channel
                // by its constructor.
                JSONArray jsonArray = new JSONArray(result.get("body"));

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Channel channel = new Channel(jsonObject);
                    channels.add(channel);
                }
            } catch (JSONException e) {
                // A parse failure stops the loop, and the channels added before it are still
                // delivered below. For example, if element 2 is malformed, a list of two channels
                // is passed on.
                ShCrashlytics.logException(e);
                e.printStackTrace();
            }

            // An empty array such as "[]" still reports completion, with an empty list.
            if (onChannelsRequestListener != null && this.activity != null) {
                onChannelsRequestListener.OnChannelsRequestComplete(channels);
            }
        } else if (onChannelsRequestListener != null) {
            // A 200 with an empty body.
            onChannelsRequestListener.OnChannelsRequestError(this.activity.getResources().getString(R.string.request_error));
        }
    }

    /**
     * Returns a map for HTTP 200 or 401 and null otherwise. For 200 every line is kept with "\n"
     * appended, so a body of "[" then "]" becomes "[\n]\n". For 401 only the first line is kept.
     */
    public HashMap<String, String> getJSON(String url) {
        HttpURLConnection connection = null;
        HashMap<String, String> item = null;

        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();

            connection.setRequestMethod("GET");

            connection.setRequestProperty("Accept", "application/json");

            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            connection.setUseCaches(false);
            connection.setAllowUserInteraction(false);

            connection.connect();

            //Get Response
            int status = connection.getResponseCode();

            // Every response is recorded with its code and message, whatever the status.
            ShCrashlytics.logException(new Throwable("ChannelsAsyncTask request: " + connection.getResponseCode() + " " + connection.getResponseMessage()));

            // Statuses other than 200 and 401 reach default and leave item null.
            switch (status) {
                case HttpURLConnection.HTTP_OK: {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    br.close();

                    item = new HashMap<>();
                    item.put("statusCode", String.valueOf(status));
                    item.put("body", sb.toString());

                    break;
                }
                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                    // read error response stream
                    InputStream errorStream = connection.getErrorStream();

                    // fall back to the input stream if there is no error stream
                    if (errorStream == null) {
                        errorStream = connection.getInputStream();
                    }

                    //create the inputReader from the inputStream or errorStream
                    BufferedReader in = new BufferedReader(new InputStreamReader(errorStream));
                    // Only the first line is read, and it is null when the stream is empty;
                    // onPostExecute never reads the 401 body.
                    String line = in.readLine(); //read line
                    in.close(); //close the reader

                    item = new HashMap<>();
                    item.put("statusCode", String.valueOf(status));
                    item.put("body", line);

                    break;
                }
                default:
                    break;
            }

            // The return happens inside try, so the finally block still disconnects.
            return item;
        } catch (MalformedURLException ex) {
            ShCrashlytics.logException(ex);

            Logger lgr = Logger.getLogger(getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger lgr = Logger.getLogger(getClass().getName());
            lgr.log(Level.SEVERE, null, ex);

            ShCrashlytics.logException(ex);
        } finally {
            // Connection stays null when the URL cannot be parsed or opened.
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    ShCrashlytics.logException(ex);

                    Logger lgr = Logger.getLogger(getClass().getName());
                    lgr.log(Level.SEVERE, null, ex);
                }
            }
        }

        // Reached only after one of the exceptions above has been caught.
        return null;
    }
}

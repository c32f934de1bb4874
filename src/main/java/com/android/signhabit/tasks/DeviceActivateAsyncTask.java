/*
 * Registers this device against a license key. It sends a JSON description of the device and its
 * screen to GlobalSettings.DEVICE_URL and reports the server's answer to a listener. getJSON
 * writes the body and returns the raw response text for HTTP 200 or 401, and null for anything
 * else. onPostExecute then branches on the "status_code" field inside that JSON text, not on the
 * HTTP status, and calls the complete, license error, empty content or generic error callback. A
 * 200 counts as success only when its "data" object carries a non-empty token.
 */
package com.android.signhabit.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.signhabit.GlobalSettings;
import com.android.signhabit.R;
import com.android.signhabit.ShCrashlytics;
import com.android.signhabit.listeners.OnDeviceActivateRequestListener;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceActivateAsyncTask extends AsyncTask<Void, Void, String> {

    /**
     * Used for string resources in onPostExecute and for the WindowManager in getJSON on the
     * worker thread.
     */
    private Context context;

    /**
     * Sent to the server as the "identity" field.
     */
    private String licenseKey;

    private OnDeviceActivateRequestListener onDeviceActivateRequestListener;

    public DeviceActivateAsyncTask(Context context, String licenseKey, OnDeviceActivateRequestListener onDeviceActivateRequestListener) {
        this.onDeviceActivateRequestListener = onDeviceActivateRequestListener;

        this.context = context;

        this.licenseKey = licenseKey;
    }

    @Override
    protected String doInBackground(Void... params) {
        return getJSON(GlobalSettings.DEVICE_URL);
    }

    @Override
    protected void onPostExecute(String result) {
        // Null covers network failures and any HTTP status other than 200 or 401.
        if (result == null || result.equals("")) {
            if (onDeviceActivateRequestListener != null) {
                onDeviceActivateRequestListener.OnDeviceActivateRequestError(this.context.getResources().getString(R.string.request_error));
            }
            ShCrashlytics.logException(new Throwable("DeviceActivateAsyncTask: empty json "));
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);

                // A missing "status_code" becomes 0, which no branch matches, so it ends in the
                // generic error branch.
                int statusCode = jsonObject.has("status_code") ? jsonObject.getInt("status_code") : 0;
                String message = jsonObject.has("message") ? jsonObject.getString("message") : "";

                JSONObject data = null;
                String token = "";
                String name = "";
                String expires = "";
                String description = "";

                // "data" is optional; when it is absent, token, name, expires and description all
                // stay "". If "data" is present but is not an object, a JSONException is thrown.
                if (jsonObject.has("data")) {
                    data = jsonObject.getJSONObject("data");
                }

                if (data != null) {
                    token = data.has("token") ? data.getString("token") : "";
                    name = data.has("name") ? data.getString("name") : "";
                    expires = data.has("expires") ? data.getString("expires") : "";
                    description = data.has("description") ? data.getString("description") : "";
                }

                // An HTTP 401 response still returns its body text, so this field, not the HTTP
                // code, selects the license error.
                if(statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    ShCrashlytics.logException(new Throwable("DeviceActivateAsyncTask: 401 " + message));

                    if (onDeviceActivateRequestListener != null) {
                        onDeviceActivateRequestListener.OnDeviceActivateRequestLicenseError(this.context.getResources().getString(R.string.device_license_error));
                    }
                }else if(statusCode == HttpURLConnection.HTTP_OK) {
                    // Example: {"status_code":200,"data":{"token":"abc","name":"n"}} completes
                    // with token "abc", name "n", and "" for expires and description.
                    ShCrashlytics.logException(new Throwable("DeviceActivateAsyncTask: 200 " + message));

                    if (onDeviceActivateRequestListener != null) {
                        // token starts as "" and is never null here, so a missing or empty token
                        // sends a 200 down the error path.
                        if(token != null && !token.equals("")) {
                            onDeviceActivateRequestListener.OnDeviceActivateRequestComplete(token, name, expires, description);
                        }else{
                            ShCrashlytics.logException(new Throwable("DeviceActivateAsyncTask: 200 " + message + " no token"));

                            onDeviceActivateRequestListener.OnDeviceActivateRequestError(this.context.getResources().getString(R.string.request_error));
                        }
                    }
                }else if(statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
                    // An HTTP 204 makes getJSON return null, so this branch is reached only when a
                    // 200 or 401 body contains "status_code":204.
                    if (onDeviceActivateRequestListener != null) {
                        onDeviceActivateRequestListener.OnDeviceActivateRequestEmptyContent(this.context.getResources().getString(R.string.device_license_empty_content));
                    }

                    ShCrashlytics.logException(new Throwable("DeviceActivateAsyncTask: 204 no channel"));
                } else {
                    if (onDeviceActivateRequestListener != null) {
                        onDeviceActivateRequestListener.OnDeviceActivateRequestError(this.context.getResources().getString(R.string.request_error));
                    }

                    ShCrashlytics.logException(new Throwable("DeviceActivateAsyncTask: " + statusCode + " " + message));
                }
            } catch (JSONException e) {
                // A body that is not a JSON object, or whose fields have the wrong type, ends here
                // with a printed stack trace and no listener call.
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the whole response text for HTTP 200 or 401, with each line followed by "\n".
     * Returns null for other statuses and after any caught exception.
     */
    public String getJSON(String url) {
        HttpURLConnection connection = null;

        try {
            URL u = new URL(url);
            connection = (HttpURLConnection) u.openConnection();

            connection.setDoInput(true);
            // No request method is set; writing a body through getOutputStream makes
            // HttpURLConnection send a POST instead of the default GET.
            connection.setDoOutput(true);

            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");

            connection.setUseCaches(false);

            connection.connect();

            // initialize the necessary data variable for resolution
            String model = Build.MODEL;
            // The manufacturer, not the model, is sent under "name"; the model goes under
            // "model_name".
            String name = Build.MANUFACTURER;
            String version = Build.VERSION.RELEASE;

            int width;
            int height;

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();

            // Reads the default display's pixel size. A 1080 by 1920 screen gives
            // {"width":1080,"height":1920}.
            wm.getDefaultDisplay().getMetrics(displayMetrics);

            width = displayMetrics.widthPixels;
            height = displayMetrics.heightPixels;

            // set up JSONObject
            JSONObject screen_resolution = new JSONObject();

            screen_resolution.put("width", width);
            screen_resolution.put("height", height);

            // The body has the form
            // {"name":manufacturer,"identity":licenseKey,"model_name":model,"system_name":"android","system_version":release,"screen_resolution":{...}}.
            JSONObject jsonParam = new JSONObject();

            jsonParam.put("name", name);
            jsonParam.put("identity", this.licenseKey);
            jsonParam.put("model_name", model);
            jsonParam.put("system_name", "android");
            jsonParam.put("system_version", version);
            jsonParam.put("screen_resolution", screen_resolution);

            // send JSONObject
            DataOutputStream writer = new DataOutputStream(connection.getOutputStream());
            writer.writeBytes(jsonParam.toString());
            writer.flush();
            // The body must be fully written and closed before getResponseCode, which sends the
            // request and waits for the reply.
            writer.close();

            //Get Response
            int status = connection.getResponseCode();

            ShCrashlytics.logException(new Throwable("DeviceActivateAsyncTask request: " + connection.getResponseCode() + " " + connection.getResponseMessage()));
            
            // Statuses other than 200 and 401 break out of the switch and fall through to return
            // null.
            switch (status) {
                case HttpURLConnection.HTTP_OK: {
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    br.close();

                    return sb.toString();
                }
                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                    // A 401 body is read from the error stream, as getInputStream throws for it.
                    InputStream errorStream = connection.getErrorStream();
                    if (errorStream == null) {
                        errorStream = connection.getInputStream();
                    }
                    BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
                    StringBuilder sb = new StringBuilder();
                    String line;

                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    br.close();

                    // Every line of the 401 body is kept, because onPostExecute parses it as JSON
                    // for status_code and message.
                    return sb.toString();
                }
                default:
                    break;
            }
        } catch (MalformedURLException ex) {
            ShCrashlytics.logException(ex);

            Logger lgr = Logger.getLogger(getClass().getName());
            lgr.log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger lgr = Logger.getLogger(getClass().getName());
            lgr.log(Level.SEVERE, null, ex);

            ShCrashlytics.logException(ex);
        } catch (JSONException e) {
            // The put calls that build the request body can throw JSONException.
            ShCrashlytics.logException(e);

            e.printStackTrace();
        } finally {
            // Runs after the returns inside the switch as well, so the connection is released on
            // every path.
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

        // Reached after a caught exception or an unhandled status.
        return null;
    }
}

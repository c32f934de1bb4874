/*
 * Collects the maker, model, Android release and screen size in pixels into one JSON object and
 * sends it, through the analytics service's post, to the device-info endpoint.
 */
package com.android.signhabit.tasks;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.signhabit.GlobalSettings;
import com.android.signhabit.ShCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the device's fields, as DeviceActivateAsyncTask sends them without the licence key, to the
 * device info API.
 */
public class DeviceInfoService extends IntentService {

    public DeviceInfoService() {
        super("DeviceInfoService");
    }

    /**
     * Nothing is read from the intent, so every start sends the same current snapshot.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Pixel sizes come from the default display's metrics.
        wm.getDefaultDisplay().getMetrics(displayMetrics);

        try {
            // Width and height are nested under screen_resolution, not placed at the top level.
            JSONObject screen_resolution = new JSONObject();
            screen_resolution.put("width", displayMetrics.widthPixels);
            screen_resolution.put("height", displayMetrics.heightPixels);

            JSONObject jsonParam = new JSONObject();
            jsonParam.put("name", Build.MANUFACTURER);
            jsonParam.put("model_name", Build.MODEL);
            jsonParam.put("system_name", "android");
            jsonParam.put("system_version", Build.VERSION.RELEASE);
            jsonParam.put("screen_resolution", screen_resolution);
            // Failures are handled in post; only a JSON error is caught here.
            DeviceAnalyticsService.post(this, GlobalSettings.DEVICE_INFO, jsonParam);
        } catch (JSONException e) {
            ShCrashlytics.logException(e);
        }
    }
}

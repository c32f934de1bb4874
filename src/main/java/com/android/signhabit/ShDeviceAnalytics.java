/*
 * Builds a log record from a message plus context: the network type when connected, the SignalR
 * status and the app version. It prints the record to standard output and, when a network
 * connection exists, starts DeviceAnalyticsService with the level, the message and the assembled
 * details.
 */
package com.android.signhabit;

import android.content.Context;
import android.content.Intent;

import com.android.signhabit.tasks.DeviceAnalyticsService;

public class ShDeviceAnalytics {
    public void log (Context context, String level, String message, String additional_data, String isSignalRConnect) {

        if (additional_data == null) {
            additional_data = "";
        }

        StringBuilder comment = new StringBuilder();
        comment.append(additional_data);

        if (context != null && NetHelper.haveNetworkConnection(context)) {
            comment.append(" [Connection type: " + NetHelper.getNetworkType(context) + "]");
        }

        // A null status is reported as "disconnected".
        comment.append(" [SignalR status: " + (isSignalRConnect == null ? "disconnected" : isSignalRConnect) + "]");
        comment.append(" [Version: " + BuildConfig.VERSION_NAME + "]");

        System.out.println(message + " " + comment.toString());

        // The connection is checked again here, so offline records reach only the console.
        if (context != null && NetHelper.haveNetworkConnection(context)) {
            Intent intent = new Intent(context, DeviceAnalyticsService.class);
            intent.putExtra(DeviceAnalyticsService.EXTRA_LEVEL, level);
            intent.putExtra(DeviceAnalyticsService.EXTRA_MESSAGE, message);
            intent.putExtra(DeviceAnalyticsService.EXTRA_ADDITIONAL_DATA, comment.toString());
            context.startService(intent);
        }
    }
}

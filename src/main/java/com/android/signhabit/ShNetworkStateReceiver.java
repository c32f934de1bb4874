/*
 * Broadcast receiver that, on each broadcast, asks NetHelper whether a network connection exists
 * and reports true or false to the single registered listener.
 */
package com.android.signhabit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShNetworkStateReceiver extends BroadcastReceiver {
    private INetworkStateChanged connectionStateListener;

    public void setNetworkStateListener(INetworkStateChanged connectionStateListener) {
        this.connectionStateListener = connectionStateListener;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Broadcasts that arrive before a listener is set are ignored.
        if (connectionStateListener != null) {
            if (NetHelper.haveNetworkConnection(context))
                connectionStateListener.networkStateChanged(true);
            else
                connectionStateListener.networkStateChanged(false);
        }
    }
}

/*
 * Calls ShNetworkStateReceiver.onReceive directly with a connectivity broadcast while the active
 * network on the shadow ConnectivityManager is swapped between calls. The values the listener
 * receives are recorded in order and compared at the end.
 */
package com.android.signhabit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ShNetworkStateReceiverTest {

    @Test
    public void reportsTheConnectivityOfTheMoment() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<Boolean> reports = new ArrayList<>();
        ShNetworkStateReceiver receiver = new ShNetworkStateReceiver();
        // reports::add records each value passed to the listener, in call order.
        receiver.setNetworkStateListener(reports::add);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        // No active network at all must report false.
        shadowOf(manager).setActiveNetworkInfo(null);
        receiver.onReceive(context, intent);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(context, intent);
        // A network that is still connecting counts as not connected, so only the CONNECTED state
        // reports true.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        receiver.onReceive(context, intent);
        // With the listener cleared, onReceive must not fail and records nothing more, which is
        // why four broadcasts leave three entries.
        receiver.setNetworkStateListener(null);
        receiver.onReceive(context, intent);

        assertEquals(Arrays.asList(false, true, false), reports);
    }
}

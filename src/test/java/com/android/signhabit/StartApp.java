package com.android.signhabit;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app under Robolectric against the stand-in server on loopback, which has no
 * device data, for -Dseconds (20 by default), printing what the screen shows. With -Dlicense=KEY
 * it types the key into the form and presses Activate. Not part of the test run:
 * mvn -q test -Dtest=StartApp [-Dlicense=KEY] [-Dseconds=N]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        Host.server();
        Host host = new Host();
        host.launch();
        String key = System.getProperty("license");
        if (key != null) {
            ((EditText) host.activity.findViewById(R.id.license_key)).setText(key);
            host.activity.findViewById(R.id.activate).performClick();
        }
        host.run(Long.getLong("seconds", 20) * 1000);
        host.close();
    }
}

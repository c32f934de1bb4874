/*
 * Keeps one SignalR hub connection for the player, sends the device token read from preferences in
 * the connection query, and turns hub messages into calls on a single OnPlayerStateListener.
 * Starting or binding the service opens a connection at once when a network is present, or after a
 * 5-second delay otherwise. Both start paths run initConnection and then subscribeConnection, so
 * each new connection gets its state, closed and message handlers before start. The isReconnect
 * flag and the identity of the current mHubConnection are shared by the closed handler, the
 * serverIsRestarted handler and the delayed retry, and together decide whether a retry goes ahead.
 * Outgoing calls for player info, ping and URL trigger are sent only while the current connection
 * reports Connected.
 */
package com.android.signhabit;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.android.signhabit.listeners.OnPlayerStateListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.ExecutionException;
import java.util.logging.Level;

import com.github.signalr4j.client.Action;
import com.github.signalr4j.client.ConnectionState;
import com.github.signalr4j.client.ErrorCallback;
import com.github.signalr4j.client.LogLevel;
import com.github.signalr4j.client.Logger;
import com.github.signalr4j.client.Platform;
import com.github.signalr4j.client.SignalRFuture;
import com.github.signalr4j.client.StateChangedCallback;
import microsoft.aspnet.signalr.client.http.android.AndroidPlatformComponent;
import com.github.signalr4j.client.hubs.HubConnection;
import com.github.signalr4j.client.hubs.HubProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class SignalRService extends Service {

    /**
     * Current hub connection; null until the first start or retry builds one. The closed handler
     * and the delayed retry compare against it by identity to learn whether their connection is
     * still the current one.
     */
    private HubConnection mHubConnection;
    /**
     * Built in initConnection together with the connection, so it always belongs to the newest
     * one.
     */
    private HubProxy mHubProxy;
    private final IBinder mBinder = new LocalBinder();
    /**
     * The only receiver of hub events; every handler checks it for null, so events that arrive
     * before setListener, or after it is set to null, are dropped.
     */
    private OnPlayerStateListener onPlayerStateListener;
    /**
     * Starts true, so closes and server restarts schedule retries from the first connection on;
     * onDestroy and setReconnect(false) clear it.
     */
    private boolean isReconnect = true;
    /**
     * An empty string means no token: sendPlayerInfo then sends nothing, and every handler that
     * matches tokens ignores its message.
     */
    private String deviceToken;

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setListener(OnPlayerStateListener onPlayerStateListener) {
        this.onPlayerStateListener = onPlayerStateListener;
    }

    public SignalRService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any HubConnection is built, since onCreate precedes onStartCommand and
        // onBind, the only entry points that build connections.
        Platform.loadPlatformComponent(new AndroidPlatformComponent());
        SharedPreferences sharedPreferences =
                getSharedPreferences(GlobalSettings.PREFERENCES, MODE_PRIVATE);
        // A missing key gives "", the value the rest of the class treats as no token. The field is
        // set only here, so a token saved later takes effect only in a new service instance.
        deviceToken = sharedPreferences.getString("token", "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        int ret = super.onStartCommand(intent, flags, startId);
        // Without a network the retry path waits 5 seconds and then tries without checking again.
        // Each start command builds a fresh connection, and initConnection stops the one it
        // replaces.
        if (NetHelper.haveNetworkConnection(this))
            startSignalRConnection();
        else
            reconnectSignalRConnection();
        return ret;
    }


    /**
     * Lets a client that binds to the service get this instance directly, which is how callers
     * reach setListener, the send methods and setReconnect.
     */
    public class LocalBinder extends Binder {
        public SignalRService getService() {
            // Return this instance so clients can call public methods
            return SignalRService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding also opens a connection, so a client that both starts and binds the service
        // causes two builds; the second replaces and stops the first.
        if (NetHelper.haveNetworkConnection(this))
            startSignalRConnection();
        else
            reconnectSignalRConnection();
        return mBinder;
    }

    private void startSignalRConnection() {
        // initConnection must come first, because subscribeConnection attaches its handlers to
        // whatever mHubConnection and mHubProxy hold at that moment.
        initConnection();
        subscribeConnection();

        // start is asynchronous; done only prints once the connection is up, and no error handler
        // is attached here.
        mHubConnection.start().done(new Action<Void>() {
            @Override
            public void run(Void obj) throws Exception {
                System.out.println("Done Connecting!");
            }
        });

        // Logged right after start is called, so the recorded state is what the new connection
        // reports at that moment, not the outcome of start.
        new ShDeviceAnalytics().log(this, Level.INFO.getName(), "[SignalR] startSignalRConnection", "", getConnectionState());
    }

    /**
     * Waits 5 seconds on an AsyncTask background thread, then builds a new connection and
     * subscriptions. It does not check the network first. While isReconnect is true, each closed
     * connection and each server restart schedules another attempt. After the wait, the attempt
     * goes ahead only while isReconnect is still true and no other attempt has replaced the
     * connection it was scheduled for.
     */
    private void reconnectSignalRConnection() {
        new ShDeviceAnalytics().log(this, Level.INFO.getName(), "[SignalR] RestartSignalR", "", getConnectionState());
        // Captured before the delay so the background task can tell whether another start or retry
        // replaced the connection during the wait. Example: a close and a serverIsRestarted
        // message on one connection can schedule two retries with the same captured value; if the
        // first has already replaced the connection when the second checks, the second returns.
        final HubConnection replacedConnection = mHubConnection;

        // (Re)Connect to the SignalR server after a delay
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(5 * 1000); // 5 seconds
                    // Both checks run after the sleep, so onDestroy or setReconnect(false) during
                    // the wait cancels the attempt, and so does a newer start from onStartCommand
                    // or onBind.
                    if (!isReconnect || replacedConnection != mHubConnection) {
                        return null;
                    }

                    // Same init-then-subscribe order as startSignalRConnection; initConnection
                    // stops the connection captured above, which is still current at this point.
                    initConnection();
                    subscribeConnection();

                    mHubConnection.start().done(new Action<Void>() {
                        @Override
                        public void run(Void obj) throws Exception {
                            System.out.println("Done Reconnecting!");
                        }
                    });
                } catch (InterruptedException e) {
                    // An interrupted sleep ends this attempt without building a connection, and
                    // Thread.interrupted clears the interrupt status.
                    Thread.interrupted();
                }

                return null;
            }
        }.execute();
    }

    /**
     * Tells the hub what is playing, only while the current connection is Connected and a device
     * token exists; otherwise the call does nothing and nothing is queued for later.
     */
    public void sendPlayerInfo(int playlistId, int fileId) {
        if (mHubConnection != null && mHubProxy != null &&
                mHubConnection.getState() == ConnectionState.Connected && !deviceToken.equals("")) {
            // Zero ids become null arguments by branch: (0, 0) sends null, null; (0, 7) sends
            // null, 7; (3, 7) sends 3, 7. A zero fileId with a nonzero playlist, such as (3, 0),
            // takes the last branch and sends 3 and 0 as numbers.
            if (playlistId == 0 && fileId == 0) {
                // The empty done handler ignores the reply, and no error handler is attached, so a
                // failed send is not seen here.
                mHubProxy
                        .invoke("currentPlayingItem", deviceToken,
                                null,
                                null)
                        .done(new Action<Void>() {
                            @Override
                            public void run(Void obj) throws Exception {
                            }
                        });
            } else if (playlistId == 0) {
                mHubProxy
                        .invoke("currentPlayingItem", deviceToken,
                                null,
                                fileId)
                        .done(new Action<Void>() {
                            @Override
                            public void run(Void obj) throws Exception {
                            }
                        });
            } else {
                mHubProxy
                        .invoke("currentPlayingItem", deviceToken, playlistId, fileId)
                        .done(new Action<Void>() {
                            @Override
                            public void run(Void obj) throws Exception {
                            }
                        });
            }
        }
    }

    /**
     * Checks liveness with a blocking round trip: get waits on the calling thread until the hub
     * answers "ping" or the call fails. The connection is disconnected when the reply is null,
     * blank, not parseable as a JSON object, or an empty object; an InterruptedException or
     * ExecutionException leaves it as it is.
     */
    public void pingConnection() {
        if (mHubConnection != null && mHubProxy != null) {
            if (mHubConnection.getState() == ConnectionState.Connected) {
                try {
                    // Starts empty so that a reply which fails to parse keeps length 0 and reaches
                    // the disconnect below. Example: reply text "pong" throws JSONException,
                    // object stays empty and the connection is disconnected; reply text
                    // {"ok":true} gives length 1 and keeps it.
                    JSONObject object = new JSONObject();
                    SignalRFuture<Object> signalRFuture =
                            mHubProxy.invoke(Object.class, "ping");
                    Object resultObject = signalRFuture.get();
                    if (resultObject == null || resultObject.toString().trim().isEmpty()) {
                        mHubConnection.disconnect();
                    } else {
                        try {
                            object = new JSONObject(resultObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (object.length() == 0) {
                            mHubConnection.disconnect();
                        }
                    }
                } catch (InterruptedException | ExecutionException e) {
                }
            }
        }
    }

    /**
     * Sends the flag to the hub's "isUrlTriggered" method; when the connection is not Connected it
     * neither sends nor logs. The done and error handlers are empty, so the outcome is not
     * observed.
     */
    public void isUrlTriggered(boolean status) {
        if (mHubConnection != null && mHubProxy != null &&
                mHubConnection.getState() == ConnectionState.Connected) {
            mHubProxy
                    .invoke("isUrlTriggered", status)
                    .done(new Action<Void>() {
                        @Override
                        public void run(Void obj) throws Exception {
                        }
                    }).onError(new ErrorCallback() {
                @Override
                public void onError(Throwable error) {

                }
            });

            // Logged once invoke returns, so it records that the call was issued, not that the hub
            // accepted it.
            new ShDeviceAnalytics().log(this, Level.INFO.getName(), "[SignalR] send playing interactivity url", "", getConnectionState());
        }
    }

    /**
     * Affects only later decisions: a retry already sleeping reads the flag when it wakes, and the
     * closed and serverIsRestarted handlers read it when they run; the current connection is left
     * as it is.
     */
    public void setReconnect(boolean value) {
        isReconnect = value;
    }

    public String getConnectionState() {
        // Null before any connection exists; otherwise the enum name of the current connection's
        // state, such as Connected.
        return mHubConnection != null ? mHubConnection.getState().name() : null;
    }

    private void initConnection() {
        // Each call replaces both the connection and the proxy, so getConnectionState and the send
        // methods see only the newest pair. The replaced connection is stopped afterwards.
        HubConnection oldConnection = mHubConnection;
        // The device token travels in the query string as token=...; an empty token still builds a
        // connection with the query "token=". The logger passed here discards every message from
        // the client library.
        mHubConnection = new HubConnection(GlobalSettings.SERVER_URL, "token=" + deviceToken, true, new Logger() {
            @Override
            public void log(String message, LogLevel logLevel) {

            }
        });
        // Created before subscribeConnection runs, since that method attaches every message
        // handler to this proxy.
        mHubProxy = mHubConnection.createHubProxy(GlobalSettings.SERVER_HUB);
        if (oldConnection != null) {
            // Stopped only after the fields point to the new pair, so the old connection's closed
            // handler, if it fires, sees connection != mHubConnection and schedules nothing.
            oldConnection.stop();
        }
    }

    /**
     * Handlers are attached to the specific connection and proxy objects, so each new connection
     * needs its own call, after initConnection and before start.
     */
    private void subscribeConnection() {
        if (mHubConnection != null) {
            // Captured so the closed handler can later tell whether this connection is still the
            // current one.
            final HubConnection connection = mHubConnection;
            mHubConnection.stateChanged(new StateChangedCallback() {
                @Override
                public void stateChanged(ConnectionState oldState, ConnectionState newState) {

                    // Each transition is recorded three ways: device analytics, logcat, and
                    // ShCrashlytics.logException with text such as "SignalR:
                    // Connecting->Connected". The analytics state argument reads the current
                    // connection, which may be newer than the one that changed.
                    new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] State changed",
                            oldState.name() + "->" + newState.name(),
                            getConnectionState());

                    Log.w("SignalR", "stateChanged  ->  " + oldState.name() + "->" + newState.name());

                    ShCrashlytics.logException(new Throwable("SignalR: " + oldState.name() + "->" + newState.name()));
                }
            });

            mHubConnection.closed(new Runnable() {
                @Override
                public void run() {

                    new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] Disconnect", "", getConnectionState());

                    // Reads the state of whatever connection is current, which may be newer than
                    // the connection that closed.
                    Log.w("SignalR", "closed -> state  = " + mHubConnection.getState().name());
                    // A close leads to a retry only while isReconnect is true; onDestroy and
                    // setReconnect(false) turn that off. A connection that initConnection has
                    // replaced and stopped leads to none.
                    if (isReconnect && connection == mHubConnection) {
                        reconnectSignalRConnection();
                    }
                }
            });
        }

        if (mHubProxy != null) {
            // Each message handler below reads only the first element as a JSON object and ignores
            // the rest; an empty array does nothing.
            mHubProxy
                    .subscribe("commandChanged")
                    .addReceivedHandler(new Action<JsonElement[]>() {
                        @Override
                        public void run(JsonElement[] msg) throws Exception {

                            new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] commandChanged", "", getConnectionState());

                            // Log the message received from the server
                            Log.i("SignalR", "Message From Server commandChanged length : " + msg.length);

                            if (msg.length > 0 && msg[0].getAsJsonObject() != null) {
                                JsonObject jsonObject = msg[0].getAsJsonObject();

                                // A missing token key leaves "", which fails the token match, so
                                // messages without a token are ignored.
                                String token = "";
                                if (jsonObject.has("token"))
                                    token = jsonObject.get("token").getAsString();

                                String command = "";
                                if (jsonObject.has("command"))
                                    command = jsonObject.get("command").getAsString();

                                /**
                                 * Command Type
                                 *  - Play
                                 *  - Stop
                                 */

                                if (!deviceToken.equals("") && !token.equals("") && deviceToken.equals(token) && !command.equals("")) {
                                    // Exact, case-sensitive matches: "Play" calls onPlay and
                                    // "Stop" calls onPausePlayer; any other text, such as "play",
                                    // makes no call.
                                    if (command.equals("Play")) {
                                        if (onPlayerStateListener != null) {
                                            onPlayerStateListener.onPlay();
                                        }
                                    } else if (command.equals("Stop")) {
                                        if (onPlayerStateListener != null) {
                                            onPlayerStateListener.onPausePlayer();
                                        }
                                    }
                                }
                            }

                        }
                    });


            mHubProxy
                    .subscribe("channelChanged")
                    .addReceivedHandler(new Action<JsonElement[]>() {
                        @Override
                        public void run(JsonElement[] msg) throws Exception {

                            new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] channelChanged", "", getConnectionState());

                            // Log the message received from the server
                            Log.i("SignalR", "Message From Server channelChanged length : " + msg.length);

                            if (msg.length > 0 && msg[0].getAsJsonObject() != null) {
                                JsonObject jsonObject = msg[0].getAsJsonObject();

                                String token = "";
                                if (jsonObject.has("token"))
                                    token = jsonObject.get("token").getAsString();

                                // Zero stands for absent, so a message without channelid, or with
                                // channelid 0, is ignored. Example: {"token":T,"channelid":12},
                                // where T equals the stored token, calls onChannelChanged(12).
                                int channelId = 0;
                                if (jsonObject.has("channelid"))
                                    channelId = jsonObject.get("channelid").getAsInt();

                                if (!deviceToken.equals("") && !token.equals("") && deviceToken.equals(token) && channelId != 0) {
                                    if (onPlayerStateListener != null) {
                                        onPlayerStateListener.onChannelChanged(channelId);
                                    }
                                }

                            }


                        }
                    });


            // Unlike the token-based handlers, this one checks no token and passes its three
            // fields to the listener whatever they hold.
            mHubProxy
                    .subscribe("displayPreRegisteredName")
                    .addReceivedHandler(new Action<JsonElement[]>() {
                        @Override
                        public void run(JsonElement[] msg) throws Exception {

                            new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] displayPreRegisteredName", "", getConnectionState());

                            // Log the message received from the server
                            Log.i("SignalR", "Message From Server displayPreRegisteredName length : " + msg.length);

                            if (msg.length > 0 && msg[0].getAsJsonObject() != null) {
                                JsonObject jsonObject = msg[0].getAsJsonObject();

                                // Each field has three outcomes: key absent gives "", JSON null
                                // gives null, anything else its string value. Example:
                                // {"name":null,"expires":"x"} yields name null, expires "x",
                                // description "".
                                String name = "";
                                if (jsonObject.has("name")) {
                                    if (jsonObject.get("name").isJsonNull())
                                        name = null;
                                    else
                                        name = jsonObject.get("name").getAsString();
                                }

                                String expires = "";
                                if (jsonObject.has("expires")) {
                                    if (jsonObject.get("expires").isJsonNull())
                                        expires = null;
                                    else
                                        expires = jsonObject.get("expires").getAsString();
                                }

                                String description = "";
                                if (jsonObject.has("description")) {
                                    if (jsonObject.get("description").isJsonNull())
                                        description = null;
                                    else
                                        description = jsonObject.get("description").getAsString();
                                }

                                if (onPlayerStateListener != null) {
                                    onPlayerStateListener.onShowDialog(name, expires, description);
                                }
                            }


                        }
                    });


            mHubProxy
                    .subscribe("channelContentUpdated")
                    .addReceivedHandler(new Action<JsonElement[]>() {
                        @Override
                        public void run(JsonElement[] msg) throws Exception {

                            new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] channelContentUpdated", "", getConnectionState());

                            // Log the message received from the server
                            Log.i("SignalR", "Message From Server channelContentUpdated length : " + msg.length);

                            if (msg.length > 0 && msg[0].getAsJsonObject() != null) {
                                JsonObject jsonObject = msg[0].getAsJsonObject();

                                String token = "";
                                if (jsonObject.has("token"))
                                    token = jsonObject.get("token").getAsString();

                                // Same zero-as-absent rule as channelChanged; a matching message
                                // calls onChannelUpdated instead.
                                int channelId = 0;
                                if (jsonObject.has("channelid"))
                                    channelId = jsonObject.get("channelid").getAsInt();

                                if (!deviceToken.equals("") && !token.equals("") && deviceToken.equals(token) && channelId != 0) {
                                    if (onPlayerStateListener != null) {
                                        onPlayerStateListener.onChannelUpdated(channelId);
                                    }
                                }

                            }


                        }
                    });


            mHubProxy
                    .subscribe("deviceTagModeChanged")
                    .addReceivedHandler(new Action<JsonElement[]>() {
                        @Override
                        public void run(JsonElement[] msg) throws Exception {

                            new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] deviceTagModeChanged", "", getConnectionState());

                            // Log the message received from the server
                            Log.i("SignalR", "Message From Server deviceTagModeChanged length : " + msg.length);

                            if (msg.length > 0 && msg[0].getAsJsonObject() != null) {
                                JsonObject jsonObject = msg[0].getAsJsonObject();

                                String token = "";
                                if (jsonObject.has("token"))
                                    token = jsonObject.get("token").getAsString();

                                // Read from the same channelid key with the same zero-as-absent
                                // rule, then passed to onDeviceTagModeChanged.
                                int channelId = 0;
                                if (jsonObject.has("channelid"))
                                    channelId = jsonObject.get("channelid").getAsInt();

                                if (!deviceToken.equals("") && !token.equals("") && deviceToken.equals(token) && channelId != 0) {
                                    if (onPlayerStateListener != null) {
                                        onPlayerStateListener.onDeviceTagModeChanged(channelId);
                                    }
                                }

                            }
                        }
                    });

            mHubProxy
                    .subscribe("deviceLoadIndicatorChanged")
                    .addReceivedHandler(new Action<JsonElement[]>() {
                        @Override
                        public void run(JsonElement[] msg) throws Exception {

                            new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] deviceLoadIndicatorChanged", "", getConnectionState());

                            // Log the message received from the server
                            Log.i("SignalR", "Message From Server deviceLoadIndicatorChanged length : " + msg.length);

                            if (msg.length > 0 && msg[0].getAsJsonObject() != null) {
                                JsonObject jsonObject = msg[0].getAsJsonObject();

                                String token = "";
                                if (jsonObject.has("token"))
                                    token = jsonObject.get("token").getAsString();

                                // Defaults to false when the key is absent, so a token-matched
                                // message without "loading" reports false; only the token has to
                                // match here.
                                boolean loading = false;
                                if (jsonObject.has("loading"))
                                    loading = jsonObject.get("loading").getAsBoolean();

                                if (!deviceToken.equals("") && !token.equals("") && deviceToken.equals(token)) {
                                    if (onPlayerStateListener != null) {
                                        onPlayerStateListener.onDeviceLoadIndicatorChanged(loading);
                                    }
                                }

                            }

                        }
                    });

            mHubProxy
                    .subscribe("deviceLicenseExpired")
                    .addReceivedHandler(new Action<JsonElement[]>() {
                        @Override
                        public void run(JsonElement[] msg) throws Exception {

                            // The payload is not read: any deviceLicenseExpired message, whatever
                            // its token, reaches the listener.
                            new ShDeviceAnalytics().log(SignalRService.this, Level.INFO.getName(), "[SignalR] deviceLicenseExpired", "", getConnectionState());

                            if (onPlayerStateListener != null) {
                                onPlayerStateListener.onDeviceLicenseExpired();
                            }

                        }
                    });


            mHubProxy
                    .subscribe("serverIsRestarted")
                    .addReceivedHandler(new Action<JsonElement[]>() {
                        @Override
                        public void run(JsonElement[] jsonElements) throws Exception {
                            // Unlike the other handlers, this one writes no analytics entry, only
                            // logcat.
                            Log.w("SignalR", "serverIsRestarted");
                            // Disconnects and stops the current connection, then schedules one
                            // retry while isReconnect holds; the retry captures this stopped
                            // connection and goes ahead unless something replaced it within the 5
                            // seconds.
                            if (mHubConnection != null) {
                                mHubConnection.disconnect();
                                mHubConnection.stop();
                            }
                            if (isReconnect) {
                                reconnectSignalRConnection();
                            }
                        }
                    });
        }
    }

    @Override
    public void onDestroy() {
        new ShDeviceAnalytics().log(this, Level.INFO.getName(), "[SignalR] service OnDestroy()", "", getConnectionState());

        // Cleared before the connection is closed, so the closed handler and any retry still
        // sleeping find it false and build no connection after the service is gone.
        isReconnect = false;
        if (mHubConnection != null) {
            mHubConnection.disconnect();
            mHubConnection.stop();
        }
        super.onDestroy();
    }
}

/*
 * Callback for a channel-list request: it delivers the parsed channels, an error message, or a
 * license failure that carries no detail.
 */
package com.android.signhabit.listeners;

import com.android.signhabit.models.Channel;

import java.util.ArrayList;

public interface OnChannelsRequestListener {
    void OnChannelsRequestComplete(ArrayList<Channel> channelList);
    void OnChannelsRequestError(String error);
    void OnChannelsRequestLicenseError();
}

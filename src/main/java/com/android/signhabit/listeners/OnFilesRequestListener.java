/*
 * Callback for a files request, returning either a channel or an error message.
 */
package com.android.signhabit.listeners;

import com.android.signhabit.models.Channel;

public interface OnFilesRequestListener {
    void OnFilesRequestComplete(Channel channel);
    void OnFilesRequestError(String error);
}

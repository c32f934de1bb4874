/*
 * Callback for device activation: success carries token, name, expiry and description, and the
 * other three outcomes each pass only a message.
 */
package com.android.signhabit.listeners;

public interface OnDeviceActivateRequestListener {
    void OnDeviceActivateRequestComplete(String token, String name, String expires, String description);
    void OnDeviceActivateRequestEmptyContent(String message);
    void OnDeviceActivateRequestLicenseError(String message);
    void OnDeviceActivateRequestError(String error);
}

package com.android.signhabit.listeners;

/**
 * Result of device activation: device details, empty content, license error, or error text.
 */
public interface OnDeviceActivateRequestListener {
    void OnDeviceActivateRequestComplete(String device_id, String license_key, String device_name, String device_rotation);
    void OnDeviceActivateRequestEmptyContent(String id);
    void OnDeviceActivateRequestLicenseError(String id);
    void OnDeviceActivateRequestError(String error);
}

/*
 * Single callback signalled when a download finishes, carrying no result data.
 */
package com.android.signhabit.listeners;

public interface OnDownloadCompleteListener {
    void OnDownloadComplete();
}

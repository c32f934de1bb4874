/*
 * Caches a channel's interactive image and its default background image as local files, naming
 * each one as a fixed prefix plus the last path segment of its URL. The two save methods delete
 * the older file of their kind and start a DownloadTask for the new URL, or only delete when the
 * URL is empty or "null". The two get methods rebuild the same name and return the file only once
 * it exists on disk. All four methods find the folder through getStorageLocation, so a save and a
 * later get agree on where the file lives.
 */
package com.android.signhabit;

import android.content.Context;

import com.android.signhabit.listeners.OnDownloadCompleteListener;
import com.android.signhabit.tasks.DownloadTask;

import java.io.File;

/**
 * Helper class that use for save/read default image and interactive image
 */

public class ChannelDefaultImagesHelper {

    /**
     * Prefixes keep the two kinds apart in the shared folder, so clearing one kind leaves the
     * other alone.
     */
    private static final String INTERACTIVE_PREFIX = "interactive_image_";
    private static final String BACKGROUND_PREFIX = "default_image_";

    public static void saveInteractiveImage(Context context, String imageUrl) {
        if (context != null) {
            if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                fileName = INTERACTIVE_PREFIX + fileName;
                File storageLocation = getStorageLocation(context);
                File file = new File(storageLocation, fileName);
                // An existing file means this URL is already cached, so nothing is deleted or
                // downloaded again.
                if (!file.exists()) {
                    File [] files = storageLocation.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            // Matching uses contains, not startsWith, so any file with the prefix
                            // anywhere in its name is removed.
                            if (files[i].getName().contains(INTERACTIVE_PREFIX)) {
                                files[i].delete();
                            }
                        }
                    }

                    // The old image is already gone at this point, so with no connection nothing
                    // is cached for this kind until a later call finds a network.
                    if (NetHelper.haveNetworkConnection(context)) {
                        new DownloadTask(context, storageLocation, imageUrl, fileName, false, new OnDownloadCompleteListener() {
                            @Override
                            public void OnDownloadComplete() {}
                        });
                    }
                }
            } else {
                // An empty or "null" URL means the channel has no interactive image, so the cached
                // one is removed.
                File storageLocation = getStorageLocation(context);
                File [] files = storageLocation.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().contains(INTERACTIVE_PREFIX)) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    public static void saveDefaultImage(Context context, String imageUrl) {
        if (context != null) {
            // The same steps as saveInteractiveImage, but with the background prefix, so only
            // default images are replaced or cleared.
            if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                fileName = BACKGROUND_PREFIX + fileName;
                File storageLocation = getStorageLocation(context);
                File file = new File(storageLocation, fileName);
                if (!file.exists()) {
                    File [] files = storageLocation.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].getName().contains(BACKGROUND_PREFIX)) {
                                files[i].delete();
                            }
                        }
                    }

                    if (NetHelper.haveNetworkConnection(context)) {
                        new DownloadTask(context, storageLocation, imageUrl, fileName, false, new OnDownloadCompleteListener() {
                            @Override
                            public void OnDownloadComplete() {}
                        });
                    }
                }
            } else {
                File storageLocation = getStorageLocation(context);
                File [] files = storageLocation.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].getName().contains(BACKGROUND_PREFIX)) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the URL is empty or "null" or the download has not finished, so callers
     * must handle null.
     */
    public static File getInteractiveImage(Context context, String imageUrl) {
        File storageLocation = null;
        if (context != null) {
            if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                fileName = INTERACTIVE_PREFIX + fileName;
                storageLocation = getStorageLocation(context);
                File file = new File(storageLocation, fileName);
                if (file.exists())
                    return file;
            }
        }
        return null;
    }

    public static File getDefaultImage(Context context, String imageUrl) {
        File storageLocation = null;
        if (context != null) {
            if (imageUrl != null && !imageUrl.equals("") && !imageUrl.equals("null")) {
                String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                fileName = BACKGROUND_PREFIX + fileName;
                storageLocation = getStorageLocation(context);
                File file = new File(storageLocation, fileName);
                if (file.exists())
                    return file;
            }
        }
        return null;
    }

    private static File getStorageLocation(Context context) {
        // The folder is "caches" under the app's external files directory when external storage is
        // mounted, or otherwise under its internal files directory. File joins the leading slash
        // as a child, giving parent/caches.
        File storageLocation = (new File(context.getFilesDir(), "/caches"));
        if (context != null) {
            CheckForSDCard checkForSDCard = new CheckForSDCard();
            if (checkForSDCard.isSDCardPresent())
                storageLocation = (new File(context.getExternalFilesDir(null), "/caches"));
            else
                storageLocation = (new File(context.getFilesDir(), "/caches"));
        }
        return storageLocation;
    }

}

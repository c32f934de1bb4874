/*
 * Downloads one URL into a named file inside a storage directory on a background thread, and the
 * download starts as soon as an object is constructed. Each constructor copies its arguments into
 * fields and then launches the inner DownloadingTask. In doInBackground it streams the response
 * body to disk. In onPostExecute it notifies the optional listener and, for content files, records
 * the file name and time through DownloadedFilesHelper. The inner task's outputFile field carries
 * success from one phase to the other.
 */
package com.android.signhabit.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.android.signhabit.DownloadedFilesHelper;
import com.android.signhabit.listeners.OnDownloadCompleteListener;
import com.android.signhabit.models.DownloadedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class DownloadTask {

    private static final String TAG = "Download Task";
    private Context context;

    /**
     * These defaults are replaced by every constructor before the download starts.
     */
    private String downloadUrl = "", downloadFileName = "";

    private File storageLocation = null;

    private boolean isContentFile;

    private OnDownloadCompleteListener onDownloadCompleteListener;

    /**
     * Starts the download with no listener, so onPostExecute skips the notification.
     */
    public DownloadTask(Context context, File storageLocation, String downloadUrl, String fileName, boolean isContentFile) {
        this.context = context;

        this.downloadUrl = downloadUrl;
        downloadFileName = fileName;

        this.storageLocation = storageLocation;

        this.isContentFile = isContentFile;

        //Start Downloading Task
        Log.e(TAG, this.downloadFileName);

        // From API 11 on, execute() runs tasks one at a time, so the thread pool executor lets
        // several downloads run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DownloadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DownloadingTask().execute();
        }
    }

    public DownloadTask(Context context, File storageLocation, String downloadUrl, String fileName, boolean isContentFile, OnDownloadCompleteListener callback) {
        this.context = context;

        this.downloadUrl = downloadUrl;
        this.downloadFileName = fileName;

        this.storageLocation = storageLocation;

        this.isContentFile = isContentFile;

        //Start Downloading Task
        Log.e(TAG, this.downloadFileName);

        // Assigned before the task is launched, so the field is already set when onPostExecute
        // reads it.
        this.onDownloadCompleteListener = callback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new DownloadingTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new DownloadingTask().execute();
        }
    }

    /**
     * outputFile doubles as the result. It is non-null only if the server answered OK and
     * doInBackground ended without an exception.
     */
    private class DownloadingTask extends AsyncTask<Void, Void, Void> {

        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            System.out.println("downloadStarted");
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (outputFile != null) {
                    System.out.println("downloadCompleted");

                    if (onDownloadCompleteListener != null) {
                        onDownloadCompleteListener.OnDownloadComplete();
                    }

                    // Only content files are recorded, with the completion time on the UI thread
                    // as their date.
                    if (isContentFile) {
                        Calendar calendar = Calendar.getInstance();

                        DownloadedFile downloadedFile = new DownloadedFile();
                        downloadedFile.setName(outputFile.getName());
                        downloadedFile.setDate(calendar.getTime());

                        DownloadedFilesHelper.saveDownloadedFile(downloadedFile);
                    }
                } else {
                    Log.e(TAG, "Download Failed");
                }
            } catch (Exception e) {
                e.printStackTrace();

                Log.e(TAG, "Download Failed with Exception - " + e.getLocalizedMessage());
            }
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                URL url = new URL(downloadUrl);//Create Download URl
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();//Open Url Connection
                connection.setRequestMethod("GET");//Set Request Method to "GET" since we are getting data
                connection.connect();//connect the URL Connection

                //If Connection response is not OK then show Logs, and keep any file already stored
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Returning here leaves outputFile null, so onPostExecute logs a failure, and
                    // any file already stored is not touched.
                    Log.e(TAG, "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage());
                    connection.disconnect();
                    return null;
                }

                //Create the storage directory if it is missing
                if (!storageLocation.exists()) {
                    // mkdir creates only the last path element. If a parent is missing, no
                    // directory is made, the file write below throws, and the outer catch marks
                    // the download as failed.
                    storageLocation.mkdir();
                    Log.e(TAG, "Directory Created.");
                }

                outputFile = new File(storageLocation, downloadFileName);//Create Output file in Main File

                //Create New File if not present
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    Log.e(TAG, "File Created");
                }

                // An existing file is reused, and opening the FileOutputStream truncates it, so
                // its old content is replaced.
                try (FileOutputStream fos = new FileOutputStream(outputFile);//Get OutputStream for NewFile Location
                     InputStream is = connection.getInputStream()) {//Get InputStream for connection

                    byte[] buffer = new byte[1024];//Read buffer
                    int length = 0;//init length
                    // Only the bytes actually read are written, since reads can be short. A
                    // 2500-byte body might arrive as 1024, 1024 and 452 bytes.
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);//Write new file
                    }
                } finally {
                    //Close all connection after doing task, or after it failed
                    connection.disconnect();
                }

            } catch (Exception e) {
                e.printStackTrace();

                // Cleared because outputFile may already be set before the failure, and
                // onPostExecute must treat the download as failed.
                outputFile = null;

                Log.e(TAG, "Download Error Exception " + e.getMessage());
            }
            return null;
        }
    }

}

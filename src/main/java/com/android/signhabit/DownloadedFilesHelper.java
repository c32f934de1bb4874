/*
 * Removes downloaded media files, and their Realm DownloadedFile records, when they are not
 * referenced by the given ShFile ids and were last marked as used seven or more days ago.
 * updateDownloadedFiles sets a record's date to now through DataController, and that date is what
 * the expiry check compares. saveDownloadedFile and deleteDownloadedFile pass records to
 * DataController; the delete also removes the file on disk first. Files sit directly in the
 * external app files directory when external storage is mounted, or else in the internal one, with
 * no "caches" subfolder.
 */
package com.android.signhabit;

import com.android.signhabit.data.DataController;
import com.android.signhabit.models.DownloadedFile;
import com.android.signhabit.models.ShFile;

import io.fabric.sdk.android.services.concurrency.AsyncTask;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Helper class that use to check for expired downloaded files and cleaning them
 */

public class DownloadedFilesHelper {

    public static void cleanNotUsedDownloadedFiles(final ArrayList<Integer> filesIds) {

            // The scan runs in doInBackground, off the calling thread; the Realm instance opened
            // there is used and closed on that same thread.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Realm realm = null;
                    ArrayList<ShFile> shFiles = new ArrayList<>();
                    try {

                        realm = Realm.getDefaultInstance();
                        if (realm != null) {

                            // Ids with no matching ShFile are skipped, and an empty list leaves
                            // every record open to the expiry check.
                            if (filesIds.size() > 0) {
                                for (int id : filesIds) {
                                    ShFile shFile = realm.where(ShFile.class).equalTo("id", id).findFirst();
                                    if (shFile != null) {
                                        shFiles.add(shFile);
                                    }
                                }
                            }
                            RealmResults<DownloadedFile> results = realm.where(DownloadedFile.class).findAll();
                            // From the end, since a deleted record leaves the live results.
                            for (int i = results.size() - 1; i >= 0; i--) {
                                DownloadedFile file = results.get(i);
                                boolean fileIsUsed = false;
                                for (int j = 0; j < shFiles.size(); j++) {
                                    // A downloaded file counts as in use when its name is the file
                                    // id, an underscore and the name, for example 12 and "a.mp4"
                                    // give "12_a.mp4".
                                    String shFileName = shFiles.get(j).realmGet$file_id() + "_" + shFiles.get(j).realmGet$name();
                                    if (shFileName.equals(file.getName())) {
                                        fileIsUsed = true;
                                        break;
                                    }
                                }

                                if (!fileIsUsed) {
                                    // check expire date
                                    Calendar calendar = Calendar.getInstance();
                                    // The cutoff is seven days before now, so a record dated eight
                                    // days ago is expired and one dated six days ago is kept.
                                    calendar.add(Calendar.DAY_OF_YEAR, -7);
                                    Date validDate = calendar.getTime();
                                    // A record with no date is never expired.
                                    if (file.getDate() != null && validDate != null && (file.getDate().before(validDate) || file.getDate().equals(validDate))) {

                                        File storageLocation = null;
                                        CheckForSDCard checkForSDCard = new CheckForSDCard();
                                        if (checkForSDCard.isSDCardPresent()) {
                                            storageLocation = SignhabitApplication.getAppContext().getExternalFilesDir(null);
                                        } else {
                                            storageLocation = SignhabitApplication.getAppContext().getFilesDir();
                                        }


                                        File outputFile = new File(storageLocation, file.getName());
                                        // If the file exists but cannot be deleted, its record is
                                        // kept so a later run tries again. If the file is already
                                        // gone, only the record is removed.
                                        if (outputFile.exists()) {
                                            boolean isDeleted = outputFile.delete();
                                            if (isDeleted) {
                                                // The record is fetched again by name and deleted in
                                                // its own transaction, so each removal is committed
                                                // on its own.
                                                DownloadedFile downloadedFile = realm.where(DownloadedFile.class).equalTo("name", file.getName()).findFirst();
                                                realm.beginTransaction();
                                                if (downloadedFile != null) {
                                                    downloadedFile.deleteFromRealm();
                                                }
                                                realm.commitTransaction();
                                            }
                                        } else {
                                            DownloadedFile downloadedFile = realm.where(DownloadedFile.class).equalTo("name", file.getName()).findFirst();
                                            realm.beginTransaction();
                                            if (downloadedFile != null) {
                                                downloadedFile.deleteFromRealm();
                                            }
                                            realm.commitTransaction();
                                        }
                                    }
                                }
                            }

                        }

                    } finally {
                        // Closing in finally releases the Realm even when a query throws.
                        if (realm != null) {
                            realm.close();
                        }
                    }

                    return null;
                }
            }.execute();
    }

    /**
     * A null name is ignored. The date written here restarts the seven-day period checked in
     * cleanNotUsedDownloadedFiles.
     */
    public static void updateDownloadedFiles(String name) {
        if (name != null) {
            Calendar calendar = Calendar.getInstance();
            DataController
                    .with(((SignhabitApplication) SignhabitApplication.getAppContext()))
                    .updateDownloadedFile(name, calendar.getTime());
        }
    }

    public static void saveDownloadedFile(DownloadedFile downloadedFile) {

        if (downloadedFile != null) {
            DataController
                    .with(((SignhabitApplication) SignhabitApplication.getAppContext()))
                    .setDownloadedFile(downloadedFile);
        }
    }

    /**
     * The database record is removed only after a successful file delete, or when the file is
     * already missing, so a file that cannot be deleted keeps its record.
     */
    public static void deleteDownloadedFile(DownloadedFile downloadedFile) {

        if (downloadedFile != null) {

            File storageLocation = null;
            CheckForSDCard checkForSDCard = new CheckForSDCard();
            if (checkForSDCard.isSDCardPresent()) {
                storageLocation = SignhabitApplication.getAppContext().getExternalFilesDir(null);
            } else {
                storageLocation = SignhabitApplication.getAppContext().getFilesDir();
            }
            File outputFile = new File(storageLocation, downloadedFile.getName());
            if (outputFile.exists()) {
                boolean isDeleted = outputFile.delete();
                if (isDeleted) {
                    DataController.with((SignhabitApplication) SignhabitApplication.getAppContext())
                            .deleteDownloadedFile(downloadedFile);
                }
            } else {
                DataController.with((SignhabitApplication) SignhabitApplication.getAppContext())
                        .deleteDownloadedFile(downloadedFile);
            }

        }

    }
}

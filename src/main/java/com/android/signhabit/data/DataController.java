/*
 * Keeps one Realm instance in a lazily created singleton and offers reads and writes for ShFile,
 * Channel and DownloadedFile records. Reads return live query results or the first match on an id
 * or name field, and each write opens and commits its own transaction on that shared Realm. One of
 * the with(...) methods must run before getInstance(), which returns null until then. Writing
 * channels first deletes every stored channel and ShFile in the same transaction, so only the new
 * channel graph remains afterwards.
 */
package com.android.signhabit.data;

import android.app.Activity;
import android.app.Application;
import android.support.v4.app.Fragment;

import com.android.signhabit.DownloadedFilesHelper;
import com.android.signhabit.models.Channel;
import com.android.signhabit.models.DownloadedFile;
import com.android.signhabit.models.ShFile;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;

public class DataController {
    /**
     * Taken from Realm's default configuration on the thread that first builds the controller; a
     * Realm instance may only be used on the thread that opened it, so every method here carries
     * that limit.
     */
    private final Realm realm;
    /**
     * Created by whichever with(...) call runs first; later calls return it and ignore their
     * argument.
     */
    private static DataController instance;

    /**
     * The application argument is not used; the Realm always comes from the default configuration.
     */
    public DataController(Application application) {
        realm = Realm.getDefaultInstance();
    }

    /**
     * getActivity() is dereferenced only when no instance exists yet, so on that first call the
     * fragment must be attached.
     */
    public static DataController with(Fragment fragment) {

        if (instance == null) {
            instance = new DataController(fragment.getActivity().getApplication());
        }
        return instance;
    }

    public static DataController with(Activity activity) {

        if (instance == null) {
            instance = new DataController(activity.getApplication());
        }
        return instance;
    }

    public static DataController with(Application application) {

        if (instance == null) {
            instance = new DataController(application);
        }
        return instance;
    }

    public static DataController getInstance() {

        return instance;
    }

    public Realm getRealm() {

        return realm;
    }

    /**
     * Removes the downloaded files through the helper while their records can still be read, then
     * wipes every object of every type; in the reverse order there would be nothing left to
     * iterate.
     */
    public void clearAll() {
        RealmResults<DownloadedFile> results = getAllDownloadedFiles();
        for (int i = 0; i < results.size(); i++) {
            DownloadedFilesHelper.deleteDownloadedFile(results.get(i));
        }
        realm.beginTransaction();
        realm.deleteAll();
        realm.commitTransaction();
    }

    public RealmResults<ShFile> getAllShFiles() {

        return realm.where(ShFile.class).findAll();
    }

    public ShFile getShFile(int id) {
        return realm.where(ShFile.class).equalTo("id", id).findFirst();
    }

    /**
     * Ids with no stored match are skipped, so ids {3, 9} with only 3 stored give a one-element
     * list; an empty array returns a new empty list.
     */
    public ArrayList<ShFile> getShFilesByIds(Integer[] ids) {
        ArrayList<ShFile> shFiles = new ArrayList<>();
        if (ids.length == 0) return new ArrayList<>();
        for (int id : ids) {
            ShFile result = realm.where(ShFile.class).equalTo("id", id).findFirst();
            if (result != null) shFiles.add(result);
        }
        return shFiles;
    }

    public void setShFile(ShFile file) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(file);
        realm.commitTransaction();
    }

    public void setShFiles(ArrayList<ShFile> files) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(files);
        realm.commitTransaction();
    }

    public RealmResults<Channel> getAllChannels() {

        return realm.where(Channel.class).findAll();
    }

    public Channel getChannel(int id) {
        return realm.where(Channel.class).equalTo("id", id).findFirst();
    }

    /**
     * Clearing and copying share one transaction, so readers see either the old set or the new
     * one; sub-channels and files held in the channel's lists are copied along with it.
     */
    public void setChannel(Channel channel) {
        realm.beginTransaction();

        RealmResults<Channel> channels = realm.where(Channel.class).findAll();
        channels.deleteAllFromRealm();
        RealmResults<ShFile> shFiles = realm.where(ShFile.class).findAll();
        shFiles.deleteAllFromRealm();

        realm.copyToRealmOrUpdate(channel);
        realm.commitTransaction();
    }

    public void deleteChannels() {
        realm.beginTransaction();

        RealmResults<Channel> channels = realm.where(Channel.class).findAll();
        channels.deleteAllFromRealm();
        RealmResults<ShFile> shFiles = realm.where(ShFile.class).findAll();
        shFiles.deleteAllFromRealm();

        realm.commitTransaction();
    }

    public void setChannels(ArrayList<Channel> channels) {
        realm.beginTransaction();

        RealmResults<Channel> allChannels = realm.where(Channel.class).findAll();
        allChannels.deleteAllFromRealm();
        RealmResults<ShFile> shFiles = realm.where(ShFile.class).findAll();
        shFiles.deleteAllFromRealm();

        realm.copyToRealmOrUpdate(channels);
        realm.commitTransaction();
    }

    public RealmResults<DownloadedFile> getAllDownloadedFiles() {
        return realm.where(DownloadedFile.class).findAll();
    }

    public DownloadedFile getDownloadedFile(String name) {
        return realm.where(DownloadedFile.class).equalTo("name", name).findFirst();
    }

    /**
     * Looks the record up again by name, so an unmanaged copy can be passed in; an unknown name
     * still runs an empty transaction.
     */
    public void deleteDownloadedFile(DownloadedFile downloadedFile) {
        DownloadedFile result = realm.where(DownloadedFile.class)
                .equalTo("name", downloadedFile.getName())
                .findFirst();
        realm.beginTransaction();
        if (result != null) {
            result.deleteFromRealm();
        }
        realm.commitTransaction();
    }

    public void setDownloadedFile(DownloadedFile downloadedFile) {
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(downloadedFile);
        realm.commitTransaction();
    }

    /**
     * Upsert keyed on name: it changes the date in place when a record exists and otherwise stores
     * a new one, with the lookup done before the transaction starts.
     */
    public void updateDownloadedFile(String filename, Date date) {
        DownloadedFile result = realm.where(DownloadedFile.class).equalTo("name", filename).findFirst();
        realm.beginTransaction();
        if (result != null) {
            result.setDate(date);
        } else {
            DownloadedFile downloadedFile = new DownloadedFile();
            downloadedFile.setName(filename);
            downloadedFile.setDate(date);
            realm.copyToRealmOrUpdate(downloadedFile);
        }
        realm.commitTransaction();
    }
}

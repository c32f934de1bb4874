/*
 * Declares the realmGet$ and realmSet$ pairs for each persisted Playlist field: id, name, owner,
 * description, order and three lists. These are tags as RealmString values, the playlist's ShFile
 * items, and sub_playlists.
 */
package io.realm;

import com.android.signhabit.models.Playlist;
import com.android.signhabit.models.RealmString;
import com.android.signhabit.models.ShFile;

public interface PlaylistRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$owner();
    public void realmSet$owner(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public RealmList<RealmString> realmGet$tags();
    public void realmSet$tags(RealmList<RealmString> value);
    public RealmList<ShFile> realmGet$shFiles();
    public void realmSet$shFiles(RealmList<ShFile> value);
    public int realmGet$order();
    public void realmSet$order(int value);
    /**
     * sub_playlists holds other Playlist objects, so playlists can nest in the same way channels
     * do.
     */
    public RealmList<Playlist> realmGet$sub_playlists();
    public void realmSet$sub_playlists(RealmList<Playlist> value);
}

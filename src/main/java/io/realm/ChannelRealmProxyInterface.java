/*
 * Declares the realmGet$ and realmSet$ accessor pairs for each persisted Channel field. These
 * cover scalar fields such as id, name, kind, orientation, timeout and interactivity, plus
 * list-valued relations.
 */
package io.realm;

import com.android.signhabit.models.Channel;
import com.android.signhabit.models.RealmInteger;
import com.android.signhabit.models.RealmString;
import com.android.signhabit.models.ShFile;

public interface ChannelRealmProxyInterface {
    public int realmGet$id();
    public void realmSet$id(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$owner();
    public void realmSet$owner(String value);
    public String realmGet$url();
    public void realmSet$url(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$interactive_image();
    public void realmSet$interactive_image(String value);
    public String realmGet$defaultImage();
    public void realmSet$defaultImage(String value);
    public String realmGet$kind();
    public void realmSet$kind(String value);
    public String realmGet$orientation();
    public void realmSet$orientation(String value);
    public int realmGet$timeout();
    public void realmSet$timeout(int value);
    public boolean realmGet$interactivity();
    public void realmSet$interactivity(boolean value);
    /**
     * A channel holds a list of other Channel objects, so channels can nest.
     */
    public RealmList<Channel> realmGet$subChannels();
    public void realmSet$subChannels(RealmList<Channel> value);
    public RealmList<ShFile> realmGet$files();
    public void realmSet$files(RealmList<ShFile> value);
    /**
     * Playlists and tags are stored as lists of RealmInteger and RealmString, because their values
     * are held as wrapper models rather than plain int and String.
     */
    public RealmList<RealmInteger> realmGet$playlists();
    public void realmSet$playlists(RealmList<RealmInteger> value);
    public RealmList<RealmString> realmGet$tags();
    public void realmSet$tags(RealmList<RealmString> value);
}

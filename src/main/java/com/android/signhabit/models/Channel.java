/*
 * Realm model for a channel that is built either empty or from a JSON object, with tags, playlist
 * ids, sub-channels and ShFile entries held in RealmLists. Both JSON constructors read each
 * top-level key inside its own try block, so a value of the wrong type only leaves that one field
 * at its default and logs, while later keys still parse. A nested "data.channel" object is read
 * after the top-level keys and overrides the image, orientation, interactivity, url, timeout and
 * interactive image, and "data.files" fills the file list. The realmGet$ and realmSet$ methods
 * satisfy the proxy interface by reading and writing the public fields directly.
 */
package com.android.signhabit.models;

import android.util.Log;

import io.realm.ChannelRealmProxyInterface;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel extends RealmObject implements ChannelRealmProxyInterface {
    /**
     * Primary key, so DataController's copyToRealmOrUpdate replaces any stored channel with the
     * same id; JSON without an "id" key leaves it at 0.
     */
    @PrimaryKey
    public int id;// - integer
    public String name;//- string
    public String kind;// - string
    public String orientation;// - string
    public String owner;// - string
    /**
     * Each tag string is wrapped in its own RealmString object.
     */
    public RealmList<RealmString> tags;// - [ string ]
    /**
     * Each playlist id is wrapped in a RealmInteger; a JSON null element makes getInt throw, which
     * ends the loop and keeps the entries added before it.
     */
    public RealmList<RealmInteger> playlists;// - [ integer || null ]
    /**
     * Filled recursively through the one-argument JSON constructor.
     */
    public RealmList<Channel> subChannels;
    public RealmList<ShFile> files;
    /**
     * Set from "img" and replaced by data.channel.default_image when that key is present.
     */
    public String defaultImage;// - string
    public String description;// - string
    /**
     * Together with url and timeout, added to the stored schema by the migration's version 1 step.
     */
    public boolean interactivity;
    public String url;
    public int timeout;
    /**
     * Added to the stored schema by the migration's version 2 step.
     */
    public String interactive_image;

    /**
     * Starts every list empty and never null, so code that adds to a list needs no null check;
     * Realm also needs a public no-argument constructor to create instances.
     */
    public Channel() {
        tags = new RealmList<>();
        playlists = new RealmList<>();
        subChannels = new RealmList<>();
        files = new RealmList<>();
    }

    /**
     * A null object gives a channel with empty lists and default field values.
     */
    public Channel(JSONObject obj) {
        tags = new RealmList<>();
        playlists = new RealmList<>();
        subChannels = new RealmList<>();
        files = new RealmList<>();

        if (obj != null) {
            try {
                // When "id" holds a non-numeric value, getInt throws and id stays 0.
                if (obj.has("id")) {
                    this.id = obj.getInt("id");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no id field");
                e.printStackTrace();
            }
            try {
                if (obj.has("name")) {
                    this.name = obj.getString("name");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no name field");
                e.printStackTrace();
            }
            try {
                if (obj.has("kind")) {
                    this.kind = obj.getString("kind");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no kind field");
                e.printStackTrace();
            }
            try {
                if (obj.has("orientation")) {
                    this.orientation = obj.getString("orientation");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no orientation field");
                e.printStackTrace();
            }
            try {
                if (obj.has("owner")) {
                    this.owner = obj.getString("owner");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no owner field");
                e.printStackTrace();
            }
            try {
                if (obj.has("tags")) {
                    // The explicit null check makes "tags": null leave the list empty without
                    // entering the catch.
                    if (!obj.isNull("tags")) {
                        JSONArray mTags = obj.getJSONArray("tags");

                        // Example: ["news","promo"] adds two RealmString entries in that order.
                        for (int i = 0; i < mTags.length(); i++) {
                            RealmString tmpTag = new RealmString();
                            tmpTag.setString(mTags.getString(i));
                            this.tags.add(tmpTag);
                        }
                    }
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no tags field");
                e.printStackTrace();
            }
            try {
                if (obj.has("playlists")) {
                    if (!obj.isNull("playlists")) {
                        JSONArray mPlaylists = obj.getJSONArray("playlists");

                        // Example: [4, 7] adds RealmInteger 4 then 7; the catch sits outside the
                        // loop, so an element that fails stops the loop while earlier entries
                        // remain.
                        for (int i = 0; i < mPlaylists.length(); i++) {
                            RealmInteger tmpInteger = new RealmInteger();
                            tmpInteger.setInteger(mPlaylists.getInt(i));
                            this.playlists.add(tmpInteger);
                        }
                    }
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no playlists field");
                e.printStackTrace();
            }
            try {
                if (obj.has("sub_channels")) {
                    if (!obj.isNull("sub_channels")) {

                        JSONArray mSubChannels = obj.getJSONArray("sub_channels");

                        // Each element goes through this same constructor, so sub-channels can
                        // nest to any depth and carry their own data.files.
                        for (int i = 0; i < mSubChannels.length(); i++) {
                            JSONObject jsonChannel = mSubChannels.getJSONObject(i);
                            Channel tmpChannel = new Channel(jsonChannel);
                            this.subChannels.add(tmpChannel);
                        }
                    }
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no sub_channels field");
                e.printStackTrace();
            }
            try {
                if (obj.has("description")) {
                    this.description = obj.getString("description");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no description field");
                e.printStackTrace();
            }
            try {
                if (obj.has("img")) {
                    // Unlike the other string keys, a JSON null under "img" is stored as a Java
                    // null.
                    this.defaultImage = !obj.isNull("img") ? obj.getString("img") : null;
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no img field");
                e.printStackTrace();
            }
            try {
                if (obj.has("interactivity")) {
                    this.interactivity = obj.getBoolean("interactivity");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no interactivity field");
                e.printStackTrace();
            }
            try {
                if (obj.has("url")) {
                    this.url = obj.getString("url");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no url field");
                e.printStackTrace();
            }
            try {
                if (obj.has("timeout")) {
                    this.timeout = obj.getInt("timeout");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no timeout field");
                e.printStackTrace();
            }
            try {
                if (obj.has("interactive_image")) {
                    this.interactive_image = obj.getString("interactive_image");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no interactive_image field");
                e.printStackTrace();
            }
            // Runs after all top-level keys, so the values here win: top-level orientation
            // "landscape" with data.channel.orientation "portrait" ends as "portrait". One try
            // covers the whole data object, so a bad value such as a non-numeric
            // data.channel.timeout skips every later key in data, including files.
            try {
                if (obj.has("data")) {
                    if (!obj.isNull("data")) {
                        JSONObject data = obj.getJSONObject("data");

                        if (data.has("channel")) {
                            if (!data.isNull("channel")) {
                                JSONObject channel = data.getJSONObject("channel");

                                // No null check here, unlike the top-level "img" key.
                                if (channel.has("default_image")) {
                                    this.defaultImage = channel.getString("default_image");
                                }

                                if (channel.has("orientation")) {
                                    this.orientation = channel.getString("orientation");
                                }

                                if (channel.has("interactivity")) {
                                    this.interactivity = channel.getBoolean("interactivity");
                                }

                                if (channel.has("url")) {
                                    this.url = channel.getString("url");
                                }

                                if (channel.has("timeout")) {
                                    this.timeout = channel.getInt("timeout");
                                }

                                if (channel.has("interactive_image")) {
                                    this.interactive_image = channel.getString("interactive_image");
                                }
                            }
                        }

                        if (data.has("files")) {
                            if (!data.isNull("files")) {

                                JSONArray mFiles = data.getJSONArray("files");

                                // Each file object is parsed by ShFile's own JSON constructor and
                                // appended in array order.
                                for (int i = 0; i < mFiles.length(); i++) {
                                    JSONObject jsonFile = mFiles.getJSONObject(i);
                                    ShFile tmpFile = new ShFile(jsonFile);
                                    this.files.add(tmpFile);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser error parse data field");
                e.printStackTrace();
            }
        }
    }

    /**
     * Same parsing as the one-argument constructor, except that id comes from channelId and any
     * "id" key in the JSON is ignored.
     */
    public Channel(int channelId, JSONObject obj) {
        tags = new RealmList<>();
        playlists = new RealmList<>();
        subChannels = new RealmList<>();
        files = new RealmList<>();

        if (obj != null) {
            // Assigned only inside the null check, so a null object leaves id at 0 even when
            // channelId is set.
            this.id = channelId;
            try {
                if (obj.has("name")) {
                    this.name = obj.getString("name");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no name field");
                e.printStackTrace();
            }
            try {
                if (obj.has("kind")) {
                    this.kind = obj.getString("kind");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no kind field");
                e.printStackTrace();
            }
            try {
                if (obj.has("orientation")) {
                    this.orientation = obj.getString("orientation");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no orientation field");
                e.printStackTrace();
            }
            try {
                if (obj.has("owner")) {
                    this.owner = obj.getString("owner");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no owner field");
                e.printStackTrace();
            }
            try {
                if (obj.has("tags")) {
                    if (!obj.isNull("tags")) {
                        JSONArray mTags = obj.getJSONArray("tags");

                        for (int i = 0; i < mTags.length(); i++) {
                            RealmString tmpTag = new RealmString();
                            tmpTag.setString(mTags.getString(i));
                            this.tags.add(tmpTag);
                        }
                    }
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no tags field");
                e.printStackTrace();
            }
            try {
                if (obj.has("playlists")) {
                    if (!obj.isNull("playlists")) {
                        JSONArray mPlaylists = obj.getJSONArray("playlists");

                        for (int i = 0; i < mPlaylists.length(); i++) {
                            RealmInteger tmpInteger = new RealmInteger();
                            tmpInteger.setInteger(mPlaylists.getInt(i));
                            this.playlists.add(tmpInteger);
                        }
                    }
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no playlists field");
                e.printStackTrace();
            }
            try {
                if (obj.has("sub_channels")) {
                    if (!obj.isNull("sub_channels")) {

                        JSONArray mSubChannels = obj.getJSONArray("sub_channels");

                        for (int i = 0; i < mSubChannels.length(); i++) {
                            JSONObject jsonChannel = mSubChannels.getJSONObject(i);
                            // Sub-channels use the one-argument constructor, so they take their
                            // ids from their own JSON and not from channelId.
                            Channel tmpChannel = new Channel(jsonChannel);
                            this.subChannels.add(tmpChannel);
                        }
                    }
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no sub_channels field");
                e.printStackTrace();
            }
            try {
                if (obj.has("description")) {
                    this.description = obj.getString("description");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no description field");
                e.printStackTrace();
            }
            try {
                if (obj.has("img")) {
                    this.defaultImage = !obj.isNull("img") ? obj.getString("img") : null;
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no img field");
                e.printStackTrace();
            }
            try {
                if (obj.has("interactivity")) {
                    this.interactivity = obj.getBoolean("interactivity");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no interactivity field");
                e.printStackTrace();
            }
            try {
                if (obj.has("url")) {
                    this.url = obj.getString("url");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no url field");
                e.printStackTrace();
            }
            try {
                if (obj.has("timeout")) {
                    this.timeout = obj.getInt("timeout");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no timeout field");
                e.printStackTrace();
            }
            try {
                if (obj.has("interactive_image")) {
                    this.interactive_image = obj.getString("interactive_image");
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser has no interactive_image field");
                e.printStackTrace();
            }
            try {
                // Read last for the same reason as in the other constructor: values in
                // data.channel override the top-level ones, and a failure here skips the rest of
                // data, including files.
                if (obj.has("data")) {
                    if (!obj.isNull("data")) {
                        JSONObject data = obj.getJSONObject("data");

                        if (data.has("channel")) {
                            if (!data.isNull("channel")) {
                                JSONObject channel = data.getJSONObject("channel");

                                if (channel.has("default_image")) {
                                    this.defaultImage = channel.getString("default_image");
                                }

                                if (channel.has("orientation")) {
                                    this.orientation = channel.getString("orientation");
                                }

                                if (channel.has("interactivity")) {
                                    this.interactivity = channel.getBoolean("interactivity");
                                }

                                if (channel.has("url")) {
                                    this.url = channel.getString("url");
                                }

                                if (channel.has("timeout")) {
                                    this.timeout = channel.getInt("timeout");
                                }

                                if (channel.has("interactive_image")) {
                                    this.interactive_image = channel.getString("interactive_image");
                                }
                            }
                        }

                        if (data.has("files")) {
                            if (!data.isNull("files")) {

                                JSONArray mFiles = data.getJSONArray("files");

                                for (int i = 0; i < mFiles.length(); i++) {
                                    JSONObject jsonFile = mFiles.getJSONObject(i);
                                    ShFile tmpFile = new ShFile(jsonFile);
                                    this.files.add(tmpFile);
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {

                Log.i("ChannelParser", "ChannelParser error parse data field");
                e.printStackTrace();
            }
        }
    }

    /**
     * The getters return the public fields as they stand, with no conversion or defaults.
     */
    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$owner() {
        return owner;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public String realmGet$interactive_image() {
        return interactive_image;
    }

    @Override
    public String realmGet$defaultImage() {
        return defaultImage;
    }

    @Override
    public String realmGet$kind() {
        return kind;
    }

    @Override
    public String realmGet$orientation() {
        return orientation;
    }

    @Override
    public int realmGet$timeout() {
        return timeout;
    }

    @Override
    public boolean realmGet$interactivity() {
        return interactivity;
    }

    @Override
    public RealmList<Channel> realmGet$subChannels() {
        return subChannels;
    }

    @Override
    public RealmList<ShFile> realmGet$files() {
        return files;
    }

    @Override
    public RealmList<RealmInteger> realmGet$playlists() {
        return playlists;
    }

    @Override
    public RealmList<RealmString> realmGet$tags() {
        return tags;
    }

    /**
     * The setters assign the given value straight to the public field, a list reference included.
     */
    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$owner(String owner) {
        this.owner = owner;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public void realmSet$interactive_image(String interactive_image) {
        this.interactive_image = interactive_image;
    }

    @Override
    public void realmSet$defaultImage(String defaultImage) {
        this.defaultImage = defaultImage;
    }

    @Override
    public void realmSet$kind(String kind) {
        this.kind = kind;
    }

    @Override
    public void realmSet$orientation(String orientation) {
        this.orientation = orientation;
    }

    @Override
    public void realmSet$timeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public void realmSet$interactivity(boolean interactivity) {
        this.interactivity = interactivity;
    }

    @Override
    public void realmSet$subChannels(RealmList<Channel> subChannels) {
        this.subChannels = subChannels;
    }

    @Override
    public void realmSet$files(RealmList<ShFile> files) {
        this.files = files;
    }

    @Override
    public void realmSet$playlists(RealmList<RealmInteger> playlists) {
        this.playlists = playlists;
    }

    @Override
    public void realmSet$tags(RealmList<RealmString> tags) {
        this.tags = tags;
    }
}

/*
 * Realm accessor contract for a content file's fields: ids, name, extension, size, thumbnails,
 * tags, durations, location, category, MIME type, description, video start time and schedules. The
 * model implements one getter and one setter per field, and Realm's proxies override them to read
 * and write the store.
 */
package io.realm;

import com.android.signhabit.models.RealmString;
import com.android.signhabit.models.Schedule;

public interface ShFileRealmProxyInterface {
    /**
     * MainActivity collects this id, not file_id, into the list of file ids it passes to the
     * player.
     */
    public int realmGet$id();
    public void realmSet$id(int value);
    public int realmGet$file_id();
    public void realmSet$file_id(int value);
    public int realmGet$playlistId();
    public void realmSet$playlistId(int value);
    public int realmGet$subChannelId();
    public void realmSet$subChannelId(int value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$extention();
    public void realmSet$extention(String value);
    public int realmGet$size();
    public void realmSet$size(int value);
    public String realmGet$thumb();
    public void realmSet$thumb(String value);
    public String realmGet$video_thumb();
    public void realmSet$video_thumb(String value);
    /**
     * Tags and schedules are Realm lists of other model objects, so they live in the store
     * together with the file record.
     */
    public RealmList<RealmString> realmGet$tags();
    public void realmSet$tags(RealmList<RealmString> value);
    public int realmGet$duration();
    public void realmSet$duration(int value);
    public int realmGet$original_duration();
    public void realmSet$original_duration(int value);
    public String realmGet$location();
    public void realmSet$location(String value);
    public String realmGet$category();
    public void realmSet$category(String value);
    public String realmGet$mime_type();
    public void realmSet$mime_type(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public int realmGet$video_time_start();
    public void realmSet$video_time_start(int value);
    public RealmList<Schedule> realmGet$schedules();
    public void realmSet$schedules(RealmList<Schedule> value);
}

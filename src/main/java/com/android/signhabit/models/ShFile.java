/*
 * Parses one media file entry from JSON into a Realm object, keyed by a local counter value, while
 * the server id goes to file_id. Every key is read in its own try block, so a value of the wrong
 * type costs only that field and is logged under the FileParser tag. Tags become RealmString
 * wrappers, and each element of Schedules goes to the Schedule parser, which handles its own
 * errors. Both constructors start with empty tags and schedules lists, and the accessors only read
 * or write the public fields.
 */
package com.android.signhabit.models;

import android.util.Log;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.ShFileRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShFile extends RealmObject implements ShFileRealmProxyInterface {
    /**
     * Shared by all instances and advanced only in the JSON constructor. incrementAndGet keeps the
     * numbers distinct even when files are parsed on several threads. The counter lives only in
     * memory and starts again at 0 each time the class is loaded.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    /**
     * Set only by the JSON constructor; the no-arg constructor leaves it at 0.
     */
    @PrimaryKey
    public int id;
    /**
     * The server-side id from the JSON key id. It is 0 when that key is absent or unreadable.
     */
    public int file_id;
    public int playlistId;
    public int subChannelId;
    public String name;
    public String extention;
    public int size;
    public String thumb;
    public String video_thumb;
    public RealmList<RealmString> tags;
    public int duration;
    public int original_duration;
    public String location;
    public String category;
    public String mime_type;
    public String description;
    public int video_time_start;
    /**
     * Filled from the JSON key Schedules with a capital S; a lowercase schedules key is not read.
     */
    public RealmList<Schedule> schedules;

    /**
     * The lists start empty so that tags and schedules can be appended without null checks.
     */
    public ShFile(){
        realmSet$tags(new RealmList<>());
        realmSet$schedules(new RealmList<>());
    }

    /**
     * A null jsonObject gives an object that has only empty lists. Otherwise the key is drawn
     * before any field is read, so even an object whose every field fails still uses up one
     * counter value.
     */
    public ShFile(JSONObject jsonObject){
        realmSet$tags(new RealmList<>());
        realmSet$schedules(new RealmList<>());
        if(jsonObject != null){
            // Local primary key, independent of the server-side file id
            // Each parsed file takes the next number from 1 up, so no two files of the process share
            // a key. It never equals the 0 left by null input or the no-arg constructor.
            realmSet$id(NEXT_ID.incrementAndGet());
            try{
                if (jsonObject.has("id")){
                    // The server id goes to file_id, not to the primary key id.
                    realmSet$file_id(jsonObject.getInt("id"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no id field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("playlist_id")){
                    // An explicit null is written as 0, the same value an absent key leaves, so
                    // the two cases cannot be told apart afterwards.
                    if(!jsonObject.isNull("playlist_id")){
                        realmSet$playlistId(jsonObject.getInt("playlist_id"));
                    }else{
                        realmSet$playlistId(0);
                    }
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no playlist_id field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("subchannel_id")){
                    // Same rule as playlist_id: both null and absence give 0.
                    if(!jsonObject.isNull("subchannel_id")){
                        realmSet$subChannelId(jsonObject.getInt("subchannel_id"));
                    }else{
                        realmSet$subChannelId(0);
                    }
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no subchannel_id field");
                e.printStackTrace();
            }
            try{
                // Unlike in Schedule, the text None is not mapped to null for any string field
                // here.
                if (jsonObject.has("name")){
                    realmSet$name(jsonObject.getString("name"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no name field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("extention")){
                    realmSet$extention(jsonObject.getString("extention"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no extention field");
                e.printStackTrace();
            }
            try{
                // A value that getInt cannot read leaves size at 0.
                if (jsonObject.has("size")){
                    realmSet$size(jsonObject.getInt("size"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no size field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("thumb")){
                    realmSet$thumb(jsonObject.getString("thumb"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no thumb field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("video_thumb")){
                    realmSet$video_thumb(jsonObject.getString("video_thumb"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no video_thumb field");
                e.printStackTrace();
            }
            try{
                // Tags are appended in array order; for example, ["promo","lobby"] gives two
                // RealmString entries. If reading one element fails, the tags already added stay
                // and the rest are dropped.
                if (jsonObject.has("tags") && !jsonObject.isNull("tags")){
                    JSONArray tags = jsonObject.getJSONArray("tags");
                    for(int i = 0;i < tags.length(); i++){
                        RealmString tagStr = new RealmString();
                        tagStr.setString(tags.getString(i));
                        realmGet$tags().add(tagStr);
                    }
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no tags field");
                e.printStackTrace();
            }

            try{
                // duration and original_duration are stored separately, as read; nothing here
                // derives one from the other.
                if (jsonObject.has("duration")){
                    realmSet$duration(jsonObject.getInt("duration"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no duration field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("original_duration")){
                    realmSet$original_duration(jsonObject.getInt("original_duration"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no original_duration field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("location")){
                    realmSet$location(jsonObject.getString("location"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no location field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("category")){
                    realmSet$category(jsonObject.getString("category"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no category field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("mime_type")){
                    realmSet$mime_type(jsonObject.getString("mime_type"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no mime_type field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("description")){
                    realmSet$description(jsonObject.getString("description"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no description field");
                e.printStackTrace();
            }
            try{
                if (jsonObject.has("video_time_start")){
                    // Kept as the raw int from JSON, with no unit conversion here.
                    realmSet$video_time_start(jsonObject.getInt("video_time_start"));
                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no video_time_start field");
                e.printStackTrace();
            }
            try{
                // Schedule's constructor catches its own JSONExceptions. Only getJSONArray, or an
                // element that is not an object, can reach this catch, and schedules parsed before
                // that element stay in the list.
                if (jsonObject.has("Schedules") && !jsonObject.isNull("Schedules")){
                    JSONArray schedules = jsonObject.getJSONArray("Schedules");
                    for(int i = 0;i < schedules.length(); i++){
                        JSONObject scheduleJson = schedules.getJSONObject(i);
                        Schedule schedule = new Schedule(scheduleJson);
                        realmGet$schedules().add(schedule);
                    }

                }
            }catch (JSONException e){
                Log.i("FileParser","FileParser has no Schedules field");
                e.printStackTrace();
            }
        }
    }

    /**
     * The accessors below only return or assign the backing field. The JSON constructor writes
     * every field through the setters.
     */
    @Override
    public String realmGet$category(){
        return category;
    }

    @Override
    public String realmGet$description(){
        return description;
    }

    @Override
    public int realmGet$duration(){
        return duration;
    }

    @Override
    public String realmGet$extention(){
        return extention;
    }

    @Override
    public int realmGet$file_id(){
        return file_id;
    }

    @Override
    public int realmGet$id(){
        return id;
    }

    @Override
    public String realmGet$location(){
        return location;
    }

    @Override
    public String realmGet$mime_type(){
        return mime_type;
    }

    @Override
    public String realmGet$name(){
        return name;
    }

    @Override
    public int realmGet$original_duration(){
        return original_duration;
    }

    @Override
    public int realmGet$playlistId(){
        return playlistId;
    }

    @Override
    public RealmList<Schedule> realmGet$schedules(){
        return schedules;
    }

    @Override
    public int realmGet$size(){
        return size;
    }

    @Override
    public int realmGet$subChannelId(){
        return subChannelId;
    }

    @Override
    public RealmList<RealmString> realmGet$tags(){
        return tags;
    }

    @Override
    public String realmGet$thumb(){
        return thumb;
    }

    @Override
    public String realmGet$video_thumb(){
        return video_thumb;
    }

    @Override
    public int realmGet$video_time_start(){
        return video_time_start;
    }

    @Override
    public void realmSet$category(String category){
        this.category = category;
    }

    @Override
    public void realmSet$description(String description){
        this.description = description;
    }

    @Override
    public void realmSet$duration(int duration){
        this.duration = duration;
    }

    @Override
    public void realmSet$extention(String extention){
        this.extention = extention;
    }

    @Override
    public void realmSet$file_id(int file_id){
        this.file_id = file_id;
    }

    /**
     * The JSON constructor calls this with the next counter value, before any other field is
     * parsed.
     */
    @Override
    public void realmSet$id(int id){
        this.id = id;
    }

    @Override
    public void realmSet$location(String location){
        this.location = location;
    }

    @Override
    public void realmSet$mime_type(String mime_type){
        this.mime_type = mime_type;
    }

    @Override
    public void realmSet$name(String name){
        this.name = name;
    }

    @Override
    public void realmSet$original_duration(int original_duration){
        this.original_duration = original_duration;
    }

    @Override
    public void realmSet$playlistId(int playlistId){
        this.playlistId = playlistId;
    }

    /**
     * Replaces the list reference. The JSON constructor sets a fresh list here before it appends
     * parsed schedules.
     */
    @Override
    public void realmSet$schedules(RealmList<Schedule> schedules){
        this.schedules = schedules;
    }

    @Override
    public void realmSet$size(int size){
        this.size = size;
    }

    @Override
    public void realmSet$subChannelId(int subChannelId){
        this.subChannelId = subChannelId;
    }

    /**
     * Replaces the list reference. Both constructors set a fresh empty list here, and the JSON
     * constructor later appends parsed tags to it.
     */
    @Override
    public void realmSet$tags(RealmList<RealmString> tags){
        this.tags = tags;
    }

    @Override
    public void realmSet$thumb(String thumb){
        this.thumb = thumb;
    }

    @Override
    public void realmSet$video_thumb(String video_thumb){
        this.video_thumb = video_thumb;
    }

    @Override
    public void realmSet$video_time_start(int video_time_start){
        this.video_time_start = video_time_start;
    }
}
